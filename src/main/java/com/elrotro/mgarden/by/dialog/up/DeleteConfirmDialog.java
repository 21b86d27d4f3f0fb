/*
 * Shows a full-screen delete confirmation: a tinted backdrop covers the stage, and a centred panel
 * above it holds a title image, up to five character labels from the given list, and yes/no
 * buttons. Yes posts uid, token and id to a delete endpoint; a success reply runs dismiss with the
 * success callback, and no runs it with the cancel callback. dismiss cancels any pending request,
 * fades the backdrop and slides the panel off the top before the callback runs. setStage plays the
 * entry animation when the dialog is added and disposes the backdrop when it is removed.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.CustomResponse;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeleteConfirmDialog extends Group {

    /**
     * Full-size backdrop; it is faded in by setStage, faded out by dismiss and disposed on
     * removal.
     */
    private TextureImage background;
    private Group panel;
    /**
     * Holds the last delete call so dismiss can cancel it if it is still pending.
     */
    private Call request;

    public DeleteConfirmDialog(BaseStage stage, Runnable onDeleteSuccess, Runnable onCancel,
                               List<ChineseBean> datas, BitmapFont font, String id) {

        setSize(stage.getWidth(), stage.getHeight());
        // Builds a 3x3 texture of one colour and wraps it in a 1-pixel-border nine-patch, so it
        // stretches to any size without blurring.
        Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0x00000090));
        pixmap.fill();
        NinePatch ninePatch = new NinePatch(new Texture(pixmap), 1, 1, 1, 1);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);
        // The texture has already been built from the pixmap, so the pixmap is no longer needed
        // here.
        pixmap.dispose();
        //加背景图
        background = new TextureImage(ninePatchDrawable);
        background.setSize(getWidth(), getHeight());
        addActor(background);
        //加面板
        panel = new Group();

        TextureImage panelBg = new TextureImage("classes/pz/imgs/delete_content.png");
        panel.addActor(panelBg);
        panel.setSize(panelBg.getWidth(), panelBg.getHeight());

        //加按钮
        TintOnTouchImage cancelButton = new TintOnTouchImage("classes/pz/imgs/delete_no.png");
        TintOnTouchImage btnOK = new TintOnTouchImage("classes/pz/imgs/delete_yes.png");
        // Places the yes button left of the panel centre and the no button right of it, both 60 up
        // from the panel bottom. The two offsets use the other button's width, so they only mirror
        // each other when both images are the same width.
        btnOK.setPosition(panelBg.getWidth() / 2 - cancelButton.getWidth() * 1.3f, 60);
        cancelButton.setPosition(panelBg.getWidth() / 2 + btnOK.getWidth() * .3f, 60);
        panel.addActor(cancelButton);
        panel.addActor(btnOK);
        addActor(panel);
        // This centred position is the target that setStage later animates the panel towards.
        panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);


        //确定按钮
        btnOK.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uid", UserInfo
                        .get().getUid());
                params.put("token", UserInfo
                        .get().getToken());
                params.put("id", id);

                // Uses the test host when the shared URL prefix points at the test API, and the
                // cloud host otherwise.
                String url = NetAction.urlPrefix.contains("test.api.example") ?
                        "http://test.api.example:7777/das/deleteHandWriteCustom" : "https://cloud.api.example:7776/das/deleteHandWriteCustom";
                // The loading overlay is created on the clicked button, and the returned call is
                // kept so that dismiss can cancel it.
                request = NetAction.doPost(url, params, new NetAction
                        .Callback(UiUtils.createLoadingOverlay(event.

                        getListenerActor())) {

                    @Override
                    public void success(NetResult result) {
                        CustomResponse customResponse = (CustomResponse) result;
                        handleResponse(customResponse);
                    }

                    public void handleResponse(CustomResponse customResponse) {
                        // The response body is not inspected, so any reply that reaches success
                        // closes the dialog.
                        dismiss(onDeleteSuccess);
                    }

                    @Override
                    public void fail(NetResult result) {
                        // A null result shows no toast, and the dialog stays open.
                        if (result != null)
                            Toast2.show(DeleteConfirmDialog.this.getStage(), result
                                    .getDescription());
                    }
                });
            }
        });

        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dismiss(onCancel);
            }
        });

        //加标题
        final TextureImage title = new TextureImage("classes/pz/imgs/delete_title.png");
        panel.addActor(title);
        title.setPosition((panel.getWidth() - title.getWidth()) / 2, 230);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.BLACK);

        // Only indices 0 to 4 get a label. For example, i = 2 gives x = 2*68+179 = 315 and centre
        // y = 169, which then becomes 179.
        for (int i = 0; i < datas.size(); i++) {
            if (i < 5) {
                final Label label = new Label(datas.get(i).getChinese(), style);
                label.setPosition(i % 5 * 68 + 179, 169, Align.center);
                label.setY(label.getY() + 10);
                panel.addActor(label);
            }
        }
    }

    private void dismiss(Runnable onFinished) {
        if (request != null) {
            request.cancel();
        }
        // Blocks further clicks during the exit animation, so the request cannot be sent twice.
        setTouchable(Touchable.disabled);
        if (background != null) {
            background.addAction(Actions.fadeOut(.3f));
        }
        if (panel != null) {
            if (onFinished != null) {
                // The callback runs after the slide ends. removeActor then detaches only the
                // panel, and this group stays on the stage until something else removes it.
                panel.addAction(Actions.sequence(Actions.moveTo(panel.getX(), getHeight() + panel
                        .getHeight(), .3f, Interpolation.circleOut), Actions.run(onFinished),
                        Actions.removeActor()));
            } else
                panel.addAction(Actions.sequence(Actions.moveTo(panel.getX(), getHeight() + panel
                        .getHeight(), .3f, Interpolation.circleOut), Actions.removeActor()));
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);


        // A null stage means the dialog was removed, so the backdrop is disposed and no animation
        // starts.
        if (stage == null) {
            if (background != null)
                background.dispose();
            return;
        }
        if (background != null) {
            // Sets alpha to zero first so the fade-in starts from fully transparent on every add.
            background.getColor().a = 0;
            background.addAction(Actions.fadeIn(.3f));
        }
        if (panel != null) {
            // Moves the panel just above the top edge and then animates it back to the centred
            // spot.
            panel.setPosition(panel.getX(), getHeight() + panel
                    .getHeight());
            panel.addAction(Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, .3f, Interpolation.circleIn));

        }

    }

}
