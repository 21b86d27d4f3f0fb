/*
 * Shows the user's collected drawings, fetched from the server, in a grid of six cells split into
 * pages, with left and right arrows to turn pages and a button that opens the painting-select
 * screen. The constructor loads the assets and button sound, and dispose() unloads them. onEnter()
 * builds every actor. The first enableAllTouch() call posts the request, and its callback stores
 * the response and fills the first page. The arrows share one listener that moves pageIndex and
 * refills the same six cells from the stored response, so response, pageIndex and cells are the
 * state every step depends on.
 */
package com.elrotro.mgarden.gallery;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.classes.item2.PaintingSelectScreen;
import com.elrotro.mgarden.data.GalleryBean;
import com.elrotro.mgarden.data.GalleryResponseBean;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.SoundManager;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryScreen extends BaseStage {

   /**
    * The six reusable cells, in creation order. The cell at index i always shows the item at
    * pageIndex * 6 + i.
    */
   private Array<GalleryCell> cells = new Array<GalleryCell>(6);
   private GalleryResponseBean response;
   private TextureImage leftArrow;
   private TextureImage rightArrow;


   private int pageIndex = 0;

   public GalleryScreen() {
      AssetLoader.getInstance().loadGroup(R.classes.gallery.class);
      AssetLoader.getInstance().loadAsset("classes/common/imgs/ic_close.png");

      //初始化声音管理器
      soundManager = new SoundManager();
      // The sound is registered under its own path as the key, so playSound() is called with that
      // same path.
      soundManager.addSound("music/voice/sfx_button_in.mp3","music/voice/sfx_button_in.mp3");
   }

   @Override
   public void dispose() {
      super.dispose();
      // Releases the asset group and close icon that the constructor loaded.
      AssetLoader.getInstance().unloadGroup(R.classes.gallery.class);
      AssetLoader.getInstance().unloadAsset("classes/common/imgs/ic_close.png");
   }

   @Override
   public void onEnter() {
      TextureImage bg = new TextureImage("classes/gallery/imgs/bg.png");
      addActor(bg);

      // Lays out two rows of three. x = 140 + (i % 3) * 390 gives 140, 530 or 920. Cells 0–2 go in
      // the upper row (y = 390) and cells 3–5 in the lower row (y = 100), so cell 4 lands at (530,
      // 100).
      for (int i = 0; i < 6; i++) {
         GalleryCell cell = new GalleryCell();
         cell.setPosition(140 + i % 3 * 390, 100 + (i / 3 == 0 ? 1 : 0) * 290);
         addActor(cell);
         cells.add(cell);
      }

      leftArrow = new TextureImage("classes/gallery/imgs/left.png");
      leftArrow.setPosition(30 + getLeftInset(), (getHeight() - leftArrow.getHeight()) / 2);
      leftArrow.setName("l");
      addActor(leftArrow);

      rightArrow = new TextureImage("classes/gallery/imgs/right.png");
      rightArrow.setPosition(getAvailableWidth() - rightArrow.getWidth() - 30, (getHeight() - leftArrow.getHeight()) / 2);
      rightArrow.setName("r");
      addActor(rightArrow);

      leftArrow.addListener(pageClickListener);
      rightArrow.addListener(pageClickListener);


      // Both arrows stay hidden until the server response arrives, because the page listener reads
      // response.
      rightArrow.setVisible(false);
      leftArrow.setVisible(false);
      TextureImage textBg = new TextureImage("classes/gallery/imgs/ju_1.png");
      textBg.setPosition((getWidth() - textBg.getWidth()) / 2, getHeight() - textBg.getHeight() - 20);
      addActor(textBg);

      TextureImage paintBtn = new TextureImage("classes/gallery/imgs/zuo_jian.png");
      paintBtn.setPosition(212, getHeight() - textBg.getHeight() - 30);
      addActor(paintBtn);
      paintBtn.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            soundManager.playSound("music/voice/sfx_button_in.mp3");
            PaintingSelectScreen paintingScreen = new PaintingSelectScreen(debugEnabled);
            // The new screen is pushed onto the shared resources before the fade, and this screen
            // is disposed only once the transition has finished.
            LoginGame.getInstance().sharedResources.push(paintingScreen);
            Transitions.fadeTransition(GalleryScreen.this, LoginGame.getInstance().sharedResources, new Runnable() {
               @Override
               public void run() {
                   dispose();
               }
            });
         }
      });
   }


   /**
    * One listener serves both arrows. An actor named "r" pages forward, and any other name pages
    * back.
    */
   ClickListener pageClickListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         soundManager.playSound("music/voice/sfx_button_in.mp3");
         //翻页
         if (event.getListenerActor().getName().equalsIgnoreCase("r")) {
            //最后一页
            if (pageIndex + 1 == (response.getDrawList().size() / 6) + (response.getDrawList().size() % 6 == 0 ? 0 : 1))
               return;
            // The check above stops at the last page. The page count is ceil(size / 6): with 13
            // drawings that is 2 + 1 = 3 pages, so pageIndex can never pass 2.
            ++pageIndex;
            leftArrow.setVisible(pageIndex != 0);
            rightArrow.setVisible(pageIndex + 1 < (response.getDrawList().size() / 6) + (response.getDrawList().size() % 6 == 0 ? 0 : 1));
            // This takes the slice for the current page. For 13 drawings on page 2 it is
            // subList(12, 13), so one cell is filled and five are hidden.
            List<GalleryBean> showBeans = response.getDrawList().subList(pageIndex * 6, Math.min((pageIndex + 1) * 6, response.getDrawList().size()));
            for (int i = 0; i < cells.size; i++) {
               if (showBeans.size() > i) {
                  // Each cell is disposed before its new image loads, so every visible cell is
                  // reloaded even if its item is unchanged.
                  cells.get(i).dispose();
                  cells.get(i).setVisible(true);
                  // fadeOut(0) sets alpha to zero at once, so the new image fades in from
                  // transparent over 0.3 s.
                  cells.get(i).addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f)));
                  cells.get(i).loadImage(showBeans.get(i).getImgUrl());
               } else {
                  cells.get(i).dispose();
                  cells.get(i).addAction(Actions.fadeOut(0.3f));
                  cells.get(i).setVisible(false);
               }
            }
         }else {
            // On the first page, the back arrow does nothing.
            if (pageIndex == 0) return;
            --pageIndex;
            leftArrow.setVisible(pageIndex != 0);
            rightArrow.setVisible(pageIndex + 1 < (response.getDrawList().size() / 6) + (response.getDrawList().size() % 6 == 0 ? 0 : 1));
            List<GalleryBean> showBeans = response.getDrawList().subList(pageIndex * 6, Math.min((pageIndex + 1) * 6, response.getDrawList().size()));
            for (int i = 0; i < cells.size; i++) {
               if (showBeans.size() > i) {
                  cells.get(i).setVisible(true);
                  cells.get(i).dispose();
                  cells.get(i).addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.3f)));
                  cells.get(i).loadImage(showBeans.get(i).getImgUrl());
               } else {
                  cells.get(i).dispose();
                  cells.get(i).addAction(Actions.fadeOut(0.3f));
                  cells.get(i).setVisible(false);
               }
            }
         }
      }
   };

   @Override
   public void enableAllTouch() {
      super.enableAllTouch();
      // The flag makes sure the list is requested only on the first enable, not every time touch
      // is re-enabled.
      if (needsLoad) {
         needsLoad = false;
         Map<String, String> params = new HashMap<String, String>();

         params.put("uid", UserInfo.get().getUid());
         params.put("token", UserInfo.get().getToken());

         // The request carries the current user's uid and token. The result is cast to
         // GalleryResponseBean in success().
         NetAction.doPost("myt_das/gradePaintAction_collectDrawList.do", params, new NetAction.Callback() {
            @Override
            public void success(NetResult bean) {
               handleResponse((GalleryResponseBean) bean);
            }

            public void handleResponse(GalleryResponseBean data) {
               response = data;
               // This uses the same ceil(size / 6) page count as the listener. With 6 drawings
               // there is exactly 1 page, so the right arrow stays hidden.
               if (pageIndex + 1 < (response.getDrawList().size() / 6) + (response.getDrawList().size() % 6 == 0 ? 0 : 1)) {
                  rightArrow.setVisible(true);
               }else {
                  rightArrow.setVisible(false);
               }
               if (pageIndex > 0){
                  leftArrow.setVisible(true);
               }else {
                  leftArrow.setVisible(false);
               }
               // On the first load pageIndex is 0, so this is items 0 to min(6, size). An empty
               // list gives subList(0, 0), which hides all cells and shows no arrows.
               List<GalleryBean> showBeans = response.getDrawList().subList(pageIndex * 6, Math.min((pageIndex + 1) * 6, response.getDrawList().size()));
               for (int i = 0; i < cells.size; i++) {
                  if (showBeans.size() > i) {
                     cells.get(i).setVisible(true);
                     cells.get(i).loadImage(showBeans.get(i).getImgUrl());
                  } else {
                     cells.get(i).setVisible(false);
                  }
               }

            }
         });
      }
   }

   boolean needsLoad = true;

}
