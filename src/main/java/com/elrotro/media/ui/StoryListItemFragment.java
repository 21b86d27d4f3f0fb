package com.elrotro.media.ui;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.a.k;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import c.ab;
import c.e_2;
import c.f;
import c.p;
import c.w;
import c.z;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.media.R;
import com.elrotro.media.adapter.StoryAdapter;
import com.elrotro.media.network.bean.TrackListBean;
import com.elrotro.media.utils.IOUtils;
import com.elrotro.media.utils.MD5Utils;
import com.elrotro.media.utils.StoryContentProviderMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class StoryListItemFragment extends k implements SwipeRefreshLayout.OnRefreshListener {

    static String savePath;
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    static w client = new w.a_2().a();
    private View contentView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    StoryAdapter mStoryAdapter;


    // On the first load the cached list is shown first; the list is then always requested from the server.
    void getStoryList(final boolean initialized) {
        if (getActivity() != null && getActivity() instanceof StoryActivity) {
            final StoryActivity activity = (StoryActivity) getActivity();
            final Context context = activity.getApplicationContext();
            final String key = MD5Utils.MD5(activity.uid + (getArguments().getInt("position", 0) + 1));
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    FileInputStream fis = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        if (initialized) {
                            bos = new ByteArrayOutputStream();
                            byte[] buf = new byte[1024];
                            int len;
                            fis = new FileInputStream(savePath + key);
                            while (-1 != (len = fis.read(buf))) {
                                bos.write(buf, 0, len);
                            }
                            final TrackListBean bean = JSONObject.parseObject(new String(bos.toByteArray(), "utf-8"), TrackListBean.class);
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
                        IOUtils.closeQuietly(fis);
                        IOUtils.closeQuietly(bos);
                        p.a_2 formBodyBuilder = new p.a_2();
                        formBodyBuilder.a("uid", activity.uid);
                        formBodyBuilder.a("token", activity.token);
                        formBodyBuilder.a("client_type", "2");
                        formBodyBuilder.a("class_type", "42");
                        formBodyBuilder.a("currentPage", "1");
                        formBodyBuilder.a("app_pkg_name", activity.getPackageName());
                        formBodyBuilder.a("app_channel", activity.channel);
                        formBodyBuilder.a("client_version", activity.versionCode + "");
                        formBodyBuilder.a("phase", (getArguments().getInt("position", 0) + 1) + "");
                        z request = new z.a_2().a(activity.host + "myt_market/clazzAction_getStoryClassListByType.do").a(formBodyBuilder.a()).b();
                        client.a(request).a(new f() {
                            @Override
                            public void onFailure(e_2 call, IOException e) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                        if (mSwipeRefreshLayout.b()) {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                }, 0);
                            }

                            @Override
                            public void onResponse(e_2 call, ab response) throws IOException {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mSwipeRefreshLayout.b()) {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                    }
                                }, 0);
                                if (response.c()) {
                                    String content = response.g().f();
                                    try {
                                        final TrackListBean bean = JSONObject.parseObject(content, TrackListBean.class);
                                        if (bean.getResult() == 1) saveResponse(key, content);
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (bean.getResult() == 1) {
                                                    mStoryAdapter.refresh(bean.getList());
                                                } else {
                                                    if (StoryListItemFragment.this.getActivity() != null) {
                                                        Toast.makeText(context, bean.getDescription(), Toast.LENGTH_SHORT).show();
                                                        // Result -1: log out through the application's private logout() and close the screen.
                                                        if (-1 == bean.getResult()) {
                                                            Application application = StoryListItemFragment.this.getActivity().getApplication();
                                                            try {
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
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "解析异常", Toast.LENGTH_SHORT).show();
                                                if (mSwipeRefreshLayout.b()) {
                                                    mSwipeRefreshLayout.setRefreshing(false);
                                                }
                                            }
                                        }, 0);
                                    }
                                } else {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                            if (mSwipeRefreshLayout.b()) {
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
        if (TextUtils.isEmpty(savePath))
            savePath = getActivity().getExternalCacheDir().getAbsolutePath() + File.separator;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_story_list_item, container, false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.SwipeRefreshLayout);
            mRecyclerView = (RecyclerView) contentView.findViewById(R.id.RecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
            mStoryAdapter = new StoryAdapter(getActivity());
            mRecyclerView.setAdapter(mStoryAdapter);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setRefreshing(true);
            getStoryList(true);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).deleteObserver(mStoryAdapter);
    }

    @Override
    public void onRefresh() {
        getStoryList(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).addObserver(mStoryAdapter);
    }

    void saveResponse(String key, String content) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath + key);
            fos.write(content.getBytes(Charset.forName("utf-8")));
            fos.flush();
        } catch (Exception e) {
            return;
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
}
