/*
 * Holds one download's progress and status and passes each update on to bound views, which are
 * held through weak references and dropped once collected or once their tag no longer equals this
 * download's tag. bindView registers a view and at once replays the stored status and progress to
 * it. When the transfer completes, onAsyncSucceed writes the track's fields and saved file path to
 * a content provider row keyed by class_id, updating an existing row or inserting a new one, and
 * then points the track at the local file.
 */
package com.elrotro.media.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.media.Track;
import com.elrotro.mgarden.utils.IOUtils2;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Download implements IDownload {
    /**
     * max and progress keep the latest values so that bindView can replay them to a view bound
     * later.
     */
    protected int max;
    protected int progress;
    /**
     * Weak references let bound views be collected without an explicit unbind; dead entries are
     * only removed while a notify call iterates.
     */
    protected Set<WeakReference<IDownload>> views = new HashSet<>();
    protected Object tag;
    protected int status = STATUS_INIT;
    protected String url;
    /**
     * The status FileCallback restores when a transfer fails or the response is unsuccessful.
     */
    protected int beginStatus = STATUS_INIT;

    public void setBeginStatus(int beginStatus) {
        this.beginStatus = beginStatus;
    }

    protected Track track;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    @Override
    public int getBeginStatus() {
        return beginStatus;
    }

    @Override
    public void notifyProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
        Iterator<WeakReference<IDownload>> iterator = views.iterator();
        while (iterator.hasNext()) {
            WeakReference<IDownload> v = iterator.next();
            IDownload view = v.get();
            if (view == null) {
                iterator.remove();
            } else if (tag.equals(view.getTag())) {
                view.notifyProgress(max, progress);
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public void notifyStatus(int status) {
        this.status = status;
        // STATUS_FINISH is not kept: it is stored and forwarded as STATUS_INIT, so views see it as
        // a return to the initial state.
        if (status == STATUS_FINISH) {
            this.status = STATUS_INIT;
        }
        Iterator<WeakReference<IDownload>> iterator = views.iterator();
        while (iterator.hasNext()) {
            WeakReference<IDownload> v = iterator.next();
            IDownload view = v.get();
            if (view == null) {
                iterator.remove();
            } else if (tag.equals(view.getTag())) {
                view.notifyStatus(this.status);
                // On success, a view that is a RecyclerView holder also has its row rebound
                // through the adapter, so the row is redrawn from the track that onAsyncSucceed
                // has just updated.
                if (view instanceof RecyclerView.ViewHolder && status == STATUS_SUCCEED) {
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view;
                    ViewParent parent = holder.itemView.getParent();
                    // A detached holder has no RecyclerView parent and gets only the notifyStatus
                    // call.
                    if (parent != null && parent instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) parent;
                        int pos = recyclerView.getChildAdapterPosition(holder.itemView);
                        recyclerView.getAdapter().notifyItemChanged(pos);
                    }
                }
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public void bindView(IDownload view) {
        if (view != null) {
            // WeakReference keeps identity equality, so binding the same view twice adds two
            // entries and that view then receives every update twice.
            views.add(new WeakReference<IDownload>(view));
            // Status is replayed before progress.
            notifyStatus(this.status);
            notifyProgress(max, progress);
        }
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Built lazily from the app package name and then shared by every Download instance.
     */
    static Uri storyProviderUri;

    @Override
    public void onAsyncSucceed(Handler handler, File file) throws IOException {
        // With no track or no context nothing is recorded and the method returns normally, so the
        // caller still posts success.
        if (track != null && MTDownloadManager.context() != null) {
            Cursor cursor = null;
            try {
                if (storyProviderUri == null) {
                    synchronized (Download.class) {
                        storyProviderUri = Uri.parse("content://" + MTDownloadManager.context().getPackageName() + ".story.provider/track");
                    }
                }
                ContentResolver resolver = MTDownloadManager.context().getContentResolver();
                // The query only tells whether a row for this class_id already exists.
                cursor = resolver.query(storyProviderUri, new String[]{"class_id", "save_path"}, "class_id=?", new String[]{track.getClass_id()}, null);
                ContentValues cv = new ContentValues();
                cv.put("save_path", file.getAbsolutePath());
                cv.put("class_id", track.getClass_id());
                cv.put("url", track.getUrl());
                cv.put("lessions", track.getLessions());
                cv.put("class_cover", track.getClass_cover());
                cv.put("class_name", track.getClass_name());
                cv.put("is_pay", track.getIs_pay());
                cv.put("description", track.getDescription());
                cv.put("update_int", track.getUpdate());
                cv.put("update_time", track.getUpdate_time());
                cv.put("pkg_name", track.getPkg_name());
                cv.put("play_type", track.getPlay_type());
                cv.put("version", track.getVersion());
                cv.put("banner_type", track.getBannerType());
                cv.put("count", track.getCount());
                cv.put("length_time", track.getLengthTime());
                cv.put("num_join", track.getNumJoin());
                cv.put("number", track.getNumber());
                cv.put("point_praise", track.getPointPraise());
                cv.put("screen", track.getScreen());
                cv.put("size", track.getSize());
                cv.put("star", track.getStar());
                cv.put("status", track.getStatus());
                cv.put("title", track.getTitle());
                cv.put("user_id", track.getUserId());
                cv.put("voted", track.isVoted() ? 1 : 0);
                cv.put("numJoinStr", track.getNumJoinStr());
                cv.put("pointPraiseStr", track.getPointPraise());
                cv.put("typeStr", track.getTypeStr());

                // An existing row is updated in place; otherwise a new row is inserted.
                if (cursor != null && cursor.moveToNext()) {
                    int pathIndex = cursor.getColumnIndex("save_path");
                    String oldPath = cursor.getColumnName(pathIndex);
                    int ret = resolver.update(storyProviderUri, cv, "class_id=?", new String[]{track.getClass_id()});
                    // Zero rows updated becomes an IOException, which FileCallback's catch turns
                    // into a failure.
                    if (ret <= 0) {
                        throw new IOException("update db error");
                    } else {
                        // The track now points at the local file and is flagged as downloaded.
                        track.setUrl(Uri.fromFile(file).toString());
                        track.setIsDownload(1);
                        try {
                            //成功后删除旧文件
                            File oldFile = new File(oldPath);
                            // Failure to delete is ignored; the database update already succeeded.
                            if (oldFile.exists() && oldFile.isFile()) {
                                oldFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Uri uri = resolver.insert(storyProviderUri, cv);
                    if (uri == null) {
                        throw new IOException("insert db error");
                    } else {
                        track.setUrl(Uri.fromFile(file).toString());
                        track.setIsDownload(1);
                    }
                }
            } catch (Exception e) {
                // Every exception from the block, including the IOExceptions thrown above, leaves
                // as a new IOException.
                throw new IOException(e.getCause());
            } finally {
                // The cursor is closed on every path, including when the query returned null.
                IOUtils2.closeQuietly(cursor);
            }
        }
    }
}
