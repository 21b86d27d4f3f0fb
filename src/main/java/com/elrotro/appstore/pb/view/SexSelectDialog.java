/*
 * Lets the user pick between two views, a girl view and a boy view. The selected view is scaled to
 * 1.1 and centred, and the other is scaled to 0.9 and moved to one side. A layout listener records
 * the centre and side x positions once they are measured. Until then onClick places the views
 * through constraint layout params; after that it animates them between the recorded positions.
 * The girl view's scale is the selection state that the OK button reports, and selectAndShow is
 * the entry point that shows the dialog and applies the initial choice.
 */
package com.elrotro.appstore.pb.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrotro.appstore.config.R;

public class SexSelectDialog extends Dialog implements View.OnClickListener {

    private View sexGirlView;
    private View sexBoyView;

    SexSelectListener selectListener;
    /**
     * These three x positions are filled in by the layout listener; zero in any of them means "not
     * measured yet" and switches onClick to the layout-params path.
     */
    float centerX;
    float boyOffsetX;
    float girlOffsetX;
    /**
     * Set only by the listener on the girl view's x animator, and used to ignore taps while a swap
     * is running.
     */
    boolean animating = false;

    /**
     * gender is 0 when the girl view is selected at OK time and 1 otherwise.
     */
    public interface SexSelectListener {
        void onSexSelected(int gender);
    }

    public SexSelectDialog(Context context) {
        super(context, R.style.myLoadingDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_sex);
        this.findViewById(R.id.cancelButton).setOnClickListener(this);
        this.findViewById(R.id.okButton).setOnClickListener(this);
        sexGirlView = findViewById(R.id.sexGirl);
        sexBoyView = findViewById(R.id.sexBoy);
        sexGirlView.setOnClickListener(this);
        sexBoyView.setOnClickListener(this);

        this.findViewById(R.id.ConstraintLayout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keeps re-measuring on every layout pass until all three positions are nonzero,
                // so a real coordinate of 0 keeps this running.
                if (centerX == 0 || girlOffsetX == 0 || boyOffsetX == 0) {
                    // The enlarged view sits in the centre slot. The side slot of the other view
                    // is taken from its current x, and the missing side slot is mirrored: for
                    // width 600, girl x 50 and boy width 200, boyOffsetX = 600 - 50 - 200 = 350.
                    if (sexBoyView.getScaleX() > 1) {
                        centerX = sexBoyView.getX();
                        girlOffsetX = sexGirlView.getX();
                        boyOffsetX = v.getWidth() - girlOffsetX - sexBoyView.getWidth();
                    } else {
                        centerX = sexGirlView.getX();
                        boyOffsetX = sexBoyView.getX();
                        girlOffsetX = v.getWidth() - boyOffsetX - sexBoyView.getWidth();
                    }
                }
            }
        });
    }

    public void setOnSexSelectListener(SexSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Gender 1 selects the boy view and any other value selects the girl view. On the first show
     * the positions are still zero, so that selection goes through the layout-params path.
     */
    public void selectAndShow(int gender) {
        super.show();
        if (1 == gender) {
            onClick(sexBoyView);
        } else {//default select girl
            onClick(sexGirlView);
        }
        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 90% of the shorter screen side and the height is three quarters of that,
        // e.g. 1080 gives 972 x 729.
        lp.width = (int) (Math.min(point.x, point.y) * 0.9f);
        lp.height = lp.width * 3 / 4;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sexGirl) {
            if (centerX == 0 || girlOffsetX == 0 || boyOffsetX == 0) {
                // positions not measured yet: place the views through layout params instead of animating
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Constraining all four sides to the parent (id 0) centres the selected view.
                params.topToTop = 0;
                params.bottomToBottom = 0;
                params.leftToLeft = 0;
                params.rightToRight = 0;
                sexGirlView.setLayoutParams(params);
                sexGirlView.setScaleY(1.1f);
                sexGirlView.setScaleX(1.1f);

                ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.topToTop = 0;
                params2.bottomToBottom = 0;
                // The other view is chained 20px to the right of the centred one and shrunk to
                // 0.9.
                params2.leftToRight = sexGirlView.getId();
                params2.leftMargin = 20;
                sexBoyView.setLayoutParams(params2);
                sexBoyView.setScaleY(0.9f);
                sexBoyView.setScaleX(0.9f);
            } else if (!animating && sexGirlView.getScaleX() <= 1.0f) {
                // Only this animator tracks the animating flag; the five others share its 300 ms
                // duration, so they finish together.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sexGirlView, "x", girlOffsetX, centerX).setDuration(300);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
                // The boy view goes from the centre to its side slot and shrinks, while the girl
                // view grows.
                ObjectAnimator.ofFloat(sexBoyView, "x", centerX, boyOffsetX).setDuration(300).start();
                ObjectAnimator.ofFloat(sexBoyView, "scaleY", 1.1f, 0.9f).setDuration(300).start();
                ObjectAnimator.ofFloat(sexBoyView, "scaleX", 1.1f, 0.9f).setDuration(300).start();
                ObjectAnimator.ofFloat(sexGirlView, "scaleY", 0.9f, 1.1f).setDuration(300).start();
                ObjectAnimator.ofFloat(sexGirlView, "scaleX", 0.9f, 1.1f).setDuration(300).start();
            }
        } else if (id == R.id.sexBoy) {
            if (centerX == 0 || girlOffsetX == 0 || boyOffsetX == 0) {
                // positions not measured yet: place the views through layout params instead of animating
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topToTop = 0;
                params.bottomToBottom = 0;
                params.leftToLeft = 0;
                params.rightToRight = 0;
                sexBoyView.setLayoutParams(params);
                sexBoyView.setScaleY(1.1f);
                sexBoyView.setScaleX(1.1f);

                ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.topToTop = 0;
                params2.bottomToBottom = 0;
                // This mirrors the girl branch: the girl view is chained 20px to the left of the
                // centred boy view.
                params2.rightToLeft = sexBoyView.getId();
                params2.rightMargin = 20;
                sexGirlView.setLayoutParams(params2);
                sexGirlView.setScaleY(0.9f);
                sexGirlView.setScaleX(0.9f);
            } else if (!animating && sexBoyView.getScaleX() <= 1.0f) {
                // This is the reverse of the girl swap: the girl view returns to its side slot and
                // the boy view moves to the centre.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sexGirlView, "x", centerX, girlOffsetX).setDuration(300);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
                ObjectAnimator.ofFloat(sexBoyView, "x", boyOffsetX, centerX).setDuration(300).start();
                ObjectAnimator.ofFloat(sexGirlView, "scaleY", 1.1f, 0.9f).setDuration(300).start();
                ObjectAnimator.ofFloat(sexGirlView, "scaleX", 1.1f, 0.9f).setDuration(300).start();
                ObjectAnimator.ofFloat(sexBoyView, "scaleY", 0.9f, 1.1f).setDuration(300).start();
                ObjectAnimator.ofFloat(sexBoyView, "scaleX", 0.9f, 1.1f).setDuration(300).start();
            }
        } else if (id == R.id.cancelButton) {
            // Cancel dismisses without calling the listener.
            dismiss();
        } else if (id == R.id.okButton) {
            dismiss();
            // The result is read from the girl view's scale: greater than 1.0 reports 0, otherwise
            // 1.
            if (selectListener != null) selectListener.onSexSelected(sexGirlView.getScaleX() > 1.0f ? 0 : 1);
        }
    }

}
