/*
 * Shows category pages in a view pager and fetches the category tree from the server. Once the
 * view exists, onActivityCreated attaches an adapter over fragmentList and a page listener.
 * onResume starts a fetch while no categories are held, and a successful reply builds one
 * CategoryListFragment per first-level category, passing it that category's name and second-level
 * list. Three status images report network loss or a failed fetch, and tapping one retries. The
 * next and previous buttons step the pager and are hidden at either end, with currentPage shared
 * between the click handlers and the page listener.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elrotro.appstore.pstory.adpter.FragmentListPagerAdapter;
import com.elrotro.appstore.pstory.bean.CategoryBean;
import com.elrotro.appstore.pstory.bean.CategoryFirstBean;
import com.elrotro.appstore.pstory.bean.CategorySecondBean;
import com.elrotro.appstore.pstory.network.CloudApiClient;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryFragment extends Fragment {
    private static final String TAG = CategoryFragment.class.getSimpleName();



    @BindView(R.id.vp_fragment_category_list)
    ViewPager mVpCategoryList;
    private Unbinder unbinder;

    private List<CategoryFirstBean> categoryFirstList = new ArrayList<>();

    @BindView(R.id.img_net_disconnect)
    ImageView mImgNetDisconnect;
    @BindView(R.id.img_loading)
    ImageView mImgLoading;
    @BindView(R.id.img_get_failed)
    ImageView mImgGetFailed;
    @BindView(R.id.btn_fragment_page_next)
    ImageButton mbtnPageNext;
    @BindView(R.id.btn_fragment_page_previous)
    ImageButton mbtnPagePre;

    private FragmentListPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;

    /**
     * Index of the selected page, written only by onPageSelected and read by the arrow handlers.
     */
    private int currentPage;

    /**
     * Cached inflated layout. onDestroyView clears it, so each new view lifecycle inflates and
     * binds again.
     */
    private View rootView = null;
    /**
     * The request in flight, kept so it can be cancelled when the view is destroyed.
     */
    private Subscription categorySubscription;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> categoryTitles = new ArrayList<>();

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView --------------------");

        // ButterKnife binding happens only together with inflation, which keeps one Unbinder per
        // bound view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pstory_fragment_category, container, false);
            unbinder = ButterKnife.bind(this, rootView);
        }

        return  rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated --------------------");

        // The pager starts on page 0, where there is no previous page.
        mbtnPagePre.setVisibility(View.INVISIBLE);

        // The pages are fragments nested inside this one, so they go through the child fragment
        // manager.
        fragmentManager = getChildFragmentManager();

        pagerAdapter = new FragmentListPagerAdapter(fragmentManager, fragmentList);
        mVpCategoryList.setAdapter(pagerAdapter);

        mVpCategoryList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                Log.i(TAG, "onPageSelected       position   " + position);

                // With three pages, position 0 hides previous, position 2 hides next and position
                // 1 shows both. Position 0 leaves the next button unchanged, and with a single
                // page only the first branch runs.
                if (currentPage == 0) {
                    mbtnPagePre.setVisibility(View.INVISIBLE);
                } else if (currentPage == fragmentList.size() - 1) {
                    mbtnPageNext.setVisibility(View.INVISIBLE);
                } else {
                    mbtnPageNext.setVisibility(View.VISIBLE);
                    mbtnPagePre.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume --------------------");

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("mt_uid", "");
        String token = sharedPreferences.getString("mt_uid" + uid, "");
        // Fetches only while no categories are held, so returning to this screen keeps the pages
        // already built.
        if (token != null && categoryFirstList.size() == 0) loadCategories();

    }

    @OnClick(R.id.btn_fragment_page_next)
    public void pageNextClick(ImageButton btnFragmentPageNext) {
        // ViewPager clamps the index to its page range, so a tap on the last page stays there.
        mVpCategoryList.setCurrentItem(currentPage + 1);

        mbtnPagePre.setVisibility(View.VISIBLE);

        // Hides next once currentPage equals the last index; for example, with four pages that is
        // index 3.
        if (currentPage == fragmentList.size() - 1) {
            btnFragmentPageNext.setVisibility(View.INVISIBLE);
        } else {
            btnFragmentPageNext.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_fragment_page_previous)
    public void pagePreviousClick(ImageButton btnFragmentPagePrevious) {
        mVpCategoryList.setCurrentItem(currentPage - 1);

        mbtnPageNext.setVisibility(View.VISIBLE);

        // Reads the pager's own current item rather than currentPage, so it reflects the move just
        // made; reaching index 0 hides previous.
        if (mVpCategoryList.getCurrentItem() == 0) {
            btnFragmentPagePrevious.setVisibility(View.INVISIBLE);
        } else {
            btnFragmentPagePrevious.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Both status images act as retry buttons by sending the same request again.
     */
    @OnClick(R.id.img_net_disconnect)
    public void netRefresh() {
        loadCategories();
    }

    @OnClick(R.id.img_get_failed)
    public void refresh() {
        loadCategories();
    }

     /*选项卡数量动态生成*/

    public void setCategoryFirstList(List<CategoryFirstBean> data) {
        // Copies the entries into this fragment's own list, so later changes to the caller's list
        // do not reach it.
        categoryFirstList.clear();
        categoryFirstList.addAll(data);
         /*重置fragment*/
        fragmentList.clear();

        Log.i(TAG, "setCategoryFirstList             mCategoryFirstList.size        " + categoryFirstList.size());

        if (categoryFirstList.size() != 0) {
            for (int i = 0; i < categoryFirstList.size(); i++) {
                CategoryFirstBean categoryFirstBean = categoryFirstList.get(i);
                Log.i(TAG, "setCategoryFirstList            category label name       " + categoryFirstBean.getName());
                List<CategorySecondBean> categorySecondList = categoryFirstBean.getChildren();
                Bundle args = new Bundle();
                args.putString("category_first_lable", categoryFirstBean.getName());
                // The cast requires getChildren to return an ArrayList; otherwise it throws
                // ClassCastException. Each page receives the first-level name and its own
                // second-level list as arguments.
                args.putParcelableArrayList("category_second_list", (ArrayList<? extends Parcelable>) categorySecondList);
                CategoryListFragment fragment = CategoryListFragment.newInstance(args);
                fragmentList.add(fragment);
            }
        }

        // fragmentList is the same list object passed to the adapter in onActivityCreated and is
        // refilled in place, so this notification lets the pager show the new pages. An empty
        // input leaves no pages.
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Each of the three status methods sets all three images, so afterwards exactly one image, or
     * none, is visible.
     */
    public void showNetDisconnect() {
        mImgNetDisconnect.setVisibility(View.VISIBLE);
        mImgGetFailed.setVisibility(View.INVISIBLE);
        mImgLoading.setVisibility(View.INVISIBLE);
    }

    public void showGetFailed() {
        mImgGetFailed.setVisibility(View.VISIBLE);
        mImgNetDisconnect.setVisibility(View.INVISIBLE);
        mImgLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides all three images, the loading one included; it is called just before the pages are
     * built.
     */
    public void showLoading() {
        mImgNetDisconnect.setVisibility(View.INVISIBLE);
        mImgGetFailed.setVisibility(View.INVISIBLE);
        mImgLoading.setVisibility(View.INVISIBLE);
    }


    /**
     * 获取分类
     */

    private void loadCategories() {
        // The request runs on the IO scheduler and delivers results on the main thread, because
        // the callbacks change views.
        categorySubscription = CloudApiClient.getService(getActivity()).getCategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoryBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "getCategoryList          onError   " + e.getMessage());
                        // An unresolvable host is treated as no network; any other error shows the
                        // fetch-failed image.
                        if (e instanceof UnknownHostException) {
                            Log.i(TAG, "onError     getCategoryList      网络未连接，请检查网络连接   ");
                            showNetDisconnect();
                        } else {
                            showGetFailed();
                        }
                    }

                    @Override
                    public void onNext(CategoryBean result) {
                        handleResult(result);
                    }

                    private void handleResult(CategoryBean result) {

                        Log.i(TAG, "getCategoryList          onNext  result " + result.getResult());
                        Log.i(TAG, "getCategoryList        onNext   message " + result.getDescription());
                        Log.i(TAG, "getCategoryList          onNext   " + result.getInfo().size());

                        // Result 1 with categories builds the pages, 1 with an empty list shows
                        // the failure image, and -1 sends a local logout broadcast; any other code
                        // changes nothing.
                        if (result.getResult() == 1) {
                            if (result.getInfo().size() != 0) {
                                showLoading();
                                setCategoryFirstList(result.getInfo());
                            } else {
                                showGetFailed();
                            }
                        } else if (result.getResult() == -1) {
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.elrotro.appstore.LoginOut"));
                        }
                    }

                });
    }

    /**
     * Public entry point for starting the same fetch from outside this fragment.
     */
    public void reload() {
        loadCategories();
    }

    private void loadSvgaAnimation(final SVGAImageView svgaImageView, String url) {
        SVGAParser parser = new SVGAParser(getContext());
        parser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(final SVGAVideoEntity videoItem) {
                // Posting to the view runs the drawable update on the UI thread, whichever thread
                // calls onComplete.
                svgaImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaImageView.setImageDrawable(drawable);
                        svgaImageView.startAnimation();
                    }
                });

            }

            // Parse failures are ignored and the view keeps its current image.
            @Override
            public void onError() {

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling first stops a late reply from touching views that unbind is about to null.
        if (categorySubscription != null) {
            categorySubscription.unsubscribe();
            categorySubscription = null;
        }
        // unbind throws if called twice. Clearing rootView makes the next onCreateView inflate and
        // bind again, so each unbind matches exactly one bind.
        unbinder.unbind();
        rootView = null;
    }

    public CategoryListener listener;

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public interface CategoryListener {
        void onChanged();
    }

}
