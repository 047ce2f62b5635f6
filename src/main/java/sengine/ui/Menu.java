package sengine.ui;

import sengine.Entity;
import sengine.Universe;

/**
 * A screen attached to a universe (or to another entity). Its elements hang under viewport, which
 * spans the whole screen.
 */
public abstract class Menu<T extends Universe> extends Entity<T> {
	
	public interface Handler<T extends Universe> {
		void onDoneAttached(Menu<T> menu, T universe);
		void onDoneDetached(Menu<T> menu, T universe);
	}
	
	public final UIElement<?> viewport = new UIElement.Bridge();
	public Handler<T> handler = null;
	
	public Menu() {
		viewport.attach(this);
	}
	
	/**
	 * Subclasses let their elements play their end animations first.
	 */
	public void detachWithAnim() {
		detach();
	}
}
