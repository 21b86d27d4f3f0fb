/*
 * Builds the scrolling sinology lesson map in the same steps as the math map. It builds the base
 * screen, adds seven background strips, then one numbered course card per buttonPoints entry, a
 * reminder on the current card and a back button that unloads the sinology bundle. Unlike the math
 * map, it adds no extra animations and uses the button coordinates unscaled, only flipping y
 * against the screen height. The atlas is stored in the inherited atlas field rather than in a
 * local.
 */
package com.elrotro.mgarden.chapter;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.anim.SkeletonGroup;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.GameSettings;

public class SinologyLevel extends LessonScreen {
	/**
	 * Thirty-six map points in pixels from the top-left; point i becomes card number i + 1, placed
	 * with x unchanged and y = getHeight() - y.
	 */
	private Vector2[] buttonPoints = new Vector2[]{new Vector2(318, 492), new Vector2(542, 463),
			new Vector2(757, 382), new Vector2(1047, 406), new Vector2(1318, 466), new Vector2(1593, 450),
			new Vector2(1835, 435), new Vector2(2075, 471), new Vector2(2373, 551), new Vector2(2574, 582),
			new Vector2(2785, 579), new Vector2(3129, 447), new Vector2(3420, 460), new Vector2(3695, 575),
			new Vector2(3978, 569), new Vector2(4163, 532), new Vector2(4401, 474), new Vector2(4608, 431),
			new Vector2(4776, 426), new Vector2(4966, 452), new Vector2(5173, 454), new Vector2(5448, 416),
			new Vector2(5729, 376), new Vector2(5941, 457), new Vector2(6164, 482), new Vector2(6563, 539),
			new Vector2(6812, 481), new Vector2(7084, 474), new Vector2(7348, 354), new Vector2(7679, 417),
			new Vector2(7972, 452), new Vector2(8224, 436), new Vector2(8457, 430), new Vector2(8713, 462),
			new Vector2(8953, 536), new Vector2(9215, 576)};
	private Vector2[] cloudPoints = new Vector2[]{new Vector2(1717, 62), new Vector2(1549, 99), new Vector2(1080, 295),
			new Vector2(1158, 343), new Vector2(2783, 468), new Vector2(2209, 722), new Vector2(2146, 741)};
	private Vector2[] lanternPoints = new Vector2[]{new Vector2(1015, 317), new Vector2(979, 410), new Vector2(1393, 373),
			new Vector2(1497, 366), new Vector2(1691, 359), new Vector2(1780, 443), new Vector2(2037, 365),
			new Vector2(2044, 469), new Vector2(2278, 431), new Vector2(2264, 528), new Vector2(2521, 477),
			new Vector2(2614, 482), new Vector2(2894, 489), new Vector2(2925, 584)};
	private Vector2[] flowerPoints = new Vector2[]{new Vector2(399, 631), new Vector2(439, 644), new Vector2(435, 668),
			new Vector2(464, 621), new Vector2(502, 639), new Vector2(539, 663), new Vector2(536, 618),
			new Vector2(568, 646), new Vector2(608, 621), new Vector2(613, 660), new Vector2(582, 693),
			new Vector2(623, 712), new Vector2(649, 672), new Vector2(703, 662), new Vector2(680, 697),
			new Vector2(725, 703), new Vector2(780, 666), new Vector2(782, 703)};
	private Vector2[] rockPoints = new Vector2[]{new Vector2(9, 187), new Vector2(354, 110),
			new Vector2(609, 65),
			new Vector2(503, 185), new Vector2(859, 55), new Vector2(961, 119), new Vector2(1074, 88),
			new Vector2(9, 623), new Vector2(152, 489), new Vector2(419, 579), new Vector2(469, 559),
			new Vector2(830, 632)};

	private Vector2[] bushPoints = new Vector2[]{new Vector2(233, 300), new Vector2(281, 329),
			new Vector2(286, 280),
			new Vector2(330, 293), new Vector2(382, 308)};

	public SinologyLevel() {
		super(ClassManager.ClassType.RZ);

		// buildUi reads sinology.atlas from this bundle, so it must be loaded before buildUi.
		assets.loadAssets(R.classes.sinology.class);
	}

	@Override
	protected void addCourseCards(String... paths) {
		super.addCourseCards(paths);
	}

	@Override
	public void buildUi() {
		super.buildUi();
		// Assigned to the inherited field, so the atlas stays reachable after buildUi returns,
		// including by addBackButton.
		atlas = (TextureAtlas) assets.get("classes/sinology/imgs/sinology.atlas");

		addCourseCards("classes/sinology/imgs/rgb888_bg1_1.png",
				"classes/sinology/imgs/rgb888_bg1_2.png",
				"classes/sinology/imgs/rgb888_bg1_3.png",
				"classes/sinology/imgs/rgb888_bg1_4.png",
				"classes/sinology/imgs/rgb888_bg1_5.png",
				"classes/sinology/imgs/rgb888_bg1_6.png",
				"classes/sinology/imgs/rgb888_bg1_7.png");


		for (int i = 0; i < buttonPoints.length; i++) {
			SkeletonGroup button = new SkeletonGroup("classes/sinology/anims/anniu.json");

			CourseCard courseCard = new CourseCard(button, i + 1, "RZ", "classes/sinology/imgs/sinology.atlas",
					-40, 0, 1);
			// Example: the first point (318, 492) lands at x = 318 and y = getHeight() - 492.
			courseCard.setPosition(buttonPoints[i].x, getHeight() - buttonPoints[i].y);
			courseCard.setName(buildActorName(i + 1));
			courseCard.setUserData(subject);
			cards.add(courseCard);
			contentGroup.addActor(courseCard);

		}

		// As in the math map, the current play index picks the card directly, so play 0 marks card
		// 1; the reminder animation is loaded from the enlish folder.
		showRemind("classes/enlish/anims/hu.json", cards.get(GameSettings.getInstance().getCurrentPlay(subject)));
		addBackButton(atlas, new Runnable() {
			@Override
			public void run() {
				// Runs when the back button is pressed: the bundle is unloaded, then the screen is
				// disposed.
				assets.unloadAssets(R.classes.sinology.class);
				dispose();
			}
		});
		initOverlay();
	}

}
