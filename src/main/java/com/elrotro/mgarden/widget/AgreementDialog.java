/*
 * Shows an agreement prompt sized from the screen height, whose two buttons lead in different
 * directions. setOnAgreeAction stores a Runnable and shows the dialog at once. Agreeing opens
 * AgreementDialog2 and hands it that Runnable. Declining finishes the libGDX Android activity.
 * Either button dismisses this dialog afterwards.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.appstore.ma.R;

import java.util.HashMap;

public class AgreementDialog extends Dialog implements View.OnClickListener {

    public AgreementDialog(Context context) {
        super(context, R.style.loadingDialog);
        try {
            if (context instanceof Activity) {
                ImmersionBar.with((Activity) context, this).init();
            }
        } catch (Exception ex) {
        }
        setContentView(R.layout.dialog_agteement_tip);
        findViewById(R.id.OkButton).setOnClickListener(this);
        findViewById(R.id.CancelButton).setOnClickListener(this);
    }
    /**
     * Handed to AgreementDialog2 on agreement; it is null if setOnAgreeAction was never called.
     */
    private Runnable onAgreeAction;

    public void setOnAgreeAction(Runnable onAgreeAction) {
        this.onAgreeAction = onAgreeAction;
        show();
    }

    @Override
    public void show() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Height is 85% of the screen height, and the width keeps an 840:587 ratio to it. For a
        // 1000 px tall screen, height is 850 and width is 850*840/587 = 1216 after integer
        // division.
        layoutParams.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.85f);
        layoutParams.width = layoutParams.height * 840 / 587;
        // Offsets the window's y by 5% of the screen height, 50 px on a 1000 px screen.
        layoutParams.y = layoutParams.y - (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.05);
        getWindow().setAttributes(layoutParams);
        super.show();
    }


    @Override
    public void onClick(View v) {
        HashMap<String,Boolean> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.OkButton:
                new AgreementDialog2(getContext(),onAgreeAction).show();
                map.put("ResultType",true);
                break;
            case R.id.CancelButton:
                map.put("ResultType",false);
                // Declining closes the hosting activity only when the running libGDX app is an
                // AndroidApplication.
                if (Gdx.app != null && Gdx.app instanceof AndroidApplication) {
                    ((AndroidApplication) Gdx.app).finish();
                }
                break;
        }
        // Runs for both buttons, so this dialog closes even when the follow-up dialog is opened.
        dismiss();
    }
}
