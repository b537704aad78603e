package com.jallador.m2active.client.script.errors;

import java.util.Arrays;

/**
 * Thrown by a script function called with the wrong number of arguments.
 */
public class ArgumentCountException extends RuntimeException {

	/**
	 * For example, (2, 1, "senderId", "delegate") gives "Expected 2 argument(s) [senderId,
	 * delegate] but got 1".
	 */
	public ArgumentCountException(int expected, int got, String... names) {
		super("Expected " + expected + " argument(s)"
				+ (names.length > 0 ? " " + Arrays.toString(names) : "")
				+ " but got " + got);
	}
}
