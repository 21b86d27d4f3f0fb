/*
 * Fetches paged pop-up messages per user and broadcasts each result, success or error, to
 * observers as an MCResponse. Successful responses are kept in memory by uid and persisted to an
 * MC.xml properties file. That file is loaded lazily on the first cacheResponse call, so a later
 * page-1 fetch or a new observer can be answered from cache at once. Message ids marked read
 * locally are re-applied to every later fetch result for that uid.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.utils.netutils.MCResponse;
import com.elrotro.mgarden.utils.netutils.MCbean;
import com.elrotro.mgarden.utils.netutils.NetAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observer;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MessageManager extends ObservableSupport {

    private Properties properties;
    /**
     * Holds the last successful page-1 response per uid, plus whatever was loaded from the XML
     * file.
     */
    private HashMap<String, MCResponse> responseCache = new HashMap<>();
    /**
     * Message ids the user has read in this session, keyed by uid; used to force status 1 on
     * fetched beans.
     */
    private HashMap<String, HashSet<Integer>> readMsgIds = new HashMap<String, HashSet<Integer>>();

    private String filePath;

    private boolean testServer;

    public MessageManager(String path, boolean testServer) {
        this.filePath = path + (path.startsWith(File.separator) ? "" : File.separator) + "MC.xml";
        this.testServer = testServer;
    }


    private static MessageManager instance;

    /**
     * Only the first call's path and testServer take effect; later arguments are ignored once the
     * instance exists.
     */
    public static MessageManager getInstance(String path, boolean testServer) {
        synchronized (MessageManager.class) {
            if (instance == null) {
                instance = new MessageManager(path, testServer);
            }
        }
        return instance;
    }

    /**
     * The lock covers only handing the task to ClassCache.executor; the load, cache replay and
     * network post run on that executor.
     */
    public synchronized void fetchMessages(final HashMap<String, String> param) {

        ClassCache.executor.execute(new Runnable() {

            @Override
            public void run() {
                // A null message only triggers the lazy load of the XML cache, so the containsKey
                // check below can see entries saved earlier.
                cacheResponse(null, param);

                // On page 1, observers get the cached response first and then the fresh one when
                // the post returns.
                if ("1".equals(param.get("currentPage"))  && responseCache.containsKey(param.get("uid"))) {
                    notifyResponse(responseCache.get(param.get("uid")));
                }

                NetAction.doPost(
                        testServer ? "http://test.garden-service.example:7777/common/findMessageByPop" : "https://cloud.garden-service.example:7776/common/findMessageByPop",
                        param, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                MCResponse mcResponse = new MCResponse();
                                mcResponse.setResult(-1);
                                mcResponse.setDescription(e.getMessage());
                                notifyResponse(mcResponse);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    if (response.isSuccessful()) {

                                        MCResponse mcResponse = JSONObject.parseObject(response.body().string(), MCResponse.class);

                                        // Only page 1 of a result-1 response replaces the
                                        // in-memory cache. A null info here throws, and the catch
                                        // reports it as -1.
                                        if (1 == mcResponse.getResult()) {
                                            if (1 == mcResponse.getInfo().getPageNum()) {
                                                responseCache.put(param.get("uid"), mcResponse);
                                            }
                                        }

                                        HashSet<Integer> mids = readMsgIds.get(param.get("uid"));

                                        if (mcResponse.getInfo() != null && mcResponse.getInfo().getList() != null) {

                                            // These beans belong to the object just cached, so the
                                            // uid and read status set here also apply to the
                                            // cached copy.
                                            for (MCbean mcBean : mcResponse.getInfo().getList()) {
                                                mcBean.setUid(param.get("uid"));
                                                if (mids != null && mids.contains(mcBean.getMsgId())) {
                                                    mcBean.setStatus(1);
                                                }
                                            }
                                        }

                                        cacheResponse(mcResponse, param);
                                        notifyResponse(mcResponse);
                                    } else {
                                        // Non-success HTTP replies are reported with the HTTP
                                        // status code as the result.
                                        MCResponse mcResponse = new MCResponse();
                                        mcResponse.setResult(response.code());
                                        mcResponse.setDescription(response.message());
                                        notifyResponse(mcResponse);
                                    }
                                } catch (Exception e) {
                                    MCResponse mcResponse = new MCResponse();
                                    mcResponse.setResult(-1);
                                    mcResponse.setDescription(e.getMessage());
                                    notifyResponse(mcResponse);
                                }
                            }
                        });
            }
        });
    }

    public synchronized void cacheResponse(MCResponse message, final HashMap<String, String> param) {

        // Without a uid there is no cache key, so nothing is loaded or stored.
        if (!param.containsKey("uid") || param.get("uid") == null) {
            return;
        }

        try {
            // properties is assigned before loading, so a missing or unreadable file leaves it
            // empty but non-null, and loading is not retried; the IOException is swallowed.
            if (properties == null) {
                properties = new Properties();
                properties.loadFromXML(new FileInputStream(filePath));

                for (Object prop : properties.keySet()) {
                    responseCache.put(prop + "", JSONObject.parseObject(properties.getProperty(prop + ""), MCResponse.class));
                }
            }

            // Only result-1 responses are written, replacing the uid's entry and rewriting the
            // whole file.
            if (message != null && 1 == message.getResult()) {
                properties.put(param.get("uid"), JSONObject.toJSONString(message));
                properties.storeToXML(new FileOutputStream(filePath), null);
            }
        } catch (IOException e) {
        }
    }

    private void notifyResponse(MCResponse response) {
        if (response != null) {
            setChanged();
            notifyObservers(response);
        }
    }

    /**
     * Observers receive the bean itself, not an MCResponse. The id is then remembered so later
     * fetches for the same uid mark it with status 1.
     */
    public void markMessageRead(MCbean message) {
        if (message != null) {
            setChanged();
            notifyObservers(message);
        }

        if (message != null && message.getUid() != null) {
            if (!readMsgIds.containsKey(message.getUid())) {
                readMsgIds.put(message.getUid(), new HashSet<Integer>());
            }

            readMsgIds.get(message.getUid()).add(message.getMsgId());
        }
    }


    /**
     * After registering, only this observer gets an immediate update with the cached response for
     * uuid; other observers are not notified.
     */
    public synchronized void addObserverWithCache(Observer observer, String uuid) {
        super.addObserver(observer);

        if (observer != null && uuid != null && responseCache.containsKey(uuid)) {
            observer.update(this, responseCache.get(uuid));
        }
    }
}
