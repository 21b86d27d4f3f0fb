/*
 * Shows the message center screen by running CourseCenterActivity's setup without changes.
 */
package com.elrotro.mgarden.ui;

import android.os.Bundle;

/**
 * 消息中心
 */
public class MessageCenterActivity extends CourseCenterActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
