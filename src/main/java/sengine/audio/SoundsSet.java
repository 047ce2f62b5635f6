package sengine.audio;

import sengine.calc.SetSelector;

/**
 * A sound that plays one of a set, picked by the selector each time.
 */
public class SoundsSet implements Audio.Sound {
	
	/**
	 * The name only labels the set.
	 */
	public static SoundsSet create(String name, SetSelector<Audio.Sound> selector) {
		return new SoundsSet(selector);
	}
	
	final SetSelector<Audio.Sound> selector;
	
	SoundsSet(SetSelector<Audio.Sound> selector) {
		this.selector = selector;
	}
	
	@Override
	public void play() {
		selector.select().play();
	}
	
	@Override
	public void play(float volume, float pitch) {
		selector.select().play(volume, pitch);
	}
	
	@Override
	public Stream loop() {
		return selector.select().loop();
	}
}
