/*
 * Shows a confirmation message over a resource image and forwards button taps to a caller-supplied
 * listener. The constructor routes both buttons to this dialog and hides Cancel until
 * setCancelText gives it non-empty text. showWithImage stores the listener, sizes the window,
 * loads the image through Fresco and shows the dialog, so text setters should be called before it.
 * A tap on either button dismisses the dialog and then passes the tapped view to the listener.
 */
package com.elrotro.mgarden.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.ma.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    View.OnClickListener clickListener;
    TextView messageView;
    SimpleDraweeView backgroundImage;
    boolean persistent;
    public ConfirmDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_del);
        findViewById(R.id.buttonOk).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setVisibility(View.GONE);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.bg);
        setCanceledOnTouchOutside(true);
        messageView = (TextView) findViewById(R.id.msg);
    }

    /**
     * When persistent, touches outside the dialog no longer cancel it, and onKeyDown consumes
     * every key, so Back cannot close it either.
     */
    public ConfirmDialog(Context context, boolean persistent) {
        this(context);
        if(persistent){
            setCanceledOnTouchOutside(false);
        }
        this.persistent = persistent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(persistent){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOkText(String text){
        ((Button)findViewById(R.id.buttonOk)).setText(text);
    }
    public void setCancelText(String text){
        findViewById(R.id.buttonCancel).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        ((Button)findViewById(R.id.buttonCancel)).setText(text);
    }
    public void showWithImage(String msg, View.OnClickListener listener, int id){
        this.clickListener = listener;
        messageView.setText(msg);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 90% of the shorter screen side, so the dialog fits in both orientations; for
        // example, a 1080x1920 screen gives 972 pixels.
        int min = (int) (Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels) * 0.9f);
        params.width = min;
        getWindow().setAttributes(params);

        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(id)
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller1 = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(backgroundImage.getController())
                .build();
        SimpleDraweeView freso = backgroundImage;
        // The same resource is set as the placeholder, so the image appears before the request
        // finishes.
        freso.getHierarchy().setPlaceholderImage(id);
        freso.setController(controller1);
        super.show();
    }
    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, and a null listener only closes it.
        dismiss();
        if(clickListener!=null){
            clickListener.onClick(v);
        }
    }
}
