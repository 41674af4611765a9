/*
 * Stand-in for the ad library's banner size (see AdView): only the size the camera screen asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
