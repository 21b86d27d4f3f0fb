/*
 * Shows one page of a story list in a pull-to-refresh RecyclerView; the page number is the
 * fragment's "position" argument plus one. onCreateView sets the shared cache directory, inflates
 * the view once and starts the first load with getStoryList(true). getStoryList reads any cached
 * JSON for the page on a background thread, then posts a form request; a reply with result 1 is
 * written back to the cache by saveResponse and shown in the adapter. Every UI change is posted to
 * the main-thread handler. The adapter observes StoryContentProviderMapper from onViewCreated
 * until onDestroyView.
 */
package com.elrotro.media.ui;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.media.R;
import com.elrotro.media.adapter.StoryAdapter;
import com.elrotro.media.network.bean.TrackListBean;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.media.utils.MD5Utils;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class StoryListItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Cache directory shared by all instances, with a trailing separator; it must be set in
     * onCreateView before getStoryList builds file paths from it.
     */
    static String savePath;
    /**
     * Static main-looper handler that the background and OkHttp threads use to run adapter, toast
     * and spinner work on the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One OkHttp client shared by every instance, so all pages use the same connection pool.
     */
    static OkHttpClient client = new OkHttpClient.Builder().build();
    private View contentView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Created once with the view, filled from both cache and network, and registered as an
     * observer while the view exists.
     */
    StoryAdapter mStoryAdapter;


    // On the first load the cached list is shown first; the list is then always requested from the server.
    void getStoryList(final boolean initialized) {
        // If the host is not a StoryActivity, nothing is loaded and the spinner is left as it is.
        if (getActivity() != null && getActivity() instanceof StoryActivity) {
            final StoryActivity activity = (StoryActivity) getActivity();
            // Toasts use this application context, captured up front, because the callbacks can
            // run after the fragment has left its activity.
            final Context context = activity.getApplicationContext();
            // The cache file name is the MD5 of uid followed by the page number; for example uid
            // "abc" at position 0 hashes "abc1", the same page sent as "phase" below.
            final String key = MD5Utils.MD5(activity.uid + (getArguments().getInt("position", 0) + 1));
            // Runs on a background executor so the file read stays off the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    FileInputStream fis = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        // Only the first load reads the cache; a pull-to-refresh passes false and
                        // goes straight to the network.
                        if (initialized) {
                            bos = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            int len;
                            // A missing file throws here and the catch skips the cached display.
                            fis = new FileInputStream(savePath + key);
                            while (-1 != (len = fis.read(buf))) {
                                bos.write(buf, 0, len);
                            }
                            // Decoded as UTF-8, the same encoding saveResponse writes.
                            final TrackListBean bean = JSONObject.parseObject(new String(bos.toByteArray(), "utf-8"), TrackListBean.class);
                            // A zero delay only queues the update on the main thread, so the
                            // adapter is changed on the UI thread alone.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mStoryAdapter.refresh(bean.getList());
                                }
                            }, 0);
                        }
                    } catch (Exception e) {
                        // No usable cache; the network request below still runs.
                    } finally {
                        // Cleanup and the request sit in finally so the network call is made
                        // whether the cache read worked, failed or was skipped.
                        IOUtils2.closeQuietly(fis);
                        IOUtils2.closeQuietly(bos);
                        FormBody.Builder formBodyBuilder = new FormBody.Builder();
                        formBodyBuilder.add("uid", activity.uid);
                        formBodyBuilder.add("token", activity.token);
                        formBodyBuilder.add("client_type", "2");
                        formBodyBuilder.add("class_type", "42");
                        formBodyBuilder.add("currentPage", "1");
                        formBodyBuilder.add("app_pkg_name", activity.getPackageName());
                        formBodyBuilder.add("app_channel", activity.channel);
                        formBodyBuilder.add("client_version", activity.versionCode + "");
                        // Same page number as in the cache key, so the saved reply belongs to this
                        // page.
                        formBodyBuilder.add("phase", (getArguments().getInt("position", 0) + 1) + "");
                        // The path is appended straight to activity.host, so host has to end with
                        // a slash.
                        Request request = new Request.Builder().url(activity.host + "myt_market/clazzAction_getStoryClassListByType.do").post(formBodyBuilder.build()).build();
                        // enqueue calls back on an OkHttp worker thread, which is why each branch
                        // posts its UI work.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // On a transport failure the user gets a toast and the spinner
                                // stops.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                        if (mSwipeRefreshLayout.isRefreshing()) {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                }, 0);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The spinner is stopped for any response before parsing, so each
                                // outcome below only has to deal with the data.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mSwipeRefreshLayout.isRefreshing()) {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                }, 0);
                                if (response.isSuccessful()) {
                                    // string() reads the whole body into memory; the body can be
                                    // read only once, so this text is used for both parsing and
                                    // caching.
                                    String content = response.body().string();
                                    try {
                                        final TrackListBean bean = JSONObject.parseObject(content, TrackListBean.class);
                                        // Only replies with result 1 are cached, written raw on
                                        // this worker thread so the next first load parses the
                                        // same JSON.
                                        if (bean.getResult() == 1) saveResponse(key, content);
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The result is read again here because this code
                                                // runs later on the main thread.
                                                if (bean.getResult() == 1) {
                                                    mStoryAdapter.refresh(bean.getList());
                                                } else {
                                                    // Skipped if the fragment has been detached by the
                                                    // time the post runs.
                                                    if (StoryListItemFragment.this.getActivity() != null) {
                                                        Toast.makeText(context, bean.getDescription(), Toast.LENGTH_SHORT).show();
                                                        // Result -1: log out through the application's private logout() and close the screen.
                                                        if (-1 == bean.getResult()) {
                                                            Application application = StoryListItemFragment.this.getActivity().getApplication();
                                                            try {
                                                                // getDeclaredMethod finds logout only if the
                                                                // application's own runtime class declares it; if
                                                                // not, the exception is printed and finally still
                                                                // closes the activity.
                                                                Method logout = application.getClass().getDeclaredMethod("logout");
                                                                logout.setAccessible(true);
                                                                logout.invoke(application);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            } finally {
                                                                StoryListItemFragment.this.getActivity().finish();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }, 0);
                                    } catch (JSONException e) {
                                        // Body text that fastjson cannot parse gets its own toast
                                        // and stops the spinner.
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "解析异常", Toast.LENGTH_SHORT).show();
                                                if (mSwipeRefreshLayout.isRefreshing()) {
                                                    mSwipeRefreshLayout.setRefreshing(false);
                                                }
                                            }
                                        }, 0);
                                    }
                                } else {
                                    // A non-2xx status is reported with the same toast as a failed
                                    // connection.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                            if (mSwipeRefreshLayout.isRefreshing()) {
                                                mSwipeRefreshLayout.setRefreshing(false);
                                            }
                                        }
                                    }, 0);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set only while savePath is empty, so the first fragment to create a view fixes the
        // directory for all of them.
        if (TextUtils.isEmpty(savePath))
            savePath = getActivity().getExternalCacheDir().getAbsolutePath() + File.separator;
        // The inflated view is kept across view recreation, so the setup and the first load run
        // once per fragment instance and later calls return the same view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_story_list_item, container, false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.SwipeRefreshLayout);
            mRecyclerView = (RecyclerView) contentView.findViewById(R.id.RecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
            mStoryAdapter = new StoryAdapter(getActivity());
            mRecyclerView.setAdapter(mStoryAdapter);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            // setRefreshing(true) shows the spinner without calling onRefresh, so the first load
            // is started by the next line alone.
            mSwipeRefreshLayout.setRefreshing(true);
            getStoryList(true);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer added in onViewCreated so the mapper does not keep notifying an
        // adapter whose view is gone.
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).deleteObserver(mStoryAdapter);
    }

    @Override
    public void onRefresh() {
        // A pull skips the cache and asks the server only; the response handler stops the spinner.
        getStoryList(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paired with the removal in onDestroyView; it runs for each view creation, including the
        // reused contentView.
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).addObserver(mStoryAdapter);
    }

    /**
     * Overwrites any earlier file for the key; write errors are ignored, so the reply is still
     * shown even when caching fails.
     */
    void saveResponse(String key, String content) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath + key);
            fos.write(content.getBytes(Charset.forName("utf-8")));
            fos.flush();
        } catch (Exception e) {
            return;
        } finally {
            IOUtils2.closeQuietly(fos);
        }
    }
}
