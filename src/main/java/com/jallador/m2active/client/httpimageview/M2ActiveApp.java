/*
 * Logs application memory events and frees the in-memory image cache when the system reports
 * memory pressure.
 */
package com.jallador.m2active.client.httpimageview;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

import com.jallador.m2active.client.android.M2ActiveClient;

public class M2ActiveApp extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("======> onCreate!!!!!!!");
    }
 
    
    
    @Override
	public void onLowMemory() {
		super.onLowMemory();
        System.out.println("======> onLowMemory!!!!!!!");
        // The cache is cleared only once the client instance exists; a low-memory call before that
        // leaves ImageCache alone.
        if (M2ActiveClient.getInstance() != null) {
            ImageCache.getInstance().clearMemoryCache();
        }
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    public void onTrimMemory(int level) {
    	super.onTrimMemory(level);
        System.out.println("======> onTrimMemory("+level+")!!!!!!!");
        // Every trim level clears the cache, from background trims to critical ones.
        if (M2ActiveClient.getInstance() != null) {
            ImageCache.getInstance().clearMemoryCache();
        }
    }
}
