/*
 * Builds the home feed as one RecyclerView in which a VirtualLayoutManager and a DelegateAdapter
 * stack, in a fixed order, a banner, a category grid and three titled sections: recommendations,
 * ads and topics. Creating the view starts a refresh at once, and pulling down starts another.
 * While firstLoad is true, a refresh first shows a per-user cached copy and then fetches from the
 * server, and the server response replaces the screen and is written back to the cache.
 * showHomePage hands each part of the response to its adapter and keeps the category list for
 * section clicks, also setting it on MoreActivity's static field. Category and section clicks open
 * detail, list or web screens, and the banner's auto-play follows onResume, onStop and onDestroy.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.CategoryBean;
import com.elrotro.appstore.pb.bean.HomePageResponseBean;
import com.elrotro.appstore.pb.ui.adapter.AdBannerAdapter;
import com.elrotro.appstore.pb.ui.adapter.BannerAdapter;
import com.elrotro.appstore.pb.ui.adapter.FunctionGridAdapter;
import com.elrotro.appstore.pb.ui.adapter.RecommendAdapter;
import com.elrotro.appstore.pb.ui.adapter.TitleAdapter;
import com.elrotro.appstore.pb.ui.adapter.TopicAdapter;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.user.AppConstants;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.FileUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeFragment extends BaseFragment implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        RecyclerRefreshLayout.OnRefreshListener, FunctionGridAdapter.OnFunctionClickListener,
        TitleAdapter.TitleClickListener {

  /**
   * Inflated once. Later onCreateView calls return it without rebuilding the adapters or starting
   * a refresh.
   */
  private View rootView;
  private RecyclerRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private VirtualLayoutManager layoutManager;
  private DelegateAdapter delegateAdapter;
  private TopicAdapter topicAdapter;

  /**
   * The latest category list from a successful page, passed to MoreActivity on section clicks. It
   * is null until the first page with result 1 arrives.
   */
  private ArrayList<CategoryBean> categoryList;
  private FunctionGridAdapter functionAdapter;
  private TitleAdapter titleAdapter;
  private BannerAdapter bannerAdapter;
  private RecommendAdapter recommendAdapter;
  private AdBannerAdapter adAdapter;
  /**
   * While true, onRefresh takes the path that shows the cache first.
   */
  private boolean firstLoad = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_home, container, false);
      refreshLayout = rootView.findViewById(R.id.RecyclerRefreshLayout);
      refreshLayout.setRefreshView(new MTRefreshHeaderView2(AppContext.context), new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      recyclerView = rootView.findViewById(R.id.RecyclerView);
      // container is dereferenced here, so this fragment needs a parent container when its view is
      // first created.
      layoutManager = new VirtualLayoutManager(container.getContext());
      recyclerView.setLayoutManager(layoutManager);
      delegateAdapter = new DelegateAdapter(layoutManager, false);
      bannerAdapter = new BannerAdapter(getActivity());
      functionAdapter = new FunctionGridAdapter();
      functionAdapter.setListener(this);
      recommendAdapter = new RecommendAdapter(getActivity());
      adAdapter = new AdBannerAdapter(getActivity());
      topicAdapter = new TopicAdapter(getActivity());
      // The order of addAdapter calls is the on-screen order: the banner, the grid, then each
      // title followed by its section.
      delegateAdapter.addAdapter(bannerAdapter);
      delegateAdapter.addAdapter(functionAdapter);
      // titleAdapter is reassigned for each section, so after setup the field holds only the
      // weekly-projects title. The earlier titles live only inside delegateAdapter.
      titleAdapter = new TitleAdapter(TitleAdapter.SectionType.DAILY_RECOMMENDATION,
          "今日推荐", false);
      delegateAdapter.addAdapter(titleAdapter);
      delegateAdapter.addAdapter(recommendAdapter);
      titleAdapter = new TitleAdapter(TitleAdapter.SectionType.HIGH_QUALITY_GOODS_EARLY_EDUCATION,
          "精品早教", false);
      delegateAdapter.addAdapter(titleAdapter);
      delegateAdapter.addAdapter(adAdapter);
      titleAdapter = new TitleAdapter(TitleAdapter.SectionType.THIS_WEEK_THE_PROJECTS,
          "本周专题", true);
      // This is the only title given a click listener, and the only one built with true as its
      // third argument.
      titleAdapter.setListener(this);
      delegateAdapter.addAdapter(titleAdapter);
      delegateAdapter.addAdapter(topicAdapter);
      refreshLayout.setOnRefreshListener(this);
      // The spinner is turned on by hand because this first refresh is started in code, not by a
      // pull gesture.
      refreshLayout.setRefreshing(true);
      onRefresh();
    }
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Looked up in the view passed in, which is the cached rootView. The listener is set again
    // each time onViewCreated runs.
    view.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MusicPlayActivity.launch(getActivity());
      }
    });
  }

  public void unused() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // The adapter is created in onCreateView, so the null checks cover lifecycle calls that come
    // before the view exists.
    if (bannerAdapter != null) {
      bannerAdapter.refreshAutoPlay();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (bannerAdapter != null) {
      bannerAdapter.stopAutoPlay();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (bannerAdapter != null) {
      bannerAdapter.stopAutoPlay();
    }
  }

  @Override
  public void onRefresh() {
    if (firstLoad) {
      firstLoad = true;
      // Show the cached page for this user first, then load from the network
      Observable.just(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@homePage").observeOn(Schedulers.io())
          .map(new Func1<String, HomePageResponseBean>() {
            @Override
            public HomePageResponseBean call(String s) {
              try {
                // The key is the stored user id plus "@homePage", so a user id "42" reads
                // "42@homePage" and each user has their own cache. Any exception gives a fresh
                // bean, which showHomePage ignores unless its result is 1.
                return FileUtils.loadCache(s, HomePageResponseBean.class);
              } catch (Exception e) {
                return new HomePageResponseBean();
              }
            }
          }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<HomePageResponseBean>(HomePageResponseBean.class) {
        @Override
        public void onResult(HomePageResponseBean data) {
          // The network fetch starts only after the cached copy is shown, so fresh data always
          // replaces cached data and never the reverse.
          showHomePage(data);
          fetchHomePage();
        }
      });
    } else {
      fetchHomePage();
    }
  }

  void fetchHomePage() {
    // The response is written to the per-user cache on the io scheduler before the switch to the
    // main thread, so disk work stays off the UI thread. It is saved whatever its result code.
    ApiClient.apiService.homePage(1, 18, 1).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<HomePageResponseBean, HomePageResponseBean>() {
      @Override
      public HomePageResponseBean call(HomePageResponseBean homePageResponseBean) {
        FileUtils.saveCache(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID") + "@homePage", homePageResponseBean);
        return homePageResponseBean;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseSubscriber<HomePageResponseBean>(HomePageResponseBean.class) {
      @Override
      public void onResult(HomePageResponseBean data) {
        // Stops the spinner started in onCreateView or by the pull gesture.
        refreshLayout.setRefreshing(false);
        showHomePage(data);
      }
    });
  }

  void showHomePage(HomePageResponseBean bean) {
    // A result other than 1 leaves whatever is already shown untouched.
    if (1 == bean.getResult()) {
      // The adapter is attached only when the first valid page arrives, so the list stays empty
      // instead of showing empty sections.
      if (recyclerView.getAdapter() == null) {
        recyclerView.setAdapter(delegateAdapter);
      }
      categoryList = bean.getInfo().getCategoryList();
      // Also stored in MoreActivity's static field, where other screens read it until the next
      // valid page replaces it.
      MoreActivity.categories = bean.getInfo().getCategoryList();
      bannerAdapter.setBanners(bean.getInfo().getRollTimeConfig().getRollPageList());
      functionAdapter.setCategories(bean.getInfo().getCategoryList());
      recommendAdapter.setData(bean.getInfo().getRecommendList(), bean.getInfo().getCategoryList());
      topicAdapter.setData(bean.getInfo().getTopicList(), bean.getInfo().getCategoryList());
      adAdapter.setAds(bean.getInfo().getAdList());
    }
  }

  @Override
  public void onFunctionClick(AppConstants.FunctionId functionId, CategoryBean bean) {
    // A null bean opens the full category list screen instead of a single category.
    if (getActivity() != null && bean != null) {
      if (!TextUtils.isEmpty(bean.getUrl()) && bean.getUrl().startsWith("appstore://")) {
        AppInfoUtils.openUri(getActivity(), bean.getUrl());
      } else {
        if (bean.getSortNo() < 7) {
          PictureBookDetailsActivity.start(getActivity(), bean);
        } else {
          AudioDetailsActivity.start(getActivity(), bean);
        }
      }
    } else {
      FunctionMoreActivity.start(getActivity());
    }
  }

  @Override
  public void onSectionClick(TitleAdapter.SectionType type) {
    // Weekly projects and parent-child topics open the shared list screen with the latest
    // categories. MT_SELECTION opens a web page with common parameters added, and other section
    // types do nothing.
    if (type == TitleAdapter.SectionType.THIS_WEEK_THE_PROJECTS ||
        type == TitleAdapter.SectionType.PARENT_CHILD_TOPIC) {
      MoreActivity.startActivity(getActivity(), type, categoryList);
    } else if (type == TitleAdapter.SectionType.MT_SELECTION) {
      H5WebViewActivity.launch(getActivity(), AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/shopMall/html/chosen.html"));
    }
  }

  /** Scrolls the home page back to its top. */
  public void scrollToTop() {
    // Does nothing before the view has been created.
    if (recyclerView != null) {
      recyclerView.smoothScrollToPosition(0);
    }
  }
}
