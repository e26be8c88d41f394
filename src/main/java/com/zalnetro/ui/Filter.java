/*
 * A predicate over an object and a key list; FrameSequence reuses it as a finish callback.
 */
package com.zalnetro.ui;

import java.util.ArrayList;

public interface Filter {
	boolean accept(Object o, ArrayList<Object> keys);
}
