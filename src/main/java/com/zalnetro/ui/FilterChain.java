/*
 * Combines filters with logical AND in insertion order, stopping at the first rejection; an empty
 * chain accepts everything.
 */
package com.zalnetro.ui;

import java.util.ArrayList;

public class FilterChain {
	ArrayList<Filter> filters = new ArrayList<Filter>();
	
	public void addFilter(Filter f) {
		filters.add(f);
	}
	
	public void removeFilter(Filter f) {
		filters.remove(f);
	}
	
	public boolean matches(Object o, ArrayList<Object> params) {
		for (Filter f : filters) {
			if (!f.accept(o, params)) {
				return false;
			}
		}
		return true;
	}
}
