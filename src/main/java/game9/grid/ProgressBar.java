/*
 * Draws a horizontal bar filled to the fraction in progress, with a percentage label. After each
 * recreate, the drawn fill eases from zero up to progress along approachGraph while the label
 * follows. Once the graph's length has passed, the bar shows progress directly and the label stops
 * changing. Loading and attribute queries go to the bar sprite.
 */
package game9.grid;

import com.badlogic.gdx.math.Matrix4;

import sengine.Universe;
import sengine.calc.Graph;
import sengine.graphics2d.Font;
import sengine.graphics2d.MaterialAttribute;
import sengine.graphics2d.Matrices;
import sengine.graphics2d.Sprite;
import sengine.ui.UIElement;

public class ProgressBar extends UIElement<Universe>
{
	
	public final Sprite			mat;
	public final Graph			approachGraph;
	public final Font				font;
	public final Font.Style		fontStyle;
	/**
	 * Fraction of the bar to fill, set by callers; render reads it every frame.
	 */
	public float					progress	= 1f;
	
	/**
	 * Render time at which the ease-in began, or -1 once it has finished.
	 */
	float							tStarted	= 0;
	String						text		= "0%";
	
	public ProgressBar(UIElement<?> viewport, UIElement.Metrics metrics, Sprite mat, float length, Graph approachGraph, Font font, Font.Style fontStyle)
	{
		super(viewport);
		this.metrics = metrics;
		this.length = length;
		this.mat = mat;
		this.approachGraph = approachGraph;
		this.font = font;
		this.fontStyle = fontStyle;
		destroyed = true;
	}
	@Override
	public void ensureLoaded()
	{
		mat.ensureLoaded();
	}
	@Override
	public boolean isLoaded()
	{
		return mat.isLoaded();
	}
	@Override
	public void load()
	{
		mat.load();
	}
	@Override
	protected void process(Universe universe, float renderTime)
	{
	
	}
	@Override
	protected boolean recreate(Universe universe)
	{
		tStarted = getRenderTime();
		text = "0%";
		return true;
	}
	@Override
	protected void release(Universe universe)
	{
	}
	@Override
	protected void render(Universe universe, float interp, float renderTime)
	{
		calculateWindow();
		applyMatrix();
		
		Matrix4 m = Matrices.modelView;
				
		float progress;
		// After the ease-in ends the label is no longer rewritten, so later changes to progress
		// move the bar but keep the last percentage shown.
		if(tStarted == -1){
			progress = this.progress;
		}
		else
		{
			float t = renderTime - tStarted;
			if (t > approachGraph.getLength())
			{
				progress = this.progress;
				tStarted = -1;
			}
			else
			{
				// A graph value of 0.5 with progress 0.8 draws 0.4 and labels it "40%".
				progress = approachGraph.generate(t) * this.progress;
			}
			
			// The int cast truncates, so 0.999 shows as "99%".
			text = Integer.toString((int) (progress * 100)) + "%";
		}

		Matrices.push();
		// Centres the scaled bar at -0.5 + progress/2 so a unit-wide sprite grows from the left
		// edge: progress 0.4 spans -0.5 to -0.1.
		m.translate(-.5f + progress / 2, 0, 0);
		m.scale(progress, length / mat.length, 1);
		mat.render();
		Matrices.pop();
	
		// This comes after the pop, so the label is placed without the bar's scale.
		m.translate(-fontStyle.size / 2, fontStyle.size * fontStyle.length / 2, 0);
		font.render(text, fontStyle);
	}
	@Override
	public <T extends MaterialAttribute> T getAttribute(Class<T> attribType)
	{
		return mat.getAttribute(attribType);
	}
	
}
