/*
 * Shows the audio player screen. onCreate places a StoryPlayFragment in contentLayout and wires
 * the back button, and onResume sets the play-mode button's icon from the mode held by the player
 * manager.
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.config.R;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.RemotePlaybackService;

/**
 * The audio player page: shows {@link StoryPlayFragment} for the track that plays.
 */
public class MusicPlayActivity extends BaseActivity {

    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, MusicPlayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        // The fragment is looked up by its class-name tag; when the activity is recreated and the
        // fragment manager has already restored it, no second copy is added.
        if (getSupportFragmentManager().findFragmentByTag(StoryPlayFragment.class.getName()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentLayout, new StoryPlayFragment(), StoryPlayFragment.class.getName())
                    .commit();
        }
        View back = findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the icon follows a mode change made while this screen was
        // not showing.
        updatePlayModeIcon();
    }

    /** Shows the icon of the play mode in force (list loop or shuffle). */
    public void updatePlayModeIcon() {
        View view = findViewById(R.id.playModeButton);
        if (view instanceof ImageView) {
            // List-order mode selects ic_random, and any other mode selects ic_order; a view that
            // is not an ImageView is left untouched.
            int mode = MTPlayerManager.getInstance(AppContext.context).getPlayMode();
            ((ImageView) view).setImageResource(mode == RemotePlaybackService.PLAY_MODE_LIST_ORDER
                    ? R.drawable.ic_random : R.drawable.ic_order);
        }
    }
}
