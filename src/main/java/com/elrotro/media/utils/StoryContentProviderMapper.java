/*
 * Keeps an in-memory view of which stories are downloaded, read from the app's story content
 * provider, and tells Observers whenever that view is rebuilt. A single instance is created on the
 * first getInstance and holds the Context it was given. Its constructor runs a first query and
 * registers a ContentObserver, so each later change under the track URI triggers another query.
 * Each query runs on AsyncTask's thread pool, drops rows whose file is missing and deletes stray
 * download files, then swaps in the new map and notifies observers on the main thread.
 */
package com.elrotro.media.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elrotro.media.Track;
import com.elrotro.mgarden.utils.IOUtils2;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 存储数据缓存
 */

public class StoryContentProviderMapper extends Observable {
    //主线程Handler
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tracks keyed by class_id; a later track with the same class_id replaces the earlier one.
     */
    public Map<String, Track> mTrackMap = Collections.synchronizedMap(new HashMap<String, Track>());

    private Context context;
    /**
     * Maps class_id to save path for downloads whose file exists; empty until the first query
     * posts, and replaced whole rather than edited in place.
     */
    private HashMap<String, String> downloadStoryM = new HashMap<>();

    /**
     * A null list is ignored; an exception part way stops filling but keeps the tracks already
     * put.
     */
    public void addTrackList(List<Track> trackList) {
        try {
            if (trackList != null) {
                for (Track track : trackList) {
                    mTrackMap.put(track.getClass_id(), track);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Built on the main-thread handler, so onChange runs there, but queryStory moves the provider
     * work to a background thread.
     */
    ContentObserver storyContentObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            queryStory();
        }
    };

    private StoryContentProviderMapper(Context context) {
        this.context = context;
        queryStory();
        context.
                getContentResolver().
                registerContentObserver(
                        Uri.parse("content://" + context.getPackageName() + ".story.provider/track"),
                        true,
                        storyContentObserver
                );
    }

    /**
     * Sets voted to 1 on rows whose class_id is storyId and whose banner_type equals opType as
     * text; opType only selects rows. Failures are ignored.
     */
    public synchronized void syncThumsUp(int opType, String storyId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("voted", 1);
            context.
                    getContentResolver()
                    .update(Uri.parse("content://" + context.getPackageName() + ".story.provider/track"),
                            contentValues,
                            "class_id = ? AND banner_type = ?",
                            new String[]{storyId, "" + opType});
        } catch (Exception ex) {
        }
    }

    void queryStory() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor;
                cursor =
                        context.
                                getContentResolver()
                                .query(Uri.parse("content://" + context.getPackageName() + ".story.provider/track"),
                                        new String[]{"class_id", "save_path"},
                                        null, null, null);
                final HashMap<String, String> storyMap = new HashMap<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Keeps only rows whose saved file still exists on disk.
                        if (new File(cursor.getString(1)).exists()) {
                            storyMap.put(cursor.getString(0), cursor.getString(1));
                        }
                    }
                }

                //删除内容提供者中没有记录的下载文件
                try {
                    // Files in the external storyDownload folder with 32-character names are
                    // deleted when their absolute path is not a recorded save path; other files
                    // stay. With a null cursor the map is empty, so every such file counts as
                    // unrecorded.
                    File storyDownloadFolder = context.getExternalFilesDir("storyDownload");
                    if (storyDownloadFolder != null && (storyDownloadFolder.exists()) && (storyDownloadFolder.isDirectory())) {
                        File[] fileList = storyDownloadFolder.listFiles();
                        for (File file : fileList) {
                            if (file.isFile() && file.getName().length() == 32) {
                                if (!storyMap.values().contains(file.getAbsolutePath())) {
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                IOUtils2.closeQuietly(cursor);
                //当cursor完全移动完成后，使用Handler通知UI完成数据变化
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadStoryM = storyMap;
                        StoryContentProviderMapper.this.setChanged();
                        StoryContentProviderMapper.this.notifyObservers(downloadStoryM);
                    }
                }, 0L);
            }
        });
    }


    public HashMap<String, String> getDownloadStoryM() {
        return downloadStoryM;
    }

    static StoryContentProviderMapper instance;

    /**
     * Guarded by the class lock so one instance is built; the context matters only on the first
     * call.
     */
    public static StoryContentProviderMapper getInstance(Context context) {
        synchronized (StoryContentProviderMapper.class) {
            if (instance == null) {
                instance = new StoryContentProviderMapper(context);
            }
        }
        return instance;
    }
}
