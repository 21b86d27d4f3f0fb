/*
 * Builds a user badge: an avatar on a head background, a nine-patch frame and a name label. The
 * panel widens to fit the name but never shrinks below the frame's original width. When added to a
 * stage with autoPosition on, it places itself from the BaseStage insets, or at a fixed offset on
 * other stages, and refreshes the name from UserInfo. The avatar image loads from the user's
 * head-thumb URL, with a default atlas region as placeholder.
 */
package com.elrotro.mgarden.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.by.video.NetImageView;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class UserInfoPanel extends Group {

	protected NativeFont font;
	private TextureImage frame;
	private NativeLabel nameLabel;
	private TextureAtlas atlas;
	private TextureImage headBg;
	private NetImageView avatar;
	/**
	 * True by default; the boolean constructor sets it after this() has run, so only setStage
	 * reads it.
	 */
	private boolean autoPosition = true;
	/**
	 * Width of the frame before any resizing; serves as the panel's minimum width.
	 */
	private float bgWidth;

	public UserInfoPanel() {
		font = new NativeFont();
		font.setColor(Color.WHITE);
		font.setSize(20);
		//背景
		atlas = (TextureAtlas) AssetLoader.getInstance().load("main/imgs2/main.atlas");
		// Borders are left 100, right 20, top 10, bottom 10; only the middle of the frame
		// stretches when the width changes.
		NinePatch bgNinePatch = new NinePatch(atlas.findRegion("head_blank"), 100, 20, 10, 10);
		TextureImage bg = new TextureImage(new NinePatchDrawable(bgNinePatch));
		//头像背景
		headBg = new TextureImage(atlas.findRegion("head_bg"));
		addActor(headBg);
		//头像
		TextureAtlas avatarAtlas = (TextureAtlas) AssetLoader.getInstance().load("main/imgs2/avatar.atlas");
		avatar = new NetImageView(new TextureRegionDrawable(avatarAtlas.findRegion("head_maimai")), headBg.getWidth(), headBg.getHeight());
		addActor(avatar);
		avatar.setSize(headBg.getWidth(), headBg.getHeight());
		// The frame is added after headBg and avatar, so it draws on top of them.
		addActor(bg);
		bgWidth = bg.getWidth();
		frame = bg;
		setSize(frame.getWidth(), frame.getHeight());
		// The head background sits 7 px from the left and is vertically centered; the avatar is
		// centered on it.
		headBg.setPosition(7, (getHeight() - headBg.getHeight()) / 2);
		avatar.setPosition(headBg.getX() + headBg.getWidth() / 2, headBg.getY() + headBg.getHeight() / 2, Align.center);

		nameLabel = new NativeLabel("小树宝宝", font);
		// The name starts 10 px right of the avatar and is vertically centered, raised by 3 px.
		nameLabel.setPosition(avatar.getX() + avatar.getWidth() + 10, (getHeight() - nameLabel.getHeight()) / 2 + 3);
		addActor(nameLabel);

		// E.g. label x 90 and width 150 gives 260; with bgWidth 200 the panel and frame become 260
		// wide.
		float newWidth = Math.max(nameLabel.getWidth() + nameLabel.getX() + 20, bgWidth);
		setWidth(newWidth);
		frame.setWidth(getWidth());

		// A radius of half the avatar's width rounds its corners.
		avatar.setCornerRadius((int)(avatar.getWidth() / 2));
		avatar.setUrl(UserInfo.get().getHeadThumb());
	}



	public UserInfoPanel(boolean autoPosition){
		this();
		this.autoPosition = autoPosition;
	}

	public void refreshName() {
		// Without a user or alias the placeholder name is restored but the width is left as it
		// was.
		if (UserInfo.get() != null && UserInfo.get().getAlias() != null) {
			nameLabel.setText(UserInfo.get().getAlias());
			float newWidth = Math.max(nameLabel.getWidth() + nameLabel.getX() + 20, bgWidth);
			setWidth(newWidth);
			frame.setWidth(getWidth());
		} else {
			nameLabel.setText("小树宝宝");
		}
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null && autoPosition) {
			if (stage instanceof BaseStage) {
				BaseStage s = (BaseStage) stage;
				// Puts the panel's top-left corner at (leftInset + 18, bottomInset - 18).
				setPosition(s.getLeftInset() + 18, s.getBottomInset() - 18, Align.topLeft);
			} else {
				// On other stages x equals the panel's own width and the top edge sits 50 px below
				// the stage top.
				setPosition(getWidth(), stage.getHeight() - getHeight() - 50);
			}
			// Runs on every addition to a stage while autoPosition is on, so the shown name
			// follows UserInfo.
			refreshName();
		}
	}

	public void refreshAvatar() {
		// Reloads the avatar from the current head-thumb URL.
		avatar.setUrl(UserInfo.get().getHeadThumb());
	}
}
