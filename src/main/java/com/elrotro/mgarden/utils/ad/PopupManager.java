/*
 * Fetches the popup list for an action id in the background and keeps the popups in a queue
 * ordered by popupIndex. A popup whose image is missing is queued only after its image download
 * finishes. Images are stored under "popupAd" and named by the MD5 of their URL. Popups reach
 * observers through dispatchNext, which for action "15" passes the whole queue and otherwise
 * removes and passes the head. The ready flag allows exactly one automatic dispatch, on the first
 * enqueue after loadPopups set it. For "15", the last downloaded popup is cached per uid and is
 * used as a fallback when the server returns an empty list.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.data.PWInfoBean;
import com.elrotro.mgarden.data.PWResponseBean;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.netutils.DownloadManager;
import com.elrotro.mgarden.utils.netutils.DownloadObservable;
import com.elrotro.mgarden.utils.netutils.DownloadObserver;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PopupManager extends ObservableSupport {


    private static PopupManager instance = new PopupManager();;

    /**
     * The queue is kept ascending by popupIndex; a new bean goes before existing beans with an
     * equal index.
     */
    private LinkedList<PWInfoBean> pendingQueue = new LinkedList<PWInfoBean>();

    /**
     * Holds each download observer created in processPopupList.
     */
    private ArrayList<DownloadObserver> observers = new ArrayList<DownloadObserver>();

    private AtomicBoolean ready = new AtomicBoolean(true);

    /**
     * The latest action id also controls dispatch mode and caching in callbacks that arrive later.
     */
    private String actionId;

    public static PopupManager getInstance() {
        return instance;
    }

    private PopupManager() {
    }

    public void loadPopups(String actionId){
        if (UserInfo.get() == null) {
            return;
        }
        this.actionId = actionId;

        // This is set before the credential check, so a call that returns early still changes
        // whether the next enqueue dispatches automatically.
        ready.set("14".equals(actionId) || "15".equals(actionId));

        final String uid = UserInfo.get().getUid();
        final String token = UserInfo.get().getToken();
        if (uid == null || uid.length() == 0 || token == null || token.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("actionId", actionId);
        // Debug builds post to a separate endpoint; the request runs in the background, and the
        // callback may arrive after a later loadPopups changed actionId.
        NetAction.doPostBackground(Platform.get().getAppManager().isDebug() ? "http://10.0.1.73:7777/common/popup/getPopupWindowList"
                : "https://api.example:7776/common/popup/getPopupWindowList", params, new NetAction.Callback() {
            @Override
            public void success(NetResult netResult) {
                onPopupList((PWResponseBean) netResult);
            }
            public void onPopupList(PWResponseBean result) {
                if (result != null) {
                    processPopupList(result.getInfo());
                }
            }
        });
    }

    /**
     * Returns true only when a logged-in uid exists, the queue is non-empty and at least one
     * observer is registered, meaning something was handed out.
     */
    public synchronized boolean dispatchNext() {
        if (UserInfo.get() == null || UserInfo.get().getUid() == null || UserInfo.get().getUid().length() == 0) {
            return false;
        }
        if (pendingQueue == null || pendingQueue.size() == 0) {
            return false;
        }
        if (countObservers() == 0) {
            return false;
        }
        setChanged();
        if (actionId != null && actionId.equals("15")) {
            // Observers receive the live queue itself, so nothing is removed here.
            notifyObservers(pendingQueue);
        } else {
            notifyObservers(pendingQueue.removeFirst());
        }
        return true;
    }

    /**
     * Synchronized on the same monitor as processPopupList and dispatchNext, because download
     * callbacks can call it at other times.
     */
    private synchronized void enqueue(PWInfoBean bean) {
        if (bean == null) {
            return;
        }
        if (pendingQueue.size() == 0) {
            pendingQueue.add(bean);
        } else {
            int pos = 0;
            for (PWInfoBean info : pendingQueue) {
                // Worked example: for indices [1,3,5] and a new bean with index 3, pos stops at 1,
                // giving [1,3(new),3,5].
                if (info.getPopupIndex() < bean.getPopupIndex()) {
                    pos++;
                } else {
                    break;
                }
            }
            pendingQueue.add(pos, bean);
        }
        // Once this auto-dispatch runs, ready stays false, so later beans wait for an explicit
        // dispatchNext.
        if (ready.get()) {
            ready.set(false);
            dispatchNext();
        }
    }

    public void clearQueue(){
        pendingQueue.clear();
    }

    private synchronized void processPopupList(List<PWInfoBean> popups) {
        // An empty or null list leaves the queue untouched, except for action "15".
        if (popups == null || popups.size() == 0) {
            if (actionId == null || !actionId.equals("15")) {
                return;
            }

            if (UserInfo.get() != null) {
                // For "15", the queue is replaced by the single cached bean for this uid, if one
                // parses.
                pendingQueue.clear();
                Preferences preferences = PreferenceStore.getOfficialAccountPreferences();
                PWInfoBean bean = JSONObject.parseObject(preferences.getString(UserInfo.get().getUid()), PWInfoBean.class);
                if (bean == null) {
                    return;
                }
                bean.setActionId(15);
                File file = new File(Platform.get().getAppManager().getAbsPath() + "popupAd" + File.separator + Md5Utils.md5Hex(bean.getImgUrl()));
                // The bundled logo image is used when the downloaded file is gone or the cached
                // bean has no path.
                if (!file.exists() || bean.getImgPath() == null || bean.getImgPath().isEmpty()){
                    bean.setImgPath("logo" + File.separator + "oa_pop.png");
                }
                enqueue(bean);
            }
            return;
        }
        // A non-empty response replaces whatever was queued before.
        pendingQueue.clear();
        for (PWInfoBean bean : popups) {
            if (bean == null) {
                continue;
            }
            File file = new File(Platform.get().getAppManager().getAbsPath() + "popupAd" + File.separator + Md5Utils.md5Hex(bean.getImgUrl()));
            // A popup with its image already on disk is queued at once; the others join only after
            // their download, so the first popup to arrive may be auto-dispatched before
            // lower-indexed ones.
            if (file.exists()) {
                if (actionId != null && actionId.equals("15")){
                    bean.setActionId(15);
                }
                bean.setImgPath(file.getAbsolutePath());
                enqueue(bean);
            } else {
                PopupDownloadObserver popupDownloadObserver = new PopupDownloadObserver(bean, Md5Utils.md5Hex(bean.getImgUrl()));
                observers.add(popupDownloadObserver);
                DownloadObservable popupObservable = new DownloadObservable(Md5Utils.md5Hex(bean.getImgUrl()), null, bean.getImgUrl(), file.getAbsolutePath());
                DownloadObservable observable = DownloadManager.getInstance().download(popupObservable);
                // This is the observer added just above, now attached to the observable that
                // DownloadManager returned.
                observable.addObserver(observers.get(observers.size() - 1));
            }
        }
    }


    /**
     * Queues a popup once its image download reports completion, using the MD5 name as both file
     * name and tag.
     */
    private class PopupDownloadObserver implements DownloadObserver {

        private PWInfoBean bean;

        private String imageName;

        public PopupDownloadObserver(PWInfoBean bean, String imageName) {
            this.bean = bean;
            this.imageName = imageName;
        }

        @Override
        public void onState(int state) {
            // 16: the image download has finished
            if (state == 16) {
                // This rebuilds the same path the download wrote to in processPopupList.
                bean.setImgPath(Platform.get().getAppManager().getAbsPath() + "popupAd" + File.separator + imageName);
                // The bean is saved as JSON under the uid so a later empty "15" response can fall
                // back to it.
                if (actionId != null && actionId.equals("15") && UserInfo.get() != null){
                    bean.setActionId(15);
                    Preferences preferences = PreferenceStore.getOfficialAccountPreferences();
                    preferences.putString(UserInfo.get().getUid(), JSONObject.toJSONString(bean)).flush();
                }
                enqueue(bean);
            }
        }

        @Override
        public void onProgress(long progress, long length) {
        }

        @Override
        public String getTag() {
            return imageName;
        }
    }

}
