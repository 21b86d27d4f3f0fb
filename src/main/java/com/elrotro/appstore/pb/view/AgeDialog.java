/*
 * Shows a set of age labels and reports the chosen age, as the selected child's position plus one,
 * when OK is pressed. showForAge must run first: it shows the dialog, looks up labelsView, wires
 * each label's click handler and selects the starting label. onClick then reads labelsView to find
 * which label is selected.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrotro.appstore.config.R;

public class AgeDialog extends Dialog implements View.OnClickListener{

    /**
     * Looked up only in showForAge, so it is null until that method has run.
     */
    ConstraintLayout labelsView;

    AgeSelectedListener listener;

    private int selectedAge;

    public void setListener(AgeSelectedListener listener) {
        this.listener = listener;
    }

    public AgeDialog(Context context) {
        super(context,R.style.myLoadingDialog);
        setContentView(R.layout.dialog_age);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
    }

    /**
     * Age 3 selects the child at index 2, and age 0 or 1 both select index 0. The window is sized
     * after show(): on a 1080x1920 display it is 972 wide (90% of 1080) and 729 tall (three
     * quarters of that).
     */
    public void showForAge(int age) {
        super.show();
        selectedAge = age;
        labelsView = findViewById(R.id.LabelsView);
        for (int i = 0; i<labelsView.getChildCount(); i++) {
            labelsView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the tapped child and clears the selected state on every other child.
                    for (int j = 0; j<labelsView.getChildCount(); j++) {
                        labelsView.getChildAt(j).setSelected(v ==labelsView.getChildAt(j));
                    }
                }
            });
        }
        labelsView.getChildAt(Math.max(0,age-1)).setSelected(true);
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (Math.min(size.x,size.y)*0.9f);
        layoutParams.height = (int) (layoutParams.width*3/4);
        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);

    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss, but only OK notifies the listener. It passes index plus one of the
        // first selected child, and sends nothing if no child is selected.
        dismiss();
        switch (view.getId()){
            case R.id.okButton:
                if (listener!=null){
                    for (int i = 0; i<labelsView.getChildCount(); i++) {
                        if (labelsView.getChildAt(i).isSelected()) {
                            listener.onAgeSelected(i+1);
                            break;
                        }
                    }
                }
        }
    }


    public interface AgeSelectedListener{
        void onAgeSelected(int age);
    }
}
