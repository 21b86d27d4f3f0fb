/*
 * Runs a three-step password reset (phone entry, code check, new password) by keeping its own list
 * of step fragments and swapping the last one into contentLayout. Step fragments call
 * showCurrentStep to move forward, while the toolbar arrow and the back key both go through
 * goBack. The phone and verificationCode fields are state shared with the steps:
 * VerifyCodeFragment reads phone and writes verificationCode, and SetPasswordFragment reads both.
 */
package com.elrotro.appstore.pb.ui.forgetpassword;

import android.os.Bundle;
import android.view.View;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;

import java.util.LinkedList;

public class ForgetPasswordActivity extends BaseActivity {


    String phone;
    String verificationCode;

    /**
     * Ordered step instances; the last entry is the one on screen, so the list size is also the
     * current step number.
     */
    private LinkedList<BaseFragment> fragmentStack = new LinkedList<>();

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

        titleView =  findViewById(R.id.toolbarTitle);
        actionView = findViewById(R.id.toolbarSkip);

        showCurrentStep();
    }

    public void showCurrentStep() {
        // The current size picks the step to append: 0 adds phone input, 1 adds code verification,
        // 2 adds set-password; at 3 nothing is added and the last fragment is shown again.
        int count = fragmentStack.size();
        if (count == 0) {
            fragmentStack.add(new PhoneInputFragment());
        } else if (count == 1) {
            //第二步
            fragmentStack.add(new VerifyCodeFragment());
        } else if (count == 2) {
            fragmentStack.add(new SetPasswordFragment());
        }

        if (fragmentStack.size() < 4) {
            // The first step is shown without animation
            if (fragmentStack.size() == 1) {
                // Each fragment is tagged with its class name when it replaces the previous one.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
                        .commit();
            }

        }
    }

    public void goBack() {
        if (fragmentStack.size() > 1) {
            // The dropped step is discarded, so moving forward again builds a new instance, while
            // the revealed step reuses its kept instance.
            fragmentStack.pollLast();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }


}
