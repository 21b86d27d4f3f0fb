/*
 * A bottom sheet that lists the player's current tracks, marks the current one, and has a label
 * that switches the play mode between list loop (2) and shuffle (4). While shown, it is registered
 * as a Playback.Callback on the shared MTPlayerManager. show adds the registration and loads the
 * tracks, and the dismiss and cancel listeners remove it along with any pending scroll. Status
 * changes reload the list. Mode changes rewrite the label, its icon and its tag, and the label's
 * click handler reads that tag.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.ui.MusicPlayActivity;
import com.elrotro.appstore.pb.ui.adapter.AudioListAdapter;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;

public class PlayListDialog extends Dialog  implements View.OnClickListener,Playback.Callback{

    private RecyclerView playlistView;

    /**
     * Kept so the mode toggle can call a hosting MusicPlayActivity.
     */
    Context context;

    private AudioListAdapter adapter;

    /**
     * Its tag holds the mode the label currently shows, 2 or 4, and the click handler reads it to
     * pick the next mode.
     */
    AppCompatTextView playModeText;

    public PlayListDialog(Context context) {
        super(context,R.style.BottomDialog);
        this.context = context;
        setContentView(R.layout.dialog_play_list);
        findViewById(R.id.closeButton).setOnClickListener(this);

        playModeText = findViewById(R.id.titleText);

        // Both listeners undo what show set up, so the player stops calling back into the closed
        // dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MTPlayerManager.getInstance(AppContext.context).removeCallbacks(PlayListDialog.this);
                if (playlistView!=null){
                    playlistView.removeCallbacks(scrollRunnable);
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MTPlayerManager.getInstance(AppContext.context).removeCallbacks(PlayListDialog.this);
                if (playlistView!=null){
                    playlistView.removeCallbacks(scrollRunnable);
                }
            }
        });

        playlistView = findViewById(R.id.RecyclerView);
        playlistView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter =
                new AudioListAdapter();
        playlistView.setAdapter(adapter);


    }

    /**
     * The window is anchored to the bottom. It is as wide as the shorter display side and two
     * thirds as tall as the longer one, so 1080x1920 gives 1080 wide and 1280 tall.
     */
    @Override
    public void show() {
        super.show();
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        ((WindowManager.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.height = (int) (Math.max(size.x,size.y)*2/3);
        layoutParams.width = (int) (Math.min(size.x,size.y));
        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);

        MTPlayerManager.getInstance(AppContext.context).addCallbacks(this);
        if (adapter!=null){
            adapter.setTracks(MTPlayerManager.getInstance(AppContext.context).getCurTrackList());
            adapter.setCurrentTrack(MTPlayerManager.getInstance(AppContext.context).getCurTack());

            // play mode 2: list loop, 4: shuffle
            if (MTPlayerManager.getInstance(AppContext.context).getPlayMode()== 2) {
                // Mode 2 gets the list-loop label, the order icon and tag 2. Mode 4 below gets the
                // shuffle label, the random icon and tag 4.
                playModeText.setText("列表循环");
                playModeText.setTag(2);
                playModeText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_order),null,null,null);
            } else  if (MTPlayerManager.getInstance(AppContext.context).getPlayMode()==4) {
                playModeText.setText("列表随机");
                playModeText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_random),null,null,null);
                playModeText.setTag(4);
            }
        }
        // Runs after 300 ms; dismiss or cancel removes it if the dialog closes first.
        playlistView.postDelayed(scrollRunnable,300);

        // This listener is set again on every show. A click only asks the player for the other
        // mode, and the label itself changes in playModeChanged. A hosting MusicPlayActivity also
        // refreshes its own icon.
        playModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int)playModeText.getTag() == 2) {
                    MTPlayerManager.getInstance(AppContext.context).setPlayMode(4);
                } else  if ((int)playModeText.getTag() == 4) {
                    MTPlayerManager.getInstance(AppContext.context).setPlayMode(2);
                }
                if (context instanceof MusicPlayActivity){
                    ((MusicPlayActivity) context).updatePlayModeIcon();
                }
            }
        });

    }

    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Index 0 is skipped because a freshly filled list already starts at the top.
            if (playlistView!=null&&adapter!=null) {
                int i = adapter.getCurrentIndex();
                if (i>0) {
                    playlistView.scrollToPosition(i);
                }
            }
        }
    };

    /**
     * Only closeButton uses this listener.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void playModeChanged(int playMode) {
        if (playMode == 2) {
            playModeText.setText("列表循环");
            playModeText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_order),null,null,null);
            playModeText.setTag(2);
        } else  if (playMode == 4) {
            playModeText.setText("列表随机");
            playModeText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_random),null,null,null);
            playModeText.setTag(4);
        }
    }

    /**
     * This dialog does not need these callbacks, so they do nothing.
     */
    @Override
    public void timedOffChanged(int timedOffMode, int remainder) {

    }

    @Override
    public void onPlaybackStatusChanged(String curMusicId, int playbackState) {
        // On every status change, whatever the state, reloads the whole track list and the current
        // track.
        if (adapter!=null){
            adapter.setTracks(MTPlayerManager.getInstance(AppContext.context).getCurTrackList());
            adapter.setCurrentTrack(MTPlayerManager.getInstance(AppContext.context).getCurTack());
        }
    }

    @Override
    public void updatePosition(int curPos, int duration) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }
}
