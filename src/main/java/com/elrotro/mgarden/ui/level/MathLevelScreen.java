/*
 * A math class menu page. It loads the sz resource group when constructed and unloads it in
 * dispose. onEnter builds the page: a side menu background, six animated entry buttons at fixed
 * positions numbered 1 to 6, a back button, and the top bar.
 */
package com.elrotro.mgarden.ui.level;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.book.view.ClassEntryButton;
import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.DrawingConnectButton;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;

public class MathLevelScreen extends ClassPage {
	
	/**
	 * Button anchors measured from the top of the page; onEnter flips the y values with
	 * getHeight().
	 */
	static final Vector2[] POSITIONS = {
		new Vector2(133, 461),
		new Vector2(443, 258),
		new Vector2(831, 326),
		new Vector2(592, 627),
		new Vector2(998, 697),
		new Vector2(1208, 408)
	};

	private DrawingConnectButton hud;
	
	public MathLevelScreen() {
		// The assets are queued here so that onEnter can read the math atlas through assets.get.
		super(ClassCache.ClassType.NM);
		assets.load(R.classes.sz.class);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		buildSideMenu("classes/sz/imgs/rgb565_bj.png");
		for(int i=0; i<POSITIONS.length; i++){
			SkeletonGroup anim = new SkeletonGroup("classes/sz/anims/anniu.json");
			final ClassEntryButton btn = new ClassEntryButton(anim, i + 1, "MA", 
					"classes/sz/imgs/math.atlas", -45, 0, 1);
			// For example, with a page height of 720 the first button lands at (133, 720−461 =
			// 259).
			btn.setPosition(POSITIONS[i].x, getHeight() - POSITIONS[i].y);
			btn.setName(currentActorName(i+1));
			childItems.add(btn);
			contentGroup.addActor(btn);
		}
		// When the content is scaled below 0.8, the scroll pane is shifted right by the left
		// inset.
		if(getContentScale()<0.8f) {
			scrollPane.setX(getLeftInset());
		}
		addBackButton((TextureAtlas) assets.get("classes/sz/imgs/math.atlas"), new Runnable() {
			@Override
			public void run() {
				// The back button disposes this page, which also unloads the assets loaded in the
				// constructor.
				dispose();
			}
		});
		setupTopBar();
	}

	@Override
	public void enableAllTouch() {
		super.enableAllTouch();
	}

	@Override
	public void dispose() {
		super.dispose();
		assets.unload(R.classes.sz.class);
	}
}
