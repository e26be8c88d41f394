/*
 * Ordered list of filters that an object passes only when every filter accepts it, in insertion
 * order.
 */
package com.zalnetro.ui2;

import java.util.ArrayList;

public class FilterChain {
	ArrayList<Filter> filters = new ArrayList<Filter>();
	
	public void addFilter(Filter f) {
		filters.add(f);
	}
	
	public void removeFilter(Filter f) {
		filters.remove(f);
	}
	
	public boolean test(Object o, ArrayList<Object> path) {
		for (Filter f : filters) {
			if (!f.accept(o, path))
				return false;
		}
		// An empty chain accepts everything.
		return true;
	}
}
