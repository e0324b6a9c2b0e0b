/*
 * Holds permission name strings as constants: the app's own push-message permission and the
 * platform animation-scale permission.
 */
package com.example.liabarpersonal;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.example.liabarpersonal.permission.JPUSH_MESSAGE";

		public static final String SET_ANIMATION_SCALE = "android.permission.SET_ANIMATION_SCALE";
	}
}
