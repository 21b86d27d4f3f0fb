/*
 * A fixed-size gallery tile that shows a remote image, caching it on disk under an MD5 hash of its
 * URI and downloading it through a temporary file when no cached copy exists. loadImage records
 * the chosen cache file in currentFile, and loadTexture decodes that file into a Pixmap on
 * ClassCache.executor, then builds the Texture in a runnable passed to NetAction.postRunnable.
 * Because decodes can finish late, the posted step drops any result whose file no longer matches
 * currentFile. Clicking the tile opens a zoom preview of its current drawable.
 */
package com.elrotro.mgarden.gallery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import okhttp3.Call;

public class GalleryCell extends Group implements Disposable {

   TextureImage image;

   /**
    * Written by loadImage and dispose and read inside the posted runnable, so volatile keeps the
    * latest value visible across threads.
    */
   private volatile File currentFile;

   ClickListener clickListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         if (getStage() != null) {
            // The local origin (0,0) is the cell's bottom-left corner, so after conversion it
            // gives the cell's position on the stage.
            Vector2 center = new Vector2(0, 0);
            localToStageCoordinates(center);
            GalleryZoomPreview preview = new GalleryZoomPreview(center, getWidth(), getHeight());
            getStage().addActor(preview);
            // This is null if no image has loaded yet.
            preview.setPreviewDrawable(image.getDrawable());
         }
      }
   };

   public GalleryCell() {
      setSize(360.0f, 270.0f);
      TextureImage bg = new TextureImage("classes/gallery/imgs/bai_ban.png");
      addActor(bg);
      bg.setSize(getWidth(), getHeight());
      image = new TextureImage();
      // The picture area is 90% by 80% of the 360x270 cell, which is 324x216, centred at offset
      // (18, 27).
      image.setSize(getWidth() * 0.9f, getHeight() * 0.8f);
      image.setPosition((getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2);
      addActor(image);
      addListener(clickListener);
   }

   public void loadImage(String uri) {
      // The previous texture is released before the new load starts, so switching URIs neither
      // leaks it nor leaves the old picture showing.
      if (image != null && image.getDrawable() != null) {
         Drawable drawable = image.getDrawable();
         if (drawable instanceof TextureRegionDrawable) {
            ((TextureRegionDrawable) drawable).getRegion().getTexture().dispose();
         }
         image.setDrawable(null);
      }
      final File cacheFile = new File(Platform.get().getAppManager().getAbsPath()
              + "gallery" + File.separator + Md5Utils.md5Hex(uri));
      currentFile = cacheFile;
      if (cacheFile.exists()) {
          loadTexture(cacheFile);
      } else {
         // The download is written to a temp subfolder under the same name and only renamed into
         // place on success, so cacheFile.exists() never sees a partial download.
         NetAction.downloadRange(uri, //资源地址
                 new File(cacheFile.getParentFile().getAbsolutePath() +
                         File.separator + "temp" + File.separator + cacheFile.getName()),//临时文件地址
                 new NetAction.DownloadingListener() {
                    @Override
                    public void success(Call handle, File succeededFile) {
                       // If the folder can't be created or the rename fails, nothing is shown.
                       if (cacheFile.getParentFile().exists() || cacheFile.getParentFile().mkdirs()) {
                          if (succeededFile.renameTo(cacheFile))
                             loadTexture(cacheFile);
                       }
                    }
                 }, null);
      }
   }

   protected void loadTexture(final File file) {
      ClassCache.executor.execute(new Runnable() {
         @Override
         public void run() {
            try {
               Pixmap pixmap = new Pixmap(Gdx.files.absolute(file.getAbsolutePath()));
               NetAction.postRunnable(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        // A newer loadImage call, or dispose, has replaced currentFile, so this
                        // decode is stale.
                        if (!file.equals(currentFile)) {
                           pixmap.dispose();
                           return;
                        }
                        // Releases any texture set since the stale check in loadImage.
                        disposeImageTexture();
                        image.setVisible(true);
                        final Texture texture = new Texture(pixmap);
                        // Texture(Pixmap) copies the pixels into the texture, so the pixmap is no
                        // longer needed.
                        pixmap.dispose();
                        image.setDrawable(new TextureRegionDrawable(
                                new TextureRegion(texture)));
                        image.setSize(getWidth() * 0.9f, getHeight() * 0.8f);
                        image.setPosition((getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2);
                     } catch (Exception ignore) {
                        // A file that fails to become a texture is deleted so the next loadImage
                        // downloads it again.
                        try {
                           if (file != null)
                              file.delete();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }
               });
            } catch (Exception ignore) {
               // Decoding failed, which usually means a corrupt cache file, so it is removed to
               // force a fresh download.
               try {
                  if (file != null)
                     file.delete();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      });
   }

   @Override
   public void dispose() {
      // With currentFile null, every pending load fails the equals check and frees its pixmap.
      currentFile = null;
      disposeImageTexture();
   }

   private void disposeImageTexture() {
      if (image != null && image.getDrawable() instanceof TextureRegionDrawable) {
         ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture().dispose();
         image.setDrawable(null);
      }
   }
}
