package com.soldevel.passport.model;

/**
 * Layout helpers for the SDK's screens.
 */
public class CometUtility {
	/**
	 * The landscape terms layout is drawn for 1334 x 750; the scale fits it inside the screen
	 * whatever its aspect.
	 */
	public static double getLandViewScale(int width, int height) {
		return Math.min(width / 1334.0, height / 750.0);
	}
}
