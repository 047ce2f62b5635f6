package sengine;

/**
 * Receives input while attached to a universe. Coordinates are world units relative to the centre
 * of the view: x from -0.5 (left) to 0.5 (right), y from -length/2 (bottom) to length/2 (top).
 * Returning true takes the event.
 */
public interface Touchable<T extends Universe> {
	boolean touchDown(float x, float y, int pointer, T universe);

	boolean touchMove(float x, float y, int pointer, T universe);

	boolean touchUp(float x, float y, int pointer, T universe);

	boolean keyDown(int keycode, T universe);

	boolean keyUp(int keycode, T universe);
}
