/*
 * Runs sign-up as a hand-kept stack of fragments in contentLayout. showStep pushes the next step
 * by counting the stack, and goBack pops a step or closes the screen. The phone step stores the
 * number in the activity's phone field before it calls showStep. Once both steps are on the stack,
 * the next showStep opens SettingsActivity and finishes.
 */
package com.elrotro.appstore.pb.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.ui.SettingsActivity;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.SuperEditText;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Sign-up: the phone number, then the verification code ({@link PhoneVerifyFragment}, which
 * registers), then the user's details when the server asks for them.
 */
public class RegisterActivity extends BaseActivity {

    /** the phone number being registered */
    public String phone;
    /** the verification code typed in */
    public String pendingPassword;

    /**
     * Holds the steps shown so far, oldest first; showStep chooses the next step from its size, so
     * entries are added only there and removed only in goBack.
     */
    private final LinkedList<BaseFragment> fragmentStack = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleView = findViewById(R.id.toolbarTitle);
        actionView = findViewById(R.id.toolbarSkip);

        showStep();
    }

    /** Shows the next step of the sign-up. */
    public void showStep() {
        // With 0 entries the phone step is pushed, with 1 the verify step; with 2 or more, sign-up
        // is done, so SettingsActivity is started and this screen finishes without any fragment
        // change.
        int count = fragmentStack.size();
        if (count == 0) {
            fragmentStack.add(new PhoneStepFragment());
        } else if (count == 1) {
            fragmentStack.add(new PhoneVerifyFragment());
        } else {
            // registered; the user's details are asked next
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
            return;
        }
        // The last entry is shown with its class name as its tag and replaces whatever step was in
        // contentLayout.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentLayout, fragmentStack.getLast(), fragmentStack.getLast().getClass().getName())
                .commit();
    }

    public void goBack() {
        // With two steps, going back drops the verify step and shows the phone step again; with
        // one step, the activity finishes.
        if (fragmentStack.size() > 1) {
            fragmentStack.pollLast();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentLayout, fragmentStack.getLast(), fragmentStack.getLast().getClass().getName())
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /** The first step: the phone number. */
    public static class PhoneStepFragment extends BaseFragment implements View.OnClickListener {

        private View rootView;
        private SuperEditText phoneInput;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // rootView is kept, so when the fragment comes back from the stack the same view, with
            // the number already typed, is reused and this setup runs only once.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_register1, container, false);
                phoneInput = rootView.findViewById(R.id.phone);
                phoneInput.getPasswordShowSwitch().setVisibility(View.GONE);
                // The existing filters are copied and an 11-character LengthFilter is appended, so
                // input is capped at 11 characters without losing the filters already set.
                InputFilter[] filters = phoneInput.getEditText().getFilters();
                filters = Arrays.copyOf(filters, filters.length + 1);
                filters[filters.length - 1] = new InputFilter.LengthFilter(11);
                phoneInput.getEditText().setFilters(filters);
                phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                rootView.findViewById(R.id.nextButton).setOnClickListener(this);
            }
            return rootView;
        }

        @Override
        public void onClick(View v) {
            String phone = phoneInput.getEditText().getText().toString();
            // Only the length is checked: any 11 characters pass, and any other length shows an
            // error toast and keeps the user on this step.
            if (phone.length() == 11) {
                if (getActivity() instanceof RegisterActivity) {
                    ((RegisterActivity) getActivity()).phone = phone;
                    ((RegisterActivity) getActivity()).showStep();
                }
            } else {
                ToastUtils.showToast("手机号码格式错误！");
            }
        }
    }
}
