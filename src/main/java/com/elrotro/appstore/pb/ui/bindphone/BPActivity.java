/*
 * Runs a three-step flow in one container: phone input, code verification, then password setting.
 * Each step is a fragment appended to a list that serves as a back stack. showCurrentFragment
 * pushes and shows the next step based on the list size, and goBack pops one step or finishes the
 * activity. The uid, token, openId and thirdPath values come from the launch extras written by
 * start, or from saved state after recreation. Saved state also keeps phone, code and the step
 * count, so earlier steps can be rebuilt.
 */
package com.elrotro.appstore.pb.ui.bindphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.app.BaseFragment;

import java.util.LinkedList;

public class BPActivity extends BaseActivity {
    String uid, token, phone, code, openId;
    String thirdPath;
    /**
     * List order equals step order, so the size is the current step number, from 1 to 3, once a
     * fragment is shown.
     */
    private LinkedList<BaseFragment> fragmentStack=new LinkedList<>();


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uid",uid);
        outState.putString("token",token);
        outState.putString("openId",openId);
        outState.putString("thirdPath", thirdPath);
        outState.putString("phone", phone);
        outState.putString("code", code);
        // The step is saved as the list size, e.g. 2 while the verification step is showing.
        outState.putInt("step", fragmentStack.size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = savedInstanceState==null?getIntent().getStringExtra("uid"):savedInstanceState.getString("uid");
        token=savedInstanceState==null?getIntent().getStringExtra("token"):savedInstanceState.getString("token");
        openId=savedInstanceState==null?getIntent().getStringExtra("openId"):savedInstanceState.getString("openId");
        thirdPath = savedInstanceState==null?getIntent().getStringExtra("thirdPath"):savedInstanceState.getString("thirdPath");
        if(savedInstanceState!=null){
            phone=savedInstanceState.getString("phone");
            code=savedInstanceState.getString("code");
            // Only earlier steps are rebuilt here. With step 3, the input and verify fragments are
            // added (size 2), and showCurrentFragment then appends the password fragment. With
            // step 0 or 1 nothing is added, so the flow restarts at phone input.
            int step=savedInstanceState.getInt("step");
            //重建之前的步骤，当前步骤由showCurrentFragment加入
            if(step>=2) fragmentStack.add(new InputPhoneFragment());
            if(step>=3) fragmentStack.add(new VerifyCodeFragment());
        }
        // The layout must provide toolbar, toolbarTitle, toolbarSkip and contentLayout.
        setContentView(R.layout.activity_account_management);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        titleView = (AppCompatTextView)findViewById(R.id.toolbarTitle);
        actionView = findViewById(R.id.toolbarSkip);

        showCurrentFragment();
    }


    /**
     * Each call appends at most one step. When three steps are already held, nothing is appended
     * and the last step is shown again.
     */
    public void showCurrentFragment(){
        //加入当前Fragment
        if(fragmentStack.size()==0){
            fragmentStack.add(new InputPhoneFragment());
        }else if(fragmentStack.size()==1) {
            fragmentStack.add(new VerifyCodeFragment());
        }else if(fragmentStack.size()==2) {
            fragmentStack.add(new SetPasswordFragment());
        }
        if(fragmentStack.size()<4){
            // Fragments are tagged with their class name, so each step type gets one tag.
            if(fragmentStack.size()==1) {
                //第一个Fragment不需要转场动画
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
                        .commit();
            }else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1), fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
                        .commit();
            }
        }
    }


    /**
     * From size 2 the verify step is dropped and the same input fragment instance is shown again.
     * At size 1 or 0 the activity closes.
     */
    public void goBack(){
        if(fragmentStack.size()>1) {
            fragmentStack.pollLast();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.contentLayout, fragmentStack.get(fragmentStack.size() - 1),fragmentStack.get(fragmentStack.size() - 1).getClass().getName())
                    .commit();
        }else{
            finish();
        }
    }

    /**
     * The system back key and the toolbar arrow share goBack, so both step back the same way.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The path argument is stored under the "thirdPath" extra, which onCreate reads.
     */
    public static void start(Activity activity, String uid, String token, String openId, String path){
        Intent intent = new Intent(activity,BPActivity.class);
        intent.putExtra("uid",uid);
        intent.putExtra("token",token);
        intent.putExtra("openId",openId);
        intent.putExtra("thirdPath",path);
        activity.startActivity(intent);
    }

}
