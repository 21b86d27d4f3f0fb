/*
 * A full-screen yes/no save prompt. A stretched background sits behind a content group that holds
 * the dialog art and its two buttons. When the dialog is added to a stage, setStage fades the
 * background in and drops the content from above the top edge to the centre. Either button calls
 * dismiss, which reverses that animation and then runs the matching callback.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

public class SaveDialog extends Group {

	private TextureImage background;
	private TextureAtlas atlas;
	private Group content;

	public SaveDialog(BaseStage scene, final Runnable onYes, final Runnable onNo) {
		setSize(scene.getWidth(), scene.getHeight());

		// A 3x3 pixmap with one-pixel borders makes a nine-patch that can stretch over the whole
		// screen.
		Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
		pixmap.setColor(new Color(144));
		pixmap.fill();

		NinePatch ninePatch = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
		// The texture keeps its own copy of the pixels, so the pixmap can be disposed once the
		// texture exists.
		pixmap.dispose();
		background = new TextureImage(new NinePatchDrawable(ninePatch));
		background.setSize(getWidth(), getHeight());
		addActor(background);

		atlas = (TextureAtlas) AssetLoader.getInstance().get("classes/pz/imgs/pz.atlas");
		content = new Group();

		TextureImage dialog = new TextureImage(atlas, "save_content");
		content.addActor(dialog);
		content.setSize(dialog.getWidth(), dialog.getHeight());

		TintOnTouchImage no = new TintOnTouchImage(atlas, "save_no");
		TintOnTouchImage yes = new TintOnTouchImage(atlas, "save_yes");

		// If both buttons are the same width w, "no" spans centre−1.3w to centre−0.3w and "yes"
		// spans centre+0.3w to centre+1.3w, leaving a 0.6w gap centred on the dialog.
		no.setPosition(dialog.getWidth() / 2 - no.getWidth() * 1.3f, 90);
		yes.setPosition(dialog.getWidth() / 2 + yes.getWidth() * 0.3f, 90);

		content.addActor(no);
		content.addActor(yes);
		addActor(content);

		// This centred position is overwritten by setStage, which starts the content off-screen.
		content.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

		yes.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				dismiss(onYes);
			}
		});

		no.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				dismiss(onNo);
			}
		});
	}

	private void dismiss(Runnable action) {
		// Touch is turned off first, so a second tap during the 0.3s slide cannot run another
		// callback.
		setTouchable(Touchable.disabled);
		if (background != null)
			background.addAction(Actions.fadeOut(.3f));
		if (content != null) {
			if (action != null) {
				// The callback runs only after the slide ends, and then the content group is
				// removed. The SaveDialog group itself stays on its parent.
				content.addAction(Actions.sequence(Actions.moveTo(content.getX(),
						getHeight() + content.getHeight(), .3f, Interpolation.circleOut),
						Actions.run(action), Actions.removeActor()));
			} else {
				content.addAction(Actions.sequence(Actions.moveTo(content.getX(),
						getHeight() + content.getHeight(), .3f, Interpolation.circleOut),
						Actions.removeActor()));
			}
		}
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage == null) {
			// The background is disposed when the dialog leaves its stage.
			if (background != null) background.dispose();
		} else {
			if (background != null) {
				background.getColor().a = 0;
				background.addAction(Actions.fadeIn(.3f));
			}

			if (content != null) {
				// The content starts one content-height above the top edge and eases down to the
				// centre in 0.3s.
				content.setPosition(content.getX(), getHeight() + content.getHeight());
				content.addAction(Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center,
						.3f, Interpolation.circleIn));
			}
		}
	}
}
