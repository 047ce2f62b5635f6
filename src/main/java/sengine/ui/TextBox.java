/*
 * A StaticSprite that draws a string with a Font in place of its own mesh. Its attributes, colour
 * among them, are looked up on the font. render steps the idle, start and end animations, applies
 * the element's matrix and draws the text; once the end animation reports it is over, the box
 * detaches.
 */
package sengine.ui;

import sengine.Universe;
import sengine.animation.Animation;
import sengine.graphics2d.Font;
import sengine.graphics2d.MaterialAttribute;
import sengine.graphics2d.Matrices;

/**
 * A line or block of text fitted into a box one unit wide and length high, with the animations
 * of a StaticSprite.
 */
public class TextBox extends StaticSprite {
	
	final Font font;
	final Font.Alignment alignment;
	final Font.HAlignment hAlignment;
	
	String text = "";
	
	public TextBox(UIElement<?> viewport, UIElement.Metrics metrics, Font font, Font.Alignment alignment, Font.HAlignment hAlignment, float length, Animation startAnim, Animation idleAnim, Animation endAnim) {
		super(viewport, metrics, null, startAnim, idleAnim, endAnim);
		this.font = font;
		this.alignment = alignment;
		this.hAlignment = hAlignment;
		this.length = length;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	protected boolean recreate(Universe universe) {
		// Coming back rewinds the start animation and stops any end animation left from the last
		// exit.
		if(startAnim!=null) startAnim.reset();
		if(endAnim!=null)	endAnim.stop();
		return true;
	}
	
	@Override
	protected void render(Universe universe, float r, float renderTime) {
		calculateWindow();
		
		if(idleAnim != null) {
			idleAnim.updateAndApply(this, getRenderDeltaTime());
		}
		if(startAnim != null && startAnim.isActive()) {
			startAnim.updateAndApply(this, getRenderDeltaTime());
		}
		if(endAnim != null && endAnim.isActive()) {
			// updateAndApply returning false means the end animation is over.
			if(!endAnim.updateAndApply(this, getRenderDeltaTime())) {
				detach();
			}
		}
		
		applyMatrix();
		// Font boxes hang from their top-left corner.
		Matrices.modelView.translate(-0.5f, length / 2f, 0);
		// The text fills a box one unit wide and length high; for length 0.25 the origin moves up
		// by 0.125 from the centre.
		font.render(text, alignment, hAlignment, length);
	}
	
	@Override
	public <T extends MaterialAttribute> T getAttribute(Class<T> type) {
		return font.getAttribute(type);
	}
}
