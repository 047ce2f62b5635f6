/*
 * Shows the map-selection screen: a full-view background, buttons for unlocked maps plus the next
 * one, an indicator for the current map and a promote button while maps remain locked. refresh
 * derives all of this from screen.getLevel(), and recreate attaches the fixed elements before
 * calling it.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;
import sengine.ui.Clickable;
import sengine.ui.Menu;
import sengine.ui.UIElement;

public class MapsMenu extends Menu<Grid> {
	public final Sprite bg;

	public final UIElement[] elms;
	public final UIElement[] mapIndicators;
	public final UIElement<?> mapUnlockedElm;
	public final Clickable<?> promoteNowButton;
	public final Clickable[] mapButtons;
	public final int[] mapPrices;

	public MapsMenu(UIElement<?> viewport, Sprite bg, UIElement[] elms, Clickable[] mapButtons, UIElement[] mapIndicators, Clickable<?> promoteNowButton, int[] mapPrices, UIElement<?> mapUnlockedElm) {
		viewport.setViewport(this.viewport);
		viewport.attach();

		this.bg = bg;
		this.elms = elms;
		this.mapButtons = mapButtons;
		this.mapIndicators = mapIndicators;
		this.promoteNowButton = promoteNowButton;
		this.mapPrices = mapPrices;
		this.mapUnlockedElm = mapUnlockedElm;

		this.destroyed = true;
	}

	@Override
	public void detachWithAnim() {
		for (UIElement<?> elm : elms)
			elm.detachWithAnim();
	}

	public void refresh(Grid screen) {
		// getLevel() + 1 is the count of unlocked maps; with 4 buttons and level 1 this gives 2,
		// so buttons 0 and 1 attach, button 2 attaches as the next map and button 3 detaches.
		final int level = screen.getLevel() + 1;

		int i;
		for (i = 0; i < level; i++)
			mapButtons[i].attach();
		if (level < mapButtons.length) {
			mapButtons[level].attach();
			for (i = level + 1; i < mapButtons.length; i++)
				mapButtons[i].detach();
		}

		for (UIElement<?> elm : mapIndicators)
			elm.detach();
		mapIndicators[level - 1].attach();

		// Once the last map is unlocked, the promote button is removed.
		if (level < mapButtons.length)
			promoteNowButton.attach();
		else
			promoteNowButton.detach();
	}

	@Override
	protected boolean recreate(Grid screen) {
		for (UIElement<?> elm : elms)
			elm.attach();
		refresh(screen);

		return true;
	}

	@Override
	protected void process(Grid screen, float time) {

	}

	@Override
	protected void render(Grid screen, float renderRatio, float time) {
		final Matrix4 m = Matrices.modelView;
		// Stretches the background to fill the view, 1 wide and length high.
		m.translate(.5f, screen.length / 2f, 0);
		m.scale(1f, screen.length / bg.length, 1f);
		bg.render();
	}

	@Override
	protected void release(Grid screen) {
		for (UIElement<?> elm : elms)
			elm.detach();
	}
}
