/*
 * A compound input field that inflates a label icon, label text, an edit text, a show-password
 * toggle and an underline radio button into this FrameLayout. When the edit text gains or loses
 * focus, the icon, label and toggle are recolored and the underline is checked or cleared. The
 * toggle switches the text between masked and plain. Getters expose the inner views so callers set
 * hints, input types and icons on them directly.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.config.R;

public class SuperEditText extends FrameLayout implements View.OnFocusChangeListener{
    private AppCompatImageView labelImage;

    private AppCompatEditText editText;

    private AppCompatTextView labelText;

    private AppCompatImageView passwordShowSwitch;

    /**
     * A radio button used as the underline; its checked state marks focus.
     */
    private AppCompatRadioButton line;

    /**
     * The only constructor, the form used when the view is inflated from XML.
     */
    public SuperEditText(Context context, AttributeSet attrs){
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_super_edittext,this,true);

        labelImage = findViewById(R.id.labelImage);
        editText = findViewById(R.id.editText);
        labelText = findViewById(R.id.labelText);
        passwordShowSwitch = findViewById(R.id.passwordShowSwitch);
        line = findViewById(R.id.line);

        editText.setOnFocusChangeListener(this);

        passwordShowSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masked text becomes plain and gets the "display" icon. Any other transformation,
                // including none, switches to masked.
                if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    //显示密码
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShowSwitch.setImageResource(R.drawable.ic_password_display);

                } else {
                    //隐藏密码
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShowSwitch.setImageResource(R.drawable.ic_password_hide);

                }

                // Changing the transformation method re-applies the text, so the cursor is moved
                // back to the end while the field has focus.
                if (editText.hasFocus()) {
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }

    public AppCompatEditText getEditText(){
        return editText;
    }
    public AppCompatImageView getLabelImage(){
        return labelImage;
    }
    public AppCompatTextView getLabelText(){
        return labelText;
    }

    public AppCompatImageView getPasswordShowSwitch() {
        return passwordShowSwitch;
    }
    public AppCompatRadioButton getLine() {
        return line;
    }

    /**
     * Registered only on the inner edit text. One shared color marks focus on all three views; the
     * unfocused colors differ between the tints and the label text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus){
        line.setChecked(hasFocus);
        labelImage.setColorFilter(hasFocus?0xFFE86243:0xFF000000, PorterDuff.Mode.SRC_ATOP);
        labelText.setTextColor(hasFocus?0xFFE86243:0xFF5B5B5B);
        passwordShowSwitch.setColorFilter(hasFocus?0xFFE86243:0xFF000000, PorterDuff.Mode.SRC_ATOP);
    }
}
