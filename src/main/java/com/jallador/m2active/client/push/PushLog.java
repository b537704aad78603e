/*
 * Gives the push service one shared logger whose error method writes under the Push tag.
 */
package com.jallador.m2active.client.push;

import com.jallador.m2active.logging.Logger;

/**
 * The log of the push service.
 */
public class PushLog {
	private static final PushLog instance = new PushLog();

	public static PushLog getInstance() {
		return instance;
	}

	public void error(String msg) {
		Logger.error("Push", msg);
	}
}
