package com.evmerex.game9.gb;

import sengine.ui.SequencedGroup;
import sengine.ui.UIElement;
import sengine.utils.LoadingMenu;

public class GBLoadingMenu {
	/**
	 * 9/16 = 0.5625, the height-to-width ratio of a 16:9 screen.
	 */
	public static final float length = 9f / 16;
	public static LoadingMenu createLoadingMenu() {
		// The first viewport that sits right on top of the universe
		UIElement<?> root = new UIElement.Bridge();

		// Create the game logo element
		final SequencedGroup logo = GBIntroMovie.createIntroMovie();

		// Attach the logo to the root element
		logo.setViewport(root);

		// Create the loading menu
		UIElement<?>[] elements = new UIElement<?>[]{
			logo
		};
		float readyTimeMultiplier = 1.0f;
		// The standard time equals the maximum, 15 s.
		float tMinLoadingTime = 3.0f, tStandardLoadingTime = 15.0f, tMaxLoadingTime = 15.0f;
		boolean allowSkipping = true;
		LoadingMenu loadingMenu = new LoadingMenu(root, elements,
				tMinLoadingTime, tStandardLoadingTime, tMaxLoadingTime, readyTimeMultiplier, allowSkipping);

		return loadingMenu;
	}
}
