/*
 * Menu for the level end or a pause. recreate attaches its elements, shows the map score and the
 * stored best, and either pauses time or stops the ship's engine and the level. After
 * detachWithAnim it polls each frame until no element is still attached, then detaches itself;
 * release detaches everything and resumes map time.
 */
package game9.grid;

import java.text.NumberFormat;
import java.util.Locale;

import sengine.ui.Menu;
import sengine.ui.TextBox;
import sengine.ui.UIElement;

public class EndgameUI extends Menu<Grid> {
	public static final String SS_BESTSCORE = "bestScore";
	
	int score = 0;
	public final UIElement<?> elements[];
	public final TextBox scoreText, bestScoreText;
	public final boolean pauseOnly;
	
	public EndgameUI(UIElement<?> root, UIElement<?>[] elements, TextBox scoreText, TextBox bestScoreText, boolean pauseOnly) {
		root.setViewport(viewport);
		root.attach();
		this.elements = elements;
		this.scoreText = scoreText;
		this.bestScoreText = bestScoreText;
		this.pauseOnly = pauseOnly;
		destroyed = true;
	}
	
	public int getScore() {
		return score;
	}
	
	@Override
	public void detachWithAnim() {
		for(UIElement<?> e : elements)
			e.detachWithAnim();
		// Turns on process, which polls until the elements finish their exit animations; recreate
		// turns it off.
		processEnabled = true;
	}
	
	@Override
	protected boolean recreate(Grid grid) {
		for(UIElement<?> e : elements)
			e.attach();
		score = grid.map.score;
		scoreText.setText(NumberFormat.getNumberInstance(Locale.US).format(score));
		// The saved best is replaced when beaten, but the text shows the previous best: stored 500
		// and score 700 saves 700 and displays 500. With nothing saved, the best counts as 0.
		Integer bestScore = (Integer) grid.savedData.get(SS_BESTSCORE);
		if(bestScore == null) bestScore = 0;
		if(score > bestScore)
			grid.savedData.put(SS_BESTSCORE, score);
		bestScoreText.setText(NumberFormat.getNumberInstance(Locale.US).format(bestScore));
		// A pause only halts time; otherwise the ship's engine and the level are stopped.
		if(pauseOnly) {
			grid.map.pauseTime();
		} else {
			grid.map.ship.stopEngine(grid);
			grid.map.stopLevel();
		}
		processEnabled = false;
		return true;
	}
	
	@Override
	protected void process(Grid grid, float renderTime) {
		for(UIElement<?> e : elements)
			if(e.isAttached())
				return;
		detach();
	}
	
	@Override
	protected void render(Grid grid, float renderRatio, float renderTime) {}
	
	@Override
	protected void release(Grid grid) {
		for(UIElement<?> e : elements)
			e.detach();
		detach();
		// Time resumes only while a map is still present.
		if(grid.map != null)
			grid.map.resumeTime(grid);
	}
}
