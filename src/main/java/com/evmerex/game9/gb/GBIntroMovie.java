/*
 * Builds the intro movie as one SequencedGroup: a panning background sprite with logo and
 * character cards parented to it, sounds and music, and a ship logo with repeating water splashes.
 * Every element is built first, then handed to the group with a parallel array of start times,
 * where index i of the times belongs to index i of the elements. The background is made with no
 * viewport and only gets the group as its viewport once the group exists. The pop-in, fade-out and
 * splash animations are single instances shared by every element that uses them.
 */
package com.evmerex.game9.gb;

import sengine.animation.Animation;
import sengine.animation.CompoundAnim;
import sengine.animation.FadeAnim;
import sengine.animation.MoveAnim;
import sengine.animation.NullAnim;
import sengine.animation.ScaleAnim;
import sengine.animation.SequenceAnim;
import sengine.audio.Audio;
import sengine.audio.Sound;
import sengine.calc.CompoundGraph;
import sengine.calc.ConstantGraph;
import sengine.calc.Graph;
import sengine.calc.LinearGraph;
import sengine.calc.QuadraticGraph;
import sengine.calc.SineGraph;
import sengine.graphics2d.Sprite;
import sengine.ui.SequencedGroup;
import sengine.ui.StaticSprite;
import sengine.ui.Toast;
import sengine.ui.UIElement;

public class GBIntroMovie {
	/**
	 * Returns a new group on each call, loading each sprite and sound it needs through Sprite.load
	 * and Sound.load as it goes.
	 */
	public static SequencedGroup createIntroMovie() {
		// Parameters
		UIElement<?> viewport = null;
		// Start times chain from earlier values: sniffles starts at 1.5 + 0.3 = 1.8, fin at 2.5 +
		// 2.3 = 4.8 (from the sniffles duration, not its start), the joint card at 4.8 + 3 = 7.8
		// and the water at 7.8 + 1.5 = 9.3.
		float tEvmerexTime = 1.5f, tSnifflesTime = 2.5f, tSnifflesStartTime = tEvmerexTime + .3f, tFinTime = 2.5f,
				tFinStartTime = tSnifflesTime + 2.3f, tTogetherTime = 2f,
				tTogetherStartTime = tFinStartTime + 3f, tWaterStartTime = tTogetherStartTime + 1.5f;

		// Background
		float bgScale = 1.1f, bgOffsetX = 0.03f,
			bgOffsetY = 0.0225f / 2,
			snifflesOffsetX = bgOffsetX,
			snifflesOffsetY = bgOffsetY,
			finOffsetX = -bgOffsetX,
			finOffsetY = bgOffsetY;
		// Animations
		Animation popInAnim = new ScaleAnim(0.25f, new CompoundGraph(new Graph[]{
					new LinearGraph(0.0f, 1.2f, 0.6f),
					new LinearGraph(1.2f, 1.0f, 0.4f)},
					false)),
			fadeOutAnim = new FadeAnim(0.25f, new QuadraticGraph(1.0f, 0, 1, 0, false));

		// Objects
		final Animation bgAnim = new SequenceAnim(new Animation[]{
				new NullAnim(1.7f),
				new MoveAnim(1f,
						new QuadraticGraph(0, -bgOffsetX, 1f, 0f, true),
						new QuadraticGraph(0, -bgOffsetY, 1f, 0f, true)),
				new MoveAnim(2f,
						new ConstantGraph(-bgOffsetX, 1f),
						new ConstantGraph(-bgOffsetY, 1f)),
				new MoveAnim(1f,
						new QuadraticGraph(-bgOffsetX, bgOffsetX, 1f, 0f, true),
						new ConstantGraph(-bgOffsetY, 1f)),
				new MoveAnim(2f,
						new ConstantGraph(bgOffsetX, 1f),
						new ConstantGraph(-bgOffsetY, 1f)),
				new MoveAnim(1f,
						new QuadraticGraph(bgOffsetX, 0f, 1f, 0f, true),
						new QuadraticGraph(-bgOffsetY, bgOffsetY, 1f, 0f, true)),
				new MoveAnim(0.6f,
						new ConstantGraph(0f, 1f),
						new ConstantGraph(bgOffsetY, 1f)),
				new MoveAnim(1.2f,
						new ConstantGraph(0f, 1f),
						new SineGraph(1, 1, 0f, new LinearGraph(1.5f * bgOffsetY, 0f, 1f), new LinearGraph(bgOffsetY, 0, 1), null)),
				new MoveAnim(1f,
						new SineGraph(1, 3, 0f, new LinearGraph(bgOffsetX, 0f, 1f), null, null),
						new ConstantGraph(0, 1))
		});
		// bgAnim holds still for 1.7, eases to (-0.03, -0.01125) over 1, holds 2, eases across to
		// +0.03 over 1, holds 2, eases back to 0 with the other offset going to +0.01125 over 1,
		// and holds 0.6. It then ends with a 1.2 sine on the second axis and a three-cycle 1 sine
		// on the first, both shrinking linearly to zero, for 11.5 in total. The final argument is
		// a one-long fade from 1 to 0, longer than the 0.25 fadeOutAnim the children use.
		StaticSprite bg = new StaticSprite(viewport,
			new UIElement.Metrics(0, 0f, bgScale, 0, 0, 0),
			Sprite.load("mainui/intro/bg.png.SimpleMaterial"),
				bgAnim, null, new FadeAnim(1, new LinearGraph(1.0f, 0.0f, 1.0f)));

		// Sizes divide a pixel width by 1280 × bgScale and then by bgScale again, so 763 / 1408 /
		// 1.1 ≈ 0.493. Offsets use the same form, with 720 for the vertical one. The logo has no
		// pop-in and is shown for tEvmerexTime, 1.5.
		Toast evmerexLogo = new Toast(bg,
			new UIElement.Metrics(0, 0f, 763.0f / (1280.0f * bgScale) / bgScale, 0, 0, 0),
			Sprite.load("mainui/intro/evmerex.png.SimpleMaterial"),
			tEvmerexTime,
			null, null, fadeOutAnim);

		Audio.Sound meowSound = Sound.load("sounds/meow.ogg");
		// Each sound is wrapped in a SoundQueue under bg so that it can take a slot in the
		// schedule like a visual element. The meow is scheduled at 1.8, with the sniffles picture.
		SequencedGroup.SoundQueue snifflesSound = new SequencedGroup.SoundQueue(bg, meowSound);
		// The three sniffles cards share popInAnim, a 0.25 scale from 0 up to 1.2 over its first
		// 60% and back to 1.0 over the last 40%. Their offsets add snifflesOffsetX/Y, which equal
		// bgOffsetX/Y. The name and the description are scheduled 0.1 and 0.2 after the picture,
		// so they pop in one after another.
		Toast snifflesElm = new Toast(bg,
			new UIElement.Metrics(0, 0f, 573.0f / (1280.0f * bgScale) / bgScale, 0,
				  -14.0f / (720.0f * bgScale) + snifflesOffsetY, -308.0f / (1280.0f * bgScale) + snifflesOffsetX),
			Sprite.load("mainui/intro/sniffles.png.SimpleMaterial"),
			tSnifflesTime,
			popInAnim, null, fadeOutAnim);
		Toast snifflesNameElm = new Toast(bg,
			new UIElement.Metrics(0, 0f, 724.0f / (1280.0f * bgScale) / bgScale, 0,
					130.0f / (720.0f * bgScale) + snifflesOffsetY, 240.0f / (1280.0f * bgScale) + snifflesOffsetX),
				Sprite.load("mainui/intro/sniffles-name.png.SimpleMaterial"),
				tSnifflesTime,
			popInAnim, null, fadeOutAnim);
		Toast snifflesDescElm = new Toast(bg,
			new UIElement.Metrics(0, 0f, 606.0f / (1280.0f * bgScale) / bgScale, 0,
					-187.0f / (720.0f * bgScale) + snifflesOffsetY, 256.0f / (1280.0f * bgScale) + snifflesOffsetX),
				Sprite.load("mainui/intro/sniffles-desc.png.SimpleMaterial"),
				tSnifflesTime,
			popInAnim, null, fadeOutAnim);

		Audio.Sound laughSound = Sound.load("sounds/laugh2.ogg");
		SequencedGroup.SoundQueue finSound = new SequencedGroup.SoundQueue(bg, laughSound);
		// The fin cards mirror the sniffles layout: finOffsetX is -0.03, and the picture sits at
		// +285 while the name and description sit on the negative side, the reverse of sniffles.
		Toast finElm = new Toast(bg,
			new UIElement.Metrics(0, 0f, 613.0f / (1280.0f * bgScale) / bgScale, 0,
					0.0f / (720.0f * bgScale) + finOffsetY, 285.0f / (1280.0f * bgScale) + finOffsetX),
				Sprite.load("mainui/intro/fin.png.SimpleMaterial"),
				tFinTime,
			popInAnim, null, fadeOutAnim);
		Toast finNameElm = new Toast(bg,
			new UIElement.Metrics(0, 0f, 598.0f / (1280.0f * bgScale) / bgScale, 0,
					133.0f / (720.0f * bgScale) + finOffsetY, -294.0f / (1280.0f * bgScale) + finOffsetX),
				Sprite.load("mainui/intro/fin-name.png.SimpleMaterial"),
				tFinTime,
			popInAnim, null, fadeOutAnim);
		Toast finDescElm = new Toast(bg,
			new UIElement.Metrics(0, 0f, 426.0f / (1280.0f * bgScale) / bgScale, 0,
					-181.0f / (720.0f * bgScale) + finOffsetY, -323.0f / (1280.0f * bgScale) + finOffsetX),
				Sprite.load("mainui/intro/fin-desc.png.SimpleMaterial"),
				tFinTime,
			popInAnim, null, fadeOutAnim);

		// Unlike the character cards, this size is divided by bgScale only once: 521 / 1408 ≈
		// 0.370.
		Toast togetherElm = new Toast(bg,
			new UIElement.Metrics(0, 0f, 521.0f / (1280.0f * bgScale), 0,
					0.0f / (720.0f * bgScale), 0.0f / (1280.0f * bgScale)),
				Sprite.load("mainui/intro/together-text.png.SimpleMaterial"),
				tTogetherTime,
			popInAnim, null, fadeOutAnim);

		// The ship enters over 2 with a scale pop anchored at its bottom edge, shaped like
		// popInAnim (0 to 1.2 to 1.0). Combined with it is a vertical move that drops from 1.9 to
		// 0 within the first 30% and then holds at 0.
		Animation shipMoveAnim = new CompoundAnim(2.0f,
			new Animation[]{
				new ScaleAnim(1.0f, ScaleAnim.Location.BOTTOM, new CompoundGraph(new Graph[]{
						new LinearGraph(0.0f, 1.2f, 0.6f),
						new LinearGraph(1.2f, 1.0f, 0.4f)},
						false)),
				new MoveAnim(1.0f,
					new ConstantGraph(0.0f, 1.0f),
					new CompoundGraph(new Graph[]{
						new LinearGraph(1.9f, 0.0f, 0.3f),
						new ConstantGraph(0.0f, 0.7f)
					}, false))
				}, new float[]{
			1.0f, 1.0f
		});

		// Idle sway uses sine offsets with constant amplitudes, 0.05 on the first axis and 0.01 on
		// the second, and the second graph's second argument is 5 against 1 for the first.
		Animation shipIdleMoveAnim = new MoveAnim(2.0f,
			new SineGraph(1f, 1f, 0f, new ConstantGraph(0.05f, 1f), null, null),
			new SineGraph(1, 5, 0f, new ConstantGraph(0.01f, 1f), null, null)
		);

		Audio.Sound boatSound = Sound.load("sounds/jet-arrived.ogg");
		Audio.Sound splashSound = Sound.load("sounds/splash1.ogg");
		Audio.Sound crashSound = Sound.load("sounds/crash.ogg");
		SequencedGroup.SoundQueue boatSoundElm = new SequencedGroup.SoundQueue(bg, boatSound);
		SequencedGroup.SoundQueue splashSoundElm = new SequencedGroup.SoundQueue(bg, splashSound);
		SequencedGroup.SoundQueue crashSoundElm = new SequencedGroup.SoundQueue(bg, crashSound);
		// The splash sprites below take logoElm as their parent rather than bg. The schedule
		// starts the boat sound at 9.3, the splash at 9.55 and the crash at 10.5.
		StaticSprite logoElm = new StaticSprite(bg,
			new UIElement.Metrics(0, 0f, 900.0f / (1280.0f * bgScale), 0, -7.0f / (720.0f * bgScale), -36.0f / (1280.0f * bgScale)),
			Sprite.load("mainui/intro/logo.png.SimpleMaterial"),
				shipMoveAnim, shipIdleMoveAnim, fadeOutAnim);

		// Music
		SequencedGroup.MusicQueue musicElm = new SequencedGroup.MusicQueue(bg,
				"sounds/mister-capone-jordan-smith.ogg",
				false);

		// Splash effects
		float tWaterAnimTime = 0.75f, waterXOffset = 0.05f, waterSize = 1.0f, waterY = -0.52f;

		// Each right splash grows from 0 to full size, anchored at its bottom-left corner over
		// 0.75. It stays opaque for the first 70% and fades to zero over the last 30%.
		// splashLeftAnim is the same but anchored bottom-right.
		Animation splashRightAnim = new CompoundAnim(tWaterAnimTime, new Animation[]{
			new ScaleAnim(1.0f, ScaleAnim.Location.BOTTOMLEFT, new LinearGraph(0.0f, 1.0f, 1.0f)),
			new FadeAnim(1.0f,
				new CompoundGraph(new Graph[] {
						new ConstantGraph(1.0f, 0.7f),
						new LinearGraph(1.0f, 0.0f, 0.3f)},
					false))}, new float[]{1.0f, 1.0f});
		Animation splashLeftAnim = new CompoundAnim(tWaterAnimTime, new Animation[]{
				new ScaleAnim(1.0f, ScaleAnim.Location.BOTTOMRIGHT, new LinearGraph(0.0f, 1.0f, 1.0f)),
				new FadeAnim(1.0f,
						new CompoundGraph(new Graph[] {
								new ConstantGraph(1.0f, 0.7f),
								new LinearGraph(1.0f, 0.0f, 0.3f)},
								false))}, new float[]{1.0f, 1.0f});
		// Both water metrics start from +0.5 or -0.5, shifted by waterXOffset 0.05, at waterY
		// -0.52. Each Metrics and Sprite is shared by three identical copies.
		UIElement.Metrics waterRightMetrics = new UIElement.Metrics(0.5f + waterXOffset, 0, waterSize, 0.5f, waterY, 0);
		final Sprite waterRightMat = Sprite.load("mainui/intro/water-right.png.SimpleMaterial");
		// The three copies per side are scheduled 0.25 apart (9.55, 9.8, 10.05), one third of the
		// 0.75 splash, so consecutive copies overlap.
		final StaticSprite splashRightElm1 = new StaticSprite(logoElm,
				waterRightMetrics,
			waterRightMat, null, splashRightAnim, fadeOutAnim);
		final StaticSprite splashRightElm2 = new StaticSprite(logoElm,
				waterRightMetrics,
			waterRightMat, null, splashRightAnim, fadeOutAnim);
		final StaticSprite splashRightElm3 = new StaticSprite(logoElm,
				waterRightMetrics,
			waterRightMat, null, splashRightAnim, fadeOutAnim);
		UIElement.Metrics waterLeftMetrics = new UIElement.Metrics(-0.5f + waterXOffset, 0, waterSize, 0.5f, waterY, 0);
		final Sprite waterLeftMat = Sprite.load("mainui/intro/water-left.png.SimpleMaterial");
		final StaticSprite splashLeftElm1 = new StaticSprite(logoElm,
				waterLeftMetrics,
			waterLeftMat, null, splashLeftAnim, fadeOutAnim);
		final StaticSprite splashLeftElm2 = new StaticSprite(logoElm,
				waterLeftMetrics,
			waterLeftMat, null, splashLeftAnim, fadeOutAnim);
		final StaticSprite splashLeftElm3 = new StaticSprite(logoElm,
				waterLeftMetrics,
			waterLeftMat, null, splashLeftAnim, fadeOutAnim);

		// This order must match tAttachSchedule entry for entry. Adding an element without adding
		// its time shifts every later start.
		UIElement[] elements = {
				bg, evmerexLogo, musicElm,
				snifflesSound, snifflesElm, snifflesNameElm, snifflesDescElm,
				finSound, finElm, finNameElm, finDescElm,
				togetherElm, logoElm, boatSoundElm, splashSoundElm, crashSoundElm,
				  splashRightElm1, splashRightElm2, splashRightElm3,
				  splashLeftElm1, splashLeftElm2, splashLeftElm3
				};
		// Worked values: music and meow at 1.8, sniffles name 1.9 and description 2.0, fin at 4.8,
		// 4.9 and 5.0, joint card 7.8, ship and boat sound 9.3, splash sound 9.55, crash 10.5, and
		// splashes on each side at 9.55, 9.8 and 10.05.
		float[] tAttachSchedule = new float[]{0.0f, // bg
			0.0f, // evmerex
			tSnifflesStartTime, // music
			tSnifflesStartTime, // sniffles sound
			tSnifflesStartTime, // sniffles.png
			tSnifflesStartTime + 0.1f,
			tSnifflesStartTime + 0.2f,
			tFinStartTime,
			tFinStartTime,
			tFinStartTime + 0.1f,
			tFinStartTime + 0.2f,
			tTogetherStartTime,
			tWaterStartTime,
			tWaterStartTime,
			tWaterStartTime + ((tWaterAnimTime / 3) * 1),
			tWaterStartTime + 1.2f,
			tWaterStartTime + ((tWaterAnimTime / 3) * 1),
			tWaterStartTime + ((tWaterAnimTime / 3) * 2),
			tWaterStartTime + ((tWaterAnimTime / 3) * 3),
			tWaterStartTime + ((tWaterAnimTime / 3) * 1),
			tWaterStartTime + ((tWaterAnimTime / 3) * 2),
			tWaterStartTime + ((tWaterAnimTime / 3) * 3)
		};
		final SequencedGroup sequenceGroup = new SequencedGroup(viewport, elements, tAttachSchedule);
		// bg was built with a null parent, so it can only be attached now that the group exists.
		// Every other visual hangs beneath bg or logoElm.
		bg.setViewport(sequenceGroup);

		return sequenceGroup;
	}
}
