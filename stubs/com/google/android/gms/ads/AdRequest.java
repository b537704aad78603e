/*
 * Stand-in for the Google Mobile Ads service (an ad service, not rebuilt): the targeting of one ad
 * request, which toString shows.
 */
package com.google.android.gms.ads;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class AdRequest {
	private final Builder builder;

	private AdRequest(Builder builder) {
		this.builder = builder;
	}

	@Override
	public String toString() {
		Location location = builder.location;
		return "AdRequest{testDevices=" + builder.testDevices + ", gender=" + builder.gender
				+ ", birthday=" + (builder.birthday == null ? null : builder.birthday.getTime())
				+ ", location=" + (location == null ? null : location.getLatitude() + "," + location.getLongitude())
				+ ", extras=" + builder.extras + "}";
	}

	public static class Builder {
		private final Set<String> testDevices = new TreeSet<String>();
		private int gender;
		private Date birthday;
		private Location location;
		private AdMobExtras extras;

		public Builder addTestDevice(String device) {
			testDevices.add(device);
			return this;
		}

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public Builder addNetworkExtras(AdMobExtras extras) {
			this.extras = extras;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
