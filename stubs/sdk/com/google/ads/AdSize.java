// Stand-in for the old AdMob SDK's ad sizes (ad service).
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width;
	public final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
