package com.jallador.m2active.client.android;

/**
 * Told when the client activity resumes, pauses and is destroyed.
 */
public interface LifecycleListener {
	/**
	 * Each method is called at the matching step of the activity's lifecycle.
	 */
	void onActivityResumed();

	void onActivityPaused();

	void onActivityDestroyed();
}
