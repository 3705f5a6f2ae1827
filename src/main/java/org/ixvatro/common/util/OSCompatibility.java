package org.ixvatro.common.util;

import android.view.Display;

public class OSCompatibility {

	/**
	 * One of the Surface.ROTATION_* values.
	 */
	public static int getRotation(Display display) {
		return display.getRotation();
	}
}
