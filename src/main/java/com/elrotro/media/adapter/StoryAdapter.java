/*
 * Binds a list of Track items to rows of a RecyclerView, marking which rows appear in a download
 * map and which row the shared MTPlayerManager is playing. At construction the adapter registers
 * itself as a playback callback and records the player's current media id and status. After that,
 * onPlaybackStatusChanged overwrites those two fields and redraws every row. Download paths come
 * from StoryContentProviderMapper: first from its map at construction, then from Observer updates.
 * Both refresh and update copy each track's path from that map into the track. Long-pressing a
 * downloaded row can delete it, and tapping a row or its button toggles or starts playback.
 */
package com.elrotro.media.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.media.R;
import com.elrotro.media.Track;
import com.elrotro.media.network.Download;
import com.elrotro.media.player.MTPlayerManager;
import com.elrotro.media.player.Playback;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> implements Playback.Callback,
        Observer {

    /**
     * Row colours. The first three are the normal title, subtitle and divider colours that every
     * bind resets to. The last one replaces all three on the row of the active track.
     */
    static int COLOR585859 = Color.parseColor("#585859");
    static int COLOR585858 = Color.parseColor("#585858");
    static int COLOR949494 = Color.parseColor("#949494");
    static int COLORFE7500 = Color.parseColor("#FE7500");

    /**
     * Built lazily on the first confirmed delete from the app's package name. Because the field is
     * static, every adapter instance then shares it.
     */
    private static Uri storyProviderUri;

    Context context;
    List<Track> storyList;

    /**
     * Maps class_id to a saved file path, and a row counts as downloaded when its track's class_id
     * is a key. The whole map is replaced when update receives a new one.
     */
    HashMap<String, String> downloadMap;

    /**
     * The player reports status changes here only after addCallbacks. The current track is read
     * now so a row that is already playing is highlighted on the first bind. With no current
     * track, mediaId stays empty and state stays 0, so no row matches the highlight test.
     */
    public StoryAdapter(Context context) {
        this.context = context;
        StoryContentProviderMapper mapper = StoryContentProviderMapper.getInstance(context);
        downloadMap = mapper.getDownloadStoryM();
        MTPlayerManager.getInstance(context).addCallbacks(this);
        Track track = MTPlayerManager.getInstance(context).getCurTack();
        if(track  != null){
            mediaId = track.getId();
            state = MTPlayerManager.getInstance(context).getStatus();
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new StoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.story_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {

        final Track bean = storyList.get(position);

        // Each property touched later is reset first, because RecyclerView reuses holders. Without
        // this, a recycled row would keep the highlight, pause icon or hidden divider of the row
        // it showed before.
        holder.splitLineH.setVisibility(View.VISIBLE);
        holder.controlButton.setImageResource(R.drawable.ic_list_play);
        holder.storyName.setTextColor(COLOR585859);

        holder.storyName.setText(bean.getName());
        holder.storySubName.setText(bean.getDescription());
        holder.storySubName.setTextColor(COLOR585858);
        holder.splitLineV.setBackgroundColor(COLOR949494);

        // Downloaded rows get the badge and a long-press delete dialog. Other rows clear the
        // listener, so a recycled holder cannot delete a track it no longer shows.
        if(downloadMap.containsKey(bean.getClass_id())){
            holder.alreadyDownload.setVisibility(View.VISIBLE);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    builder.setTitle("删除 \""+bean.getName()+"\"")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(storyProviderUri == null) {
                                        synchronized (Download.class) {
                                            storyProviderUri = Uri.parse(ContentResolver.SCHEME_CONTENT
                                                    + "://" + context.getPackageName() + ".story.provider/track");
                                        }
                                    }
                                    ContentResolver contentResolver = context.getContentResolver();
                                    // The file and the map entry are removed only when the
                                    // provider reports at least one deleted record, so an empty
                                    // delete leaves the badge in place. Nothing here rebinds the
                                    // row; its badge follows downloadMap on the next bind.
                                    if(contentResolver.delete(storyProviderUri,"class_id=?",new String[]{bean.getClass_id()}) > 0 ){
                                        File saveFile = new File(bean.getDownloadSavePath());
                                        saveFile.delete();
                                        downloadMap.remove(bean.getClass_id());
                                        Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton("再想想", null);
                    builder.show();
                    return true;
                }
            });
        }else {
            holder.alreadyDownload.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener(null);
        }

        // 3 = playing, 6 = buffering
        if(bean.getId().equalsIgnoreCase(mediaId) && (state == 3 || state == 6)){
            // For example, if the player last reported state 3 for this track's id, the title,
            // subtitle and divider take the highlight colour and the button shows pause. With any
            // other state, the row keeps the defaults set above.
            holder.storyName.setTextColor(COLORFE7500);
            holder.storySubName.setTextColor(COLORFE7500);
            holder.splitLineV.setBackgroundColor(COLORFE7500);
            holder.controlButton.setImageResource(R.drawable.ic_list_pause);
        }

        // The last row hides its bottom divider, so the list does not end with a line.
        if(position == getItemCount()-1){
            holder.splitLineH.setVisibility(View.GONE);
        }

        // When the player already holds this track, the button toggles between pause and play. For
        // any other track, playback of the whole list starts at this position only if getIs_pay
        // returns 1; otherwise a short toast appears and the player is left untouched.
        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Track curTrack = MTPlayerManager.getInstance(context).getCurTack();
                // The comparison is by id against the player's current track, so the same track in
                // a newly refreshed list still toggles instead of restarting.
                if(curTrack != null && curTrack.getId().equals(storyList.get(position).getId())){
                    if(MTPlayerManager.getInstance(context).isPlaying()) {
                        MTPlayerManager.getInstance(context).pause();
                    }else{
                        MTPlayerManager.getInstance(context).play();
                    }
                }else {
                    if (storyList.get(position).getIs_pay() == 1){
                        MTPlayerManager.getInstance(context).play(storyList,position);
                    } else {
                        Toast.makeText(v.getContext(), "未购买", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Tapping anywhere on the row follows the same steps as the button.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Track curTrack = MTPlayerManager.getInstance(context).getCurTack();
                if(curTrack != null && curTrack.getId().equals(storyList.get(position).getId())){
                    if(MTPlayerManager.getInstance(context).isPlaying()) {
                        MTPlayerManager.getInstance(context).pause();
                    }else{
                        MTPlayerManager.getInstance(context).play();
                    }
                }else {
                    if (storyList.get(position).getIs_pay() == 1){
                        MTPlayerManager.getInstance(context).play(storyList,position);
                    } else {
                        Toast.makeText(v.getContext(), "未购买", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero until refresh supplies a list, so the view shows no rows before then.
        return storyList == null ? 0 : storyList.size();
    }

    /**
     * Of the player callbacks, only the status change is acted on; this one and the rest below are
     * left empty.
     */
    @Override
    public void onCompletion() {

    }

    @Override
    public void onPlaybackStatusChanged(String mediaId, int state) {
        // Stores the id and status that the highlight test in onBindViewHolder reads. Every row is
        // then rebound, since both the previously active row and the newly active row may change.
        this.mediaId = mediaId;
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void updatePosition(int currentPosition, int duration) {

    }

    @Override
    public void playModeChanged(int playMode) {

    }

    @Override
    public void timedOffChanged(int timedOff, int timedOffLeftTime) {

    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not repeat the
     * findViewById calls.
     */
    static class StoryViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView storyCover;
        public ImageView controlButton;
        public TextView storyName;
        public TextView storySubName;
        public View splitLineH;
        public View splitLineV;

        public View buttonLayout;
        public View alreadyDownload;

        public StoryViewHolder(View itemView) {
            super(itemView);
            storyCover = (SimpleDraweeView) itemView.findViewById(R.id.storyIcon);
            storyName = (TextView) itemView.findViewById(R.id.title);
            storySubName = (TextView) itemView.findViewById(R.id.name);
            controlButton = (ImageView) itemView.findViewById(R.id.controlButton);
            splitLineH = itemView.findViewById(R.id.splitLineH);
            splitLineV = itemView.findViewById(R.id.splitLineV);
            buttonLayout = itemView.findViewById(R.id.buttonLayout);
            alreadyDownload = itemView.findViewById(R.id.alreadyDownload);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from other observables are ignored, as is any argument that is not a
        // HashMap, and the cast assumes a String-to-String map. Each track in the current list
        // gets its path from the new map, or null when its class_id is absent, before every row is
        // rebound.
        if(o instanceof StoryContentProviderMapper){
            if(arg != null && arg instanceof  HashMap) {
                downloadMap = (HashMap<String, String>) arg;
                if(storyList!=null){
                    for (Track track:storyList) {
                        if(downloadMap.containsKey(track.getClass_id())){
                            String path = downloadMap.get(track.getClass_id());
                            track.setDownloadSavePath(path);
                        }else{
                            track.setDownloadSavePath(null);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the given list without copying it and writes each track's download path from the
     * current map, so the Track objects are changed in place. Passing null empties the view.
     */
    public void refresh(List<Track> storyList){
        this.storyList = storyList;
        if(storyList!=null){
            for (Track track:storyList) {
                if(downloadMap.containsKey(track.getClass_id())){
                    String path = downloadMap.get(track.getClass_id());
                    track.setDownloadSavePath(path);
                }else{
                    track.setDownloadSavePath(null);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * These hold their initial values until the constructor or the first status callback sets
     * them. The empty id matches no track unless that track's id is also empty.
     */
    private String mediaId = "";
    private int state;

}
