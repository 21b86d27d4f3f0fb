/*
 * Background job that merges server-supplied channel and class rows into two content-provider
 * tables, then reassigns rows left under a previous uid to the current uid, and finally notifies
 * observers. The constructor only stores its inputs; onRun calls syncChannels, syncClasses and
 * transferProgress in that order, and they share nothing but the constructor fields. Rows are
 * matched by concatenating their uid, class id and (for channels) channel id without a separator.
 * A stored row is overwritten only while its is_need_sync is 0.
 */
package com.elrotro.mgarden.job;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.mgarden.utils.IOUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ChannelClassSyncJob extends Job {
    ArrayList<HashMap<String,String>> channels;
    ArrayList<HashMap<String,String>> classes;
    String uid;
    String sourceUid;
    public ChannelClassSyncJob(String uid, String sourceUid, ArrayList<HashMap<String,String>> channelMap, ArrayList<HashMap<String,String>> classMap){
        // Priority 1000, persisted so the job survives a process restart, and grouped by class
        // name plus uid so this library runs jobs for the same uid one after another.
        super(new Params(1000).persist().groupBy(ChannelClassSyncJob.class.getName()+uid));
        this.uid = uid;
        this.sourceUid = sourceUid;

        // The lists are kept by reference, so changes the caller makes before the job runs are
        // seen here.
        this.channels = channelMap;
        this.classes = classMap;
    }

    /**
     * Nothing happens when the job is queued.
     */
    @Override
    public void onAdded() {

    }

    private void syncChannels() {
        // A null or empty list leaves the table unchanged.
        if ((this.channels == null)||(this.channels.size()<=0)) {
            return;
        }
        Cursor c = null;

        try{

            ContentResolver resolver = getApplicationContext().getContentResolver();
            // Only the first entry's uid selects the existing rows, so an entry with a different
            // uid finds no match and is inserted as a new row.
            c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), null, "uid = ?", new String[]{this.channels.get(0).get("uid")}, null);
            HashMap<String, Integer> all = new HashMap<String, Integer>();
            HashMap<String, Integer> ids = new HashMap<String, Integer>();
            StringBuilder sb = new StringBuilder();
            // Builds the match key for each stored row, e.g. uid "7", class "12", channel "3"
            // gives "7123"; if two rows share a key, the later row wins in both maps.
            while (c.moveToNext()) {
                sb.delete(0, sb.length());
                sb.append(c.getString(c.getColumnIndex("uid")));
                sb.append(c.getString(c.getColumnIndex("u_cls_id")));
                sb.append(c.getString(c.getColumnIndex("u_ch_id")));
                String key = sb.toString();
                all.put(key, c.getInt(c.getColumnIndex("is_need_sync")));
                ids.put(key, c.getInt(c.getColumnIndex("_id")));
            }

            // Column names are read before the cursor is closed; they filter the incoming map so
            // keys with no matching table column are dropped.
            String[] cols = c.getColumnNames();
            IOUtils2.closeQuietly(c);

            ContentValues cv = new ContentValues();
            ArrayList<ContentValues> fis = new ArrayList<ContentValues>();
            Uri chInit = Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init");

            for (HashMap<String, String> ch : this.channels) {
                sb.delete(0, sb.length());
                sb.append(ch.get("uid"));
                sb.append(ch.get("u_cls_id"));
                sb.append(ch.get("u_ch_id"));
                String key = sb.toString();
                if (all.containsKey(key)) {
                    // A stored row is overwritten only when its flag is 0; rows with any other
                    // flag value are left as they are.
                    if (all.get(key) == 0) {
                        // The shared ContentValues is cleared so fields from the previous channel
                        // do not carry over.
                        cv.clear();
                        for (String col : cols) {
                            if (ch.containsKey(col)) {
                                cv.put(col, ch.get(col));
                            }
                        }
                        try {
                            // Updates go through the init URI by _id; if an update throws, only
                            // that row is skipped and the loop goes on.
                            resolver.update(chInit, cv, "_id = ?", new String[]{ids.get(key) + ""});
                        }catch (Exception ex){
                            //update 失败就跳过
                        }

                    }
                } else {
                    // New rows start with is_need_sync 0, unless the incoming map has an
                    // is_need_sync key, whose value then replaces it.
                    ContentValues ccv = new ContentValues();
                    ccv.put("is_need_sync", 0);
                    for (String col : cols) {
                        if (ch.containsKey(col)) {
                            ccv.put(col, ch.get(col));
                        }
                    }
                    fis.add(ccv);
                }
            }

            if (fis.size() > 0) {
                ContentValues[] fiList = new ContentValues[fis.size()];
                fis.toArray(fiList);
                // All new rows are inserted in one bulkInsert after the loop.
                resolver.bulkInsert(chInit, fiList);
            }

        } catch (Exception e) {
            //TODO 如果是sql异常
        } finally {
            // Closes the cursor when an exception skipped the earlier close.
            IOUtils2.closeQuietly(c);
        }
    }
    private void syncClasses() {
        if ((this.classes == null)||(this.classes.size()<=0)) {
            return;
        }
        Cursor c = null;
        try{

            ContentResolver resolver = getApplicationContext().getContentResolver();
            // Same lookup as for channels, but rows are keyed only by uid plus class id.
            c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), null, "uid = ?", new String[]{this.classes.get(0).get("uid")}, null);
            HashMap<String, Integer> all = new HashMap<String, Integer>();
            HashMap<String, Integer> ids = new HashMap<String, Integer>();
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                sb.delete(0, sb.length());
                sb.append(c.getString(c.getColumnIndex("uid")));
                sb.append(c.getString(c.getColumnIndex("u_cls_id")));
                String key = sb.toString();
                all.put(key, c.getInt(c.getColumnIndex("is_need_sync")));
                ids.put(key, c.getInt(c.getColumnIndex("_id")));
            }

            String[] cols = c.getColumnNames();
            IOUtils2.closeQuietly(c);

            ContentValues cv = new ContentValues();
            ArrayList<ContentValues> fis = new ArrayList<ContentValues>();
            Uri chInit = Uri.parse("content://com.elrotro.appstore.ma.provider/update_class/init");

            for (HashMap<String, String> ch : this.classes) {
                sb.delete(0, sb.length());
                sb.append(ch.get("uid"));
                sb.append(ch.get("u_cls_id"));
                String key = sb.toString();
                if (all.containsKey(key)) {
                    if (all.get(key) == 0) {
                        cv.clear();
                        for (String col : cols) {
                            if (ch.containsKey(col)) {
                                cv.put(col, ch.get(col));
                            }
                            // This update sits inside the column loop, so it runs once per table
                            // column, each time with the values gathered so far; only the last
                            // call carries every matching column.
                            try {
                                resolver.update(chInit, cv, "_id = ?", new String[]{ids.get(key) + ""});
                            } catch (Exception e) {
                                //update 失败就跳过
                            }
                        }
                    }
                } else {
                    ContentValues ccv = new ContentValues();
                    ccv.put("is_need_sync", 0);
                    for (String col : cols) {
                        if (ch.containsKey(col)) {
                            ccv.put(col, ch.get(col));
                        }
                    }
                    fis.add(ccv);
                }
            }

            if (fis.size() > 0) {
                ContentValues[] fiList = new ContentValues[fis.size()];
                fis.toArray(fiList);
                resolver.bulkInsert(chInit, fiList);
            }

        }catch (Exception e){
            //TODO 如果是sql异常
        } finally {
            IOUtils2.closeQuietly(c);
        }

    }

    /**
     * 如果不是同一用户相同token，则先把之前的记录更新为当前的用户名
     */
    private void transferProgress(){
        // Runs only when a previous uid is given and differs from the current uid.
        if (!TextUtils.isEmpty(sourceUid)&&!TextUtils.equals(sourceUid,this.uid)){
            Cursor c = null;
            String previous = sourceUid;
            try{
                ContentResolver resolver = getApplicationContext().getContentResolver();
                // Maps each class id held by the previous uid to its row _id.
                c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), new String[]{"_id","u_cls_id"},  "uid = ?", new String[]{previous}, null);

                HashMap<String, Integer> clClsMap = new HashMap<String, Integer>();
                if (c!=null){
                    while(c.moveToNext()){
                        clClsMap.put(c.getString(1), c.getInt(0));
                    }
                    IOUtils2.closeQuietly(c);
                }


                if (clClsMap.size()>0){
                    HashSet<String> target = null;
                    // Class ids the current uid already has; these rows are not moved.
                    c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), new String[]{"u_cls_id"}, "uid = ?" ,new String[]{this.uid},null);
                    if (c!=null) {
                        target = new HashSet<String>();
                        while (c.moveToNext()){
                            target.add(c.getString(0));
                        }
                        Uri updateClass = Uri.parse("content://com.elrotro.appstore.ma.provider/update_class");
                        ContentValues cv = new ContentValues();
                        cv.put("uid",this.uid);
                        for(String key:clClsMap.keySet()){
                            // A previous-uid row moves to the current uid only when the current
                            // uid has no row for that class, e.g. previous {A, B} and current {B}
                            // moves only A. The clashing row stays under the previous uid.
                            if (!target.contains(key)){
                                resolver.update(updateClass,cv,"_id=?",new String[]{clClsMap.get(key)+""});
                            }
                        }
                    }

                }
                // The map is reused for channel rows, keyed by class id plus channel id.
                clClsMap = new HashMap<String, Integer>();
                // Closes the cursor from the class query when that branch ran.
                IOUtils2.closeQuietly(c);
                c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), new String[]{"_id","u_cls_id","u_ch_id"}, "uid = ?", new String[]{previous}, null);
                if (c!=null){
                    while(c.moveToNext()){
                        String key = c.getString(1) + c.getString(2);
                        clClsMap.put(key, c.getInt(0));
                    }
                    IOUtils2.closeQuietly(c);
                }
                if (clClsMap.size()>0){
                    HashSet<String> chaps = null;
                    c = resolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), new String[]{"u_cls_id","u_ch_id"}, "uid = ?" ,new String[]{this.uid},null);
                    if (c!=null){
                        chaps = new HashSet<String>();
                        while(c.moveToNext()){
                            chaps.add(c.getString(0)+c.getString(1));
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("uid",this.uid);
                        Uri channeler = Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch");
                        for(String key:clClsMap.keySet()){
                            // Same rule for channels: a row moves only if the current uid has no
                            // row with the same class and channel pair.
                            if (!chaps.contains(key)){
                                resolver.update(channeler,cv,"_id=?",new String[]{clClsMap.get(key)+""});
                            }
                        }
                    }

                }


            }catch (Exception e){
                //TODO 如果是sql异常
            }finally {
                // Closes whichever cursor is still open after an exception.
                IOUtils2.closeQuietly(c);
            }

        }

    }

    @Override
    public void onRun() throws Throwable {
        // The sync steps catch their own exceptions, so a failing step does not stop the steps
        // after it.
        try{
            //1、先同步服务器结果
            this.syncChannels();
            this.syncClasses();
            //2、再处理旧记录
            this.transferProgress();
        }finally{
            // Sent from finally, so observers of the update_class/update URI are notified even if
            // a step throws.
            getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class")
                    .buildUpon().appendPath("update").build(), null);
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable asks for a rerun; the retry limit below bounds how many runs happen.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return 1;
    }

    /**
     * A cancelled job needs no cleanup, because all writes go straight to the provider.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }
}
