/*
 * Provides a full-stage overlay that zooms a framed image out of a given rectangle to the middle
 * of the stage and shrinks it back on close. The constructor keeps the origin rectangle and
 * prepares a translucent black backdrop. Children are built in setStage() once the stage size is
 * known. Tapping the backdrop or the close button runs close(), which reverses the zoom and
 * removes the overlay after 0.3 s. setPreviewDrawable() uses content, so it only works after the
 * overlay has been added to a stage.
 */
package com.elrotro.mgarden.gallery;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;

public class GalleryZoomPreview extends Group {

   private Group content;
   private TintOnTouchImage closeButton;
   private Drawable background;
   private Vector2 origin;
   private float originWidth, originHeight;
   private TextureImage image;

   public GalleryZoomPreview(Vector2 origin, float originWidth, float originHeight) {
      this.origin = origin;
      this.originWidth = originWidth;
      this.originHeight = originHeight;
      image = new TextureImage();
      // A 3×3 pixmap filled with 60% black is stretched as a nine-patch to fill the overlay. The
      // Texture keeps its own copy of the pixels, so the Pixmap can be freed right away.
      Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
      pixmap.setColor(new Color(0, 0, 0, 0.6f));
      pixmap.fill();
      background = new NinePatchDrawable(new NinePatch(new Texture(pixmap), 1, 1, 1, 1));
      pixmap.dispose();
   }

   @Override
   protected void setStage(Stage stage) {
      super.setStage(stage);
      // setStage() also runs with null when the overlay is removed, so children are built only
      // when it is added.
      if (stage != null) {
         setSize(stage.getWidth(), stage.getHeight());
         TextureImage localBg = new TextureImage(background);
         localBg.setSize(getWidth(), getHeight());
         addActor(localBg);
         localBg.clearListeners();
         localBg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               close();
            }
         });

         content = new Group();
         content.setHeight(getHeight() * .9f);
         // The frame's width follows from its height at a fixed ratio. On a 720-high stage the
         // height is 648 and the width is about 820.
         content.setWidth(content.getHeight() * 1.2656515f);
         TextureImage whiteBg = new TextureImage("classes/gallery/imgs/bai_ban.png");
         whiteBg.setSize(content.getWidth(), content.getHeight());
         content.addActor(whiteBg);
         image.setSize(content.getWidth() * 0.9f, content.getHeight() * 0.8f);
         image.setPosition((content.getWidth() - image.getWidth()) / 2, (content.getHeight() - image.getHeight()) / 2);
         content.addActor(image);
         content.setPosition(origin.x, origin.y);

         addActor(content);
         // The frame starts scaled to exactly originWidth × originHeight at the origin point, and
         // scaling works from the group's bottom-left corner. For example, originWidth 360 on an
         // 820-wide frame gives a scale of about 0.44.
         content.setScale(originWidth / content.getWidth(), originHeight / content.getHeight());

         closeButton = new TintOnTouchImage("classes/common/imgs/ic_close.png");
         // The button sits at the top-right corner of the centered, full-size frame, overhanging
         // it by 30% of its own size.
         closeButton.setPosition((getWidth() - content.getWidth()) / 2 + content.getWidth() - closeButton.getWidth() * 0.7f,
                 (getHeight() - content.getHeight()) / 2 + content.getHeight() - closeButton.getHeight() * 0.7f);
         closeButton.setVisible(false);
         addActor(closeButton);
         closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               close();
            }
         });

         content.addAction(Actions.parallel(Actions.moveTo((getWidth() - content.getWidth()) / 2, (getHeight() - content.getHeight()) / 2, 0.3f),
                 Actions.scaleTo(1, 1, 0.3f)));
         // The close button appears only after the 0.3 s zoom-in ends, so it never floats beside a
         // frame that is still moving.
         addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
               closeButton.setVisible(true);
            }
         })));
      }
   }

   private void close() {
      // The button is hidden first because it is placed for the full-size frame. The overlay is
      // removed only after the same 0.3 s the shrink takes.
      closeButton.setVisible(false);
      content.addAction(Actions.parallel(Actions.moveTo(origin.x, origin.y, 0.3f),
              Actions.scaleTo(originWidth / content.getWidth(), originHeight / content.getHeight(), 0.3f)));
      addAction(Actions.sequence(Actions.delay(0.3f), Actions.removeActor()));
   }

   public void setPreviewDrawable(Drawable drawable) {
      if (image != null) {
         image.setDrawable(drawable);
         // The image is resized and recentered to 90% × 80% of the frame after each drawable
         // change, as in setStage().
         image.setSize(content.getWidth() * 0.9f, content.getHeight() * 0.8f);
         image.setPosition((content.getWidth() - image.getWidth()) / 2, (content.getHeight() - image.getHeight()) / 2);
      }
   }
}
