/*
 * Shows an offer to unlock a level and hides it with animations. initialize decides whether the
 * offer applies, picks one of two element groups depending on whether the coins cover the cost,
 * and fills in the have and need texts and the bar's fill fraction. recreate attaches the chosen
 * group. detachWithAnim starts an animated detach of each element, and process then waits until
 * none of them is still attached before detaching the menu. release detaches the group at once and
 * tells the handler. currentGroup is the state these share, so initialize has to pick it before
 * recreate does anything.
 */
package game9.grid;

import java.text.NumberFormat;
import java.util.Locale;

import sengine.Sys;
import sengine.ui.Menu;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

public class OfferLevelUI extends Menu<Grid>
{
	public static final String	SS_BESTDAYS	= "bestDays";
	
	static final String			TAG			= OfferLevelUI.class.getSimpleName();
	/**
	 * Group picked by initialize; while it is still null, recreate attaches nothing and returns
	 * false.
	 */
	UIElement[]					currentGroup	= null;
	public final UIElement[]	cheatElements;
	public final UIElement[]	normalElements;
	public final ProgressBar	progressBar;
	public final TextBox		haveText;
	public final TextBox		needText;
	public OfferLevelUI(UIElement<?> root, UIElement[] cheatElements, UIElement[] normalElements, ProgressBar progressBar,
		TextBox haveText, TextBox needText)
	{
		root.setViewport(viewport);
		root.attach();
		
		this.cheatElements = cheatElements;
		this.normalElements = normalElements;
		this.progressBar = progressBar;
		this.haveText = haveText;
		this.needText = needText;
		
		destroyed = true;
	}
	/**
	 * Returns false without touching any element when the player's level already equals or exceeds
	 * the offered one, e.g. current 5 against offer 3 or 5; otherwise it prepares the group and
	 * returns true.
	 */
	public boolean initialize(Grid universe, int cost, int level)
	{
		boolean res;
		
		int coins = universe.getCoins();
		
		if (universe.getLevel() >= level)
		{
			Sys.debug(TAG, "Player has already reched this level: " + level + " " + universe.getLevel());
			res = false;
		}
		else
		{
			// With a cost of 1000, 800 coins selects cheatElements and 1000 or more selects
			// normalElements.
			currentGroup = (coins >= cost) ? normalElements : cheatElements;
			
			// A US number format groups digits with commas whatever the device locale, e.g. 12345
			// shows as "12,345".
			haveText.setText(NumberFormat.getNumberInstance(Locale.US).format(coins));
			needText.setText(NumberFormat.getNumberInstance(Locale.US).format(cost));
			
			// Float division: 800 of 1000 gives 0.8, and 1500 of 1000 gives 1.5, which the next
			// line clamps to a full bar.
			progressBar.progress = (float) coins / cost;
			if (progressBar.progress > 1) progressBar.progress = 1;
			
			res = true;
		}
		return res;
	}
	@Override
	public void detachWithAnim()
	{
		if (currentGroup != null)
		for (UIElement e : currentGroup)
				e.detachWithAnim();
			
			// Turning processing on lets process poll the group and detach the menu once the
			// animations end; recreate turns it off again.
			processEnabled = true;
			
	}
	@Override
	protected void release(Grid universe)
	{
		for (UIElement e : currentGroup)
			e.detach();
		
		if (handler != null) handler.onDoneDetached(this, universe);
		detach();
		
	}
	@Override
	protected boolean recreate(Grid universe)
	{
		if (currentGroup != null)
		{
			for (UIElement e : currentGroup)
				e.attach();
			
			processEnabled = false;
			
			// The handler hears about the attach only after every element of the group is
			// attached.
			if (handler != null) handler.onDoneAttached(this, universe);
			
			return true;
		}
		else
			return false;
	}
	@Override
	protected void process(Grid universe, float renderTime)
	{
		// Any element still attached ends this step early, so the menu detaches only after every
		// animated detach has finished.
		for (UIElement e : currentGroup)
			if (e.isAttached()) return;
		
		detach();
	}
	@Override
	protected void render(Grid universe, float interp, float renderTime)
	{
		
		
	}
	
}
