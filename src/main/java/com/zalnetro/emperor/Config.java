/*
 * Holds one compile-time switch, loggingEnabled, set to true.
 */
package com.zalnetro.emperor;

public final class Config {
	public static final boolean loggingEnabled = true;
}
