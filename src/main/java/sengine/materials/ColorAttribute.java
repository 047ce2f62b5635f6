package sengine.materials;

import com.badlogic.gdx.graphics.Color;

import sengine.graphics2d.MaterialAttribute;
import sengine.graphics2d.MaterialConfiguration;

/**
 * The colour an instance is drawn in. current is drawn; base is the reference that animations modulate from.
 */
public class ColorAttribute implements MaterialAttribute {
	public Color base = new Color(1, 1, 1, 1);
	public Color current = new Color(1, 1, 1, 1);

	@Override
	public void copy(MaterialAttribute from) {
		ColorAttribute c = (ColorAttribute) from;
		base.set(c.base);
		current.set(c.current);
	}

	@Override
	public void configure(MaterialConfiguration config) {
		config.color.set(current);
	}
}
