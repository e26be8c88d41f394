/*
 * Single predicate deciding whether a sender, given its path, passes.
 */
package com.zalnetro.ui2;

import java.util.ArrayList;

public interface Filter {
	public boolean accept(Object sender, ArrayList<Object> path);
}
