// Stand-in for the old AdMob SDK's banner view (ad service): shows nothing and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public final AdSize adSize;
	public final String adUnitId;
	public AdRequest loadedRequest = null;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loadedRequest = request;
	}

	public void destroy() {
		loadedRequest = null;
	}
}
