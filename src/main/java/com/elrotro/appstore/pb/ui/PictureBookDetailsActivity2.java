/*
 * Shows the picture book details layout and keeps its list view for later use.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.BaseActivity;

public class PictureBookDetailsActivity2 extends BaseActivity {

    /**
     * Protected, so subclasses can reach the list found in onCreate.
     */
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_details);

        recyclerView = findViewById(R.id.swipe_target);
    }

}
