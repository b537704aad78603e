/*
 * Exposes a Google Mobile Ads interstitial to Lua scripts as the script class named by TAG. A
 * script calls new with an ad unit ID and a delegate table, then loadInterstitial with a config
 * table, then show. The native functions unpack Lua values into Java types and pass them to the
 * instance. Ad events flow back the other way: the listener set in the constructor calls functions
 * on the delegate table by name. Each instance creates one InterstitialAd and uses it for every
 * load and show.
 */
package com.jallador.m2active.client.custom;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.logging.Logger;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class M2AGadInterstitial extends ScriptObject {

	/**
	 * TAG is the registered script class name, the value getClassName reports, and the log tag, so
	 * all three stay the same.
	 */
	public static final String TAG = M2AGadInterstitial.class.getSimpleName(); // = "M2AGadInterstitial";

	/**
	 * The Lua table that receives ad callbacks by function name; it is held for the lifetime of
	 * the ad.
	 */
	protected LuaTable delegate;
	protected InterstitialAd interstitialAd;

	static {
		// Runs once when the class loads, so the script names exist before any script can call
		// new.
		registerClass(TAG, M2AGadInterstitial.class);

		registerFunction("new", new New());
		registerFunction("loadInterstitial", new LoadAdvertisement());
		registerFunction("show", new Show());

		endRegistration();
	}

	/**
	 * Private, so scripts get instances only through the New function.
	 */
	private M2AGadInterstitial(String adUnitID, LuaTable delegate) {

		this.delegate = delegate;

		this.interstitialAd = new InterstitialAd(M2ActiveClient.getInstance());
		this.interstitialAd.setAdUnitId(adUnitID);
		// Maps ad lifecycle events onto delegate function names. Opening and closing are reported
		// as onPresentScreen and onDismissScreen, a load failure forwards its integer error code,
		// and leaving the application is not reported.
		this.interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				delegate.callFunction("onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				delegate.callFunction("onAdFailedToLoad", errorCode);
			}

			@Override
			public void onAdOpened() {
				delegate.callFunction("onPresentScreen");
			}

			@Override
			public void onAdLeftApplication() {}

			@Override
			public void onAdClosed() {
				delegate.callFunction("onDismissScreen");
			}
		});
	}

	/**
	 * Displays the ad fetched by the latest loadAd; the delegate's onAdLoaded signals when one is
	 * ready.
	 */
	public void show() {

        if(this.interstitialAd != null) {
			this.interstitialAd.show();
        }
    }

    /**
     * Builds one AdRequest from the unpacked targeting values. Null arguments are left out of the
     * request, but gender is always set, to 0 when it is unknown.
     */
    public void loadAd(Set<String> testDevices,
    					int gender,
    					Date birthdayDate,
    					Location location,
    					Map<String, Object> additionalParams)
    {
		AdRequest.Builder builder = new AdRequest.Builder();
		if(testDevices != null) {
			for(String testDevice : testDevices) {
				builder.addTestDevice(testDevice);
			}
		}

		builder.setGender(gender);

		if(birthdayDate != null) {
			builder.setBirthday(birthdayDate);
		}

		if(location != null) {
			builder.setLocation(location);
		}

		// Only Double and String values reach the extras Bundle. For example, {keyword="x",
		// level=3.0} yields both entries, while a Boolean value is logged and dropped and the
		// other entries still go through.
		if (additionalParams != null) {
			Bundle extras = new Bundle();
			for (Map.Entry<String, Object> entry : additionalParams.entrySet()) {
				if (entry.getValue() instanceof Double) {
					extras.putDouble(entry.getKey(), (Double) entry.getValue());
				} else if (entry.getValue() instanceof String) {
					extras.putString(entry.getKey(), (String) entry.getValue());
				} else {
					Logger.log(TAG, "CONFIG_ADDITIONAL_PARAMS values must be Double or String");
				}
			}
			AdMobExtras adMobExtras = new AdMobExtras(extras);
			builder.addNetworkExtras(adMobExtras);
		}

		AdRequest request = builder.build();

		this.interstitialAd.loadAd(request);
    }


	@Override
	protected String getClassName() {
		return TAG;
	}

	private static class Show implements NativeFunction  {
		@Override
		public int call(CallFrame args, int n) {
			M2AGadInterstitial interstitial = (M2AGadInterstitial) args.get(0);
			interstitial.show();
			return 0;
		}
	}

	protected static class LoadAdvertisement implements NativeFunction {

        @Override
		public int call(CallFrame args, int n) {

            // The two arguments are the instance itself and the config table.
            if (2 != n) {
                throw new RuntimeException("Incorrect number of argumetns for loadBanner, expected <configtable>");
            }

            M2AGadInterstitial module = (M2AGadInterstitial) args.get(0);
            LuaTable config = (LuaTable) args.get(1);

            // The config is read by fixed index: 0 test devices, 1 gender, 2 location, 4 birthday
            // in seconds, 5 extra parameters. A missing entry comes back null and that option is
            // skipped.
            LuaTable testDeviceTable = (LuaTable) config.get(0);
            Set<String> testDevices = null;

            if(testDeviceTable != null) {

                testDevices = new HashSet<String>();

	            // Device IDs are taken from the table's values, not its keys; the Set collapses
	            // duplicates.
	            Object[] keys = testDeviceTable.keys();
	            for(Object key : keys) {
	                testDevices.add((String) testDeviceTable.get(key));
	            }
            }

            String genderString =  (String) config.get(1);
            Double birthdayDate = (Double) config.get(4);

            LuaTable locationTable = (LuaTable) config.get(2);

            LuaTable additionalParamsTable = (LuaTable) config.get(5);


            // Matching ignores case: "Male" gives 1, "FEMALE" gives 2, and any other string or
            // null leaves 0.
            int gender = 0;
            if(genderString != null) {
                if(genderString.equalsIgnoreCase("male")) {
                    gender = 1;
                } else if(genderString.equalsIgnoreCase("female")) {
                    gender = 2;
                }
            } else {
                gender = 0;
            }

            // the birthday comes in seconds, Date expects milliseconds
            Date birthday = null;
            if(birthdayDate != null) {
                birthday = new Date();
                // longValue drops fractional seconds, so 86400.7 becomes 86400 and then 86400000
                // ms.
                birthday.setTime(birthdayDate.longValue() * 1000L);
            }

            Location location = null;
            // Needs exactly two entries, read through Lua's 1-based numeric keys: 1.0 is latitude
            // and 2.0 is longitude, as in {52.5, 13.4}. Any other length leaves location null.
            if(locationTable != null && locationTable.length() == 2) {
                location = new Location("");
                location.setLatitude(((Double) locationTable.get(1.0)).doubleValue());
                location.setLongitude(((Double) locationTable.get(2.0)).doubleValue());
            }

            Map<String, Object> additionalParams = null;

            if(additionalParamsTable != null)  {
	            additionalParams = new HashMap<String, Object>();

	            Object[] keys = additionalParamsTable.keys();
	            for(Object key : keys) {
	            	// Only string keys are kept, so array-style entries stored under numeric keys
	            	// such as 1.0 are dropped.
	            	if(key instanceof String) {
	            		additionalParams.put( (String)key, additionalParamsTable.get(key) );
	            	}
	            }
            }

            module.loadAd(testDevices, gender, birthday, location, additionalParams);

            return 0;
        }
    }

    private static class New implements NativeFunction {

        @Override
		public int call(CallFrame args, int n) {
			if (2 != n) {
				throw new RuntimeException("Expected 2 arguments in constructor: <adUnitId>, <delegate>");
			}

            String adUnitId = (String) args.get(0);
			LuaTable delegate = (LuaTable) args.get(1);

            M2AGadInterstitial instance = new M2AGadInterstitial(adUnitId, delegate);
			// The new instance is pushed onto the frame, and returning 1 reports one result to the
			// script.
			args.push(instance);

            return 1;
        }
    }
}
