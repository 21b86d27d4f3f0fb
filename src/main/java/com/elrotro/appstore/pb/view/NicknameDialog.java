/*
 * Asks for a nickname in a text field and gives the trimmed text to the listener when OK is
 * pressed. The constructor wires both buttons to onClick, and show sizes the window. After either
 * button is pressed, onClick empties the field.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.elrotro.appstore.config.R;

public class NicknameDialog extends Dialog  implements View.OnClickListener{

    NicknameListener listener;

    AppCompatEditText nicknameInput;

    public void setListener(NicknameListener listener) {
        this.listener = listener;
    }

    public NicknameDialog(Context context) {
        super(context,R.style.myLoadingDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_nickname);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        nicknameInput = findViewById(R.id.AppCompatEditText);
    }

    /**
     * The size is applied after super.show(): width is 90% of the shorter display side and height
     * is three quarters of that. On 1080x1920 this gives 972x729.
     */
    @Override
    public void show() {
        super.show();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (Math.min(size.x,size.y)*0.9f);
        layoutParams.height = (int) (layoutParams.width*3/4);
        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);

    }

    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()){
            case R.id.okButton:
                if (listener!=null){
                    // Trimmed, so input made only of spaces arrives as an empty string.
                    listener.onNicknameConfirmed(nicknameInput.getText().toString().trim());
                }
        }
        if (nicknameInput!=null){
            nicknameInput.setText(null);
        }
    }

    public interface NicknameListener{
        void onNicknameConfirmed(String nickname);
    }
}
