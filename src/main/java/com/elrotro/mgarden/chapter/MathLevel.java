/*
 * Builds the scrolling math lesson map on top of the base lesson screen. It adds seven background
 * strips, two looping skeleton animations and one numbered course card per entry in buttonPoints.
 * The constructor requests the math asset bundle, and buildUi later reads the math atlas from it.
 * Card positions come from map coordinates measured downward from the top, which are scaled and
 * then flipped against the screen height. A reminder animation points at the card for the current
 * play index, and the back button unloads the bundle before disposing the screen.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;

public class MathLevel extends LessonScreen {
	static Vector2[] startPoints = new Vector2[]{new Vector2(154, 144), new Vector2(264, 151),
			new Vector2(163, 232), new Vector2(270, 246),
			new Vector2(207, 297),
			new Vector2(161, 427), new Vector2(216, 465),
			new Vector2(141, 602)};

	/**
	 * Thirty-six map points, one per course card; buildUi scales each by 0.52 and measures y from
	 * the top, and index i becomes card number i + 1.
	 */
	static Vector2[] buttonPoints = new Vector2[]{new Vector2(605, 1458), new Vector2(624, 921),
			new Vector2(909, 750), new Vector2(1522, 746),
			new Vector2(2241, 726),
			new Vector2(2262, 974), new Vector2(2929, 942),
			new Vector2(3535, 899), new Vector2(4315, 966),
			new Vector2(4809, 1066),
			new Vector2(5337, 1169), new Vector2(5776, 1200),
			new Vector2(6477, 1153), new Vector2(6935, 1071),
			new Vector2(7325, 963),
			new Vector2(7783, 1004), new Vector2(8304, 1093),
			new Vector2(8833, 1160), new Vector2(9669, 1152),
			new Vector2(9883, 689),
			new Vector2(10901.924f, 755.7693f), new Vector2(11018, 1443),
			new Vector2(11592.309f, 1140.3846f), new Vector2(11615.385f, 659.6154f),
			new Vector2(12107.692f, 405.76926f),
			new Vector2(12446.154f, 971.1539f), new Vector2(12832.692f, 1096.1539f),
			new Vector2(13698.077f, 1038.4615f), new Vector2(14226.924f, 1005.7693f),
			new Vector2(14719.231f, 965.38464f),
			new Vector2(15265.385f, 944.2308f), new Vector2(15815.385f, 890.38464f),
			new Vector2(16476.924f, 884.6154f), new Vector2(17086.54f, 907.6923f),
			new Vector2(17580.77f, 986.5385f),
			new Vector2(18155.77f, 1007.6923f)};
	static Vector2[] cloudPoints = new Vector2[]{new Vector2(6222, 171),
			new Vector2(5667, 194),
			new Vector2(5980, 433),
			new Vector2(5694, 593),
			new Vector2(5844, 630)};

	public MathLevel() {
		super(ClassManager.ClassType.MA);

		// buildUi fetches math.atlas from this bundle, so it must be loaded before buildUi runs.
		assets.loadAssets(R.classes.math.class);
	}

	@Override
	public void buildUi() {
		super.buildUi();
		TextureAtlas atlas = (TextureAtlas) assets.get("classes/math/imgs/math.atlas");
		addCourseCards("classes/math/imgs/rgb888_bg1_1.png",
				"classes/math/imgs/rgb888_bg1_2.png",
				"classes/math/imgs/rgb888_bg1_3.png",
				"classes/math/imgs/rgb888_bg1_4.png",
				"classes/math/imgs/rgb888_bg1_5.png",
				"classes/math/imgs/rgb888_bg1_6.png",
				"classes/math/imgs/rgb888_bg1_7.png");
		SkeletonGroup car = new SkeletonGroup("classes/math/anims/qiche1.json");
		// Offsets are measured from the top edge, so they are subtracted from getHeight() to get
		// the upward-growing y that scene2d uses.
		car.setPosition(652.16003f, getHeight() - 725);
		car.playAnimation("idle", true);
		contentGroup.addActor(car);

		SkeletonGroup plane = new SkeletonGroup("classes/math/anims/pao.json");
		plane.setPosition(4732.16f, getHeight() - 313);
		plane.playAnimation("pao", true);
		contentGroup.addActor(plane);

		for (int i = 0; i < buttonPoints.length; i++) {
			SkeletonGroup button = new SkeletonGroup("classes/math/anims/anniu.json");
			CourseCard courseCard = new CourseCard(button, i + 1, "MA", "classes/math/imgs/math.atlas", -50, 0, 1);
			// button coordinates are scaled down to the map size
			courseCard.setPosition(buttonPoints[i].x * 0.52f, getHeight() - buttonPoints[i].y * 0.52f);
			courseCard.setName(buildActorName(i + 1));
			courseCard.setUserData(subject);
			cards.add(courseCard);
			contentGroup.addActor(courseCard);
		}
		// getCurrentPlay(subject) is used directly as an index into cards, so play 0 marks card 1;
		// it must be a valid index into that list.
		showRemind("classes/enlish/anims/hu.json", cards.get(GameSettings.getInstance().getCurrentPlay(subject)));
		addBackButton(atlas, new Runnable() {
			@Override
			public void run() {
				// Runs when the back button fires; the bundle is unloaded before the screen is
				// disposed.
				assets.unloadAssets(R.classes.math.class);
				dispose();
			}
		});
		initOverlay();
	}

}
