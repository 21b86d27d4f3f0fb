/*
 * Takes the phone number for phone binding. It shows a phone-keypad field capped at 11 characters,
 * with the clause texts and password toggle hidden. When the next button is pressed, an entry of
 * exactly 11 characters is stored in the host BPActivity's phone field, and the host is asked to
 * show its current fragment. Any other length only shows an error toast. On attach, the host
 * BaseActivity's title is set and its action click listener is cleared.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;

public class InputPhoneFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private SuperEditText phoneInput;
    private AppCompatTextView clauseText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and configured only once and then reused whenever the fragment's
        // view is recreated. This keeps typed text, and it stops the length filter from being
        // appended a second time.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_register1, container, false);
            clauseText = rootView.findViewById(R.id.clause2);
            clauseText.setVisibility(View.GONE);
            rootView.findViewById(R.id.clause1).setVisibility(View.GONE);

            phoneInput = rootView.findViewById(R.id.phone);
            phoneInput.getPasswordShowSwitch().setVisibility(View.GONE);
            // setFilters replaces the whole array, so the existing filters are copied into an
            // array one slot longer and the length filter is put in the last slot. For example,
            // one existing filter gives an array of two, with LengthFilter(11) at index 1.
            InputFilter[] filters1 = phoneInput.getEditText().getFilters();
            filters1 = Arrays.copyOf(filters1 , filters1 .length + 1);
            filters1[filters1.length - 1] = new InputFilter.LengthFilter(11);
            phoneInput.getEditText().setFilters(filters1);
            phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

            rootView.findViewById(R.id.nextButton).setOnClickListener(this);

        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity()!=null&&getActivity() instanceof BaseActivity){
            ((BaseActivity)(getActivity())).setTitleText("绑定手机");
            ((BaseActivity)(getActivity())).setActionClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.nextButton){
            String phone = phoneInput.getEditText().getText().toString();
            // Only the length is checked, not the characters, and the filter already caps input at
            // 11. So any shorter entry, including an empty one, falls to the error toast.
            if(phone.length()==11){
                // The number is handed over only when the host is a BPActivity. Otherwise a valid
                // entry does nothing.
                if(getActivity()!=null&&getActivity() instanceof BPActivity){
                    ((BPActivity)getActivity()).phone = phone;
                    ((BPActivity)getActivity()).showCurrentFragment();
                }
            }else{
                ToastUtils.showToast("手机号码格式错误！");
            }
        }
    }



}
