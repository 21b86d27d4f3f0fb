/*
 * Hosts LoginFragment inside the account-management layout. It fills the inherited toolbar and
 * titleView fields and adds a back arrow that acts like the system back button.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.view.View;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseActivity;

public class LoginActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbarTitle);
        // replace() removes whatever fragment sits in contentLayout, including one restored after
        // recreation, and adds a new LoginFragment tagged with its class name.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, new LoginFragment(), LoginFragment.class.getName()).commit();
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
}
