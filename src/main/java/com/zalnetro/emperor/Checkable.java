/*
 * Declares one check, isSatisfied, for types that report whether some condition holds.
 */
package com.zalnetro.emperor;

public interface Checkable {
	boolean isSatisfied();
}
