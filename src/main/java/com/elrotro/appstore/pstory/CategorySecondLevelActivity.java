/*
 * Shows the story list for one second-level category. onCreate reads the category passed in the
 * intent, puts its name in the title and requests its details over the network. A reply with
 * stories fills the shared storyList, adds StoryFragment once into fl_category_second, then hands
 * it the list. A -1 result broadcasts a logout and closes the screen. A failed request shows the
 * disconnect or failed image, and tapping either image repeats the same request. The lifecycle
 * callbacks hide the fragment before state is saved and show it again on restart, restore and
 * resume.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elrotro.appstore.pstory.bean.CategorySecondBean;
import com.elrotro.appstore.pstory.bean.CategorySecondDetailsBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;
import com.elrotro.appstore.pstory.network.CloudApiClient;
import com.elrotro.media.player.MTPlayerManager;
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

/**
 * 二级目录，故事列表
 */
public class CategorySecondLevelActivity extends AppCompatActivity {
    private static final String TAG = CategorySecondLevelActivity.class.getSimpleName();
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy, so the bound view fields
     * are only usable between those two calls.
     */
    private Unbinder unbinder;
    @BindView(R.id.txt_category_second_name)
    TextView mCategoryName;
    @BindView(R.id.layout_play_state)
    ConstraintLayout mLayoutPlayState;
    @BindView(R.id.img_category_loading)
    ImageView mLoading;
    @BindView(R.id.btn_category_second_back)
    ImageButton mbtnBack;
    @BindView(R.id.img_net_disconnect)
    ImageView mImgDisconnect;
    @BindView(R.id.img_get_failed)
    ImageView mImgFailed;
    /**
     * Created at most once, either on the first non-empty reply or in onRestart; the lifecycle
     * callbacks check it for null before touching it.
     */
    private  StoryFragment storyFragment;
    /**
     * Assigned only when storyFragment is first added, so it is non-null whenever storyFragment
     * is.
     */
    private FragmentManager fragmentManager;
    /**
     * The same list instance goes to StoryFragment.newInstance and setStoryList; each successful
     * reply clears and refills it in place rather than replacing it.
     */
    private List<StoryListBean> storyList = new ArrayList<>();
    private CategorySecondBean selectedCategory;
    /**
     * Holds only the latest request; each reload overwrites it, so onDestroy unsubscribes just the
     * most recent one.
     */
    private Subscription subscription;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // 8.0.0 系统下将 targetSdkVersion 设为 26
        if("8.0.0".equals(Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = 26;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstory_activity_category_second_level);
        unbinder = ButterKnife.bind(this);
        // Both position adjustments are posted to run after layout, because they need the views'
        // real positions in the window.
        setBackLocation(mbtnBack);
        adjustPlayState(mLayoutPlayState);
        mCategoryName.requestFocus();
        Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry a "story_bundle" bundle holding the category
        // under "category_second_name".
        selectedCategory = bundle.getBundle("story_bundle").getParcelable("category_second_name");
        if(selectedCategory != null){
            mCategoryName.setText(selectedCategory.getName());
        }
        loadCategoryDetails(""+selectedCategory.getCatsId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        unbinder.unbind();
        Log.i(TAG, "onDestroy            ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume         ");
        if (storyFragment != null && storyFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .show(storyFragment)
                    .commitAllowingStateLoss();
        }
        // The play-state bar is shown only when the player's current track list is non-empty; if
        // that list is null, the bar keeps its previous visibility.
        if (MTPlayerManager.getInstance(getApplicationContext()).getCurTrackList() != null) {
            if (MTPlayerManager.getInstance(getApplicationContext()).getCurTrackList().size()
                    == 0) {
                mLayoutPlayState.setVisibility(View.INVISIBLE);
            } else {
                mLayoutPlayState.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存状态前隐藏故事列表，不调用父类实现
        if(storyFragment != null){
            // Allowing state loss lets this transaction commit while the fragment manager is
            // saving its state.
            fragmentManager.beginTransaction()
                    .hide(storyFragment)
                    .commitAllowingStateLoss();
        }
        Log.i(TAG, "onSaveInstanceState             ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart             ");
        // If the activity restarts before any successful reply, an empty fragment is added over
        // the still-empty storyList, so later replies update it instead of adding a second one.
        if(storyFragment == null){
            storyFragment = StoryFragment.newInstance((ArrayList) storyList);
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.fl_category_second, storyFragment)
                    .commitAllowingStateLoss();
        }
        // Undoes the hide done in onSaveInstanceState.
        if (storyFragment != null && storyFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .show(storyFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause         ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop         ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState             ");
        if(storyFragment != null && storyFragment.isHidden()){
            fragmentManager.beginTransaction()
                    .show(storyFragment)
                    .commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.btn_category_second_back)
    public void backClicked() {
        finish();
    }

    @OnClick(R.id.img_play_anim)
    public void animClicked() {
        startActivity(new Intent(this, StoryPlayActivity.class));
    }

    @OnClick(R.id.img_net_disconnect)
    public void onNetDisconnectClick() {
        // Retries with the same category id; the status image stays visible until a non-empty
        // successful reply hides it.
        loadCategoryDetails(""+selectedCategory.getCatsId());
    }

    @OnClick(R.id.img_get_failed)
    public void onTimeOutClick() {
        loadCategoryDetails(""+selectedCategory.getCatsId());
    }

    /**
     * Parses the SVGA animation at imgUrl, then posts to the view's thread to set the drawable and
     * start playback; a parse error leaves the view unchanged.
     */
    private void loadAnimation(SVGAImageView imageView, String imgUrl) {
        new SVGAParser(getApplicationContext()).parse(imgUrl,
                new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                                imageView.startAnimation();
                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    private void loadCategoryDetails(String categoryId) {
        // The request runs on an IO thread and its callbacks arrive on the main thread, so the
        // callbacks can change views directly.
        subscription = CloudApiClient.getService(getApplicationContext()).getCategorySecondDetails(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategorySecondDetailsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "getCategoryScondDetails        onError            "+e.getMessage());
                        // An UnknownHostException counts as no connection; any other error shows
                        // the failed image.
                        if(e instanceof UnknownHostException){
                            Log.i(TAG, "onError           网络未连接，请检查网络连接   ");
                            showNetDisconnect();
                        } else {
                            showFailed();
                        }
                    }

                    @Override
                    public void onNext(CategorySecondDetailsBean categorySecondDetailsBean) {
                        Log.i(TAG, "getCategoryScondDetails        onNext            "+categorySecondDetailsBean.getResult());
                        // Result 1 with an empty info list changes nothing, so the loading image
                        // stays visible; -1 forces a logout; other results are ignored.
                        if(categorySecondDetailsBean.getResult() == 1){
                            if(categorySecondDetailsBean.getInfo().size() != 0){
                                Log.i(TAG, "getCategoryScondDetails        onNext    size    "+categorySecondDetailsBean.getInfo().size());
                                hideStatusViews();
                                storyList.clear();
                                storyList.addAll(categorySecondDetailsBean.getInfo());
                                // The fragment is created only once; later replies just update it
                                // through updatePageCount and setStoryList.
                                if (storyFragment == null) {
                                    storyFragment = StoryFragment.newInstance((ArrayList) storyList);

                                    if (!storyFragment.isAdded()) {
                                        fragmentManager = getSupportFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .add(R.id.fl_category_second, storyFragment)
                                                .commitAllowingStateLoss();
                                    }
                                }
                                // The page count is the number of stories received; for example, a
                                // reply of 7 stories gives 7.
                                storyFragment.updatePageCount(categorySecondDetailsBean.getInfo().size());
                                storyFragment.setStoryList(storyList);
                            }
                        }else if(categorySecondDetailsBean.getResult() == -1){
                            // Tells any receivers listening for this local broadcast to log out,
                            // then closes this screen.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.elrotro.appstore.LoginOut"));
                            finish();
                        }

                    }
                });
    }

    /**
     * Each status method makes one of the three status images visible and hides the others;
     * INVISIBLE keeps their layout space.
     */
    public void showNetDisconnect(){
        mImgDisconnect.setVisibility(View.VISIBLE);
        mImgFailed.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.INVISIBLE);
    }

    public void showFailed(){
        mImgFailed.setVisibility(View.VISIBLE);
        mImgDisconnect.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides all three status images, once a non-empty list has arrived.
     */
    public void hideStatusViews(){
        mImgDisconnect.setVisibility(View.INVISIBLE);
        mImgFailed.setVisibility(View.INVISIBLE);
        mLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * After layout, a back button whose window x is 10 or less is moved right by the
     * activity_main_back_x dimension plus the size of that x. For example, window x -4, left 0 and
     * a 16px dimension give setX(0 + 16 + 4) = 20.
     */
    private void setBackLocation(final View backView) {
        backView.post(new Runnable() {
            @Override
            public void run() {
                int startX,startY;
                int[] location=new int[2];
                startX = location[0];
                startY = location[1];
                backView.getLocationInWindow(location);
                int backX = location[0];
                int backY = location[1];
                Log.i(TAG, "setBackLocation-----------backX             "+backX);
                Log.i(TAG, "setBackLocation-----------backY             "+backY);
                if(backX <= 10){
                    backView.setX(backView.getLeft()
                            + getResources().getDimension(R.dimen.activity_main_back_x)
                            + Math.abs(backX));
                }
            }
        });
    }

    /**
     * After layout, if the play-state bar's right edge reaches the window width, the bar moves
     * left by the overflow plus the activity_main_back_x dimension. For example, window 1080, x
     * 1000, width 120, left 1000 and a 16px dimension give 1000 - 40 - 16 = 944.
     */
    private void adjustPlayState(final View playView) {
        playView.post(new Runnable() {
            @Override
            public void run() {
                int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
                Log.i(TAG, "setPlayState-----------windowWidth             "+windowWidth);
                int startX,startY;
                int[] location=new int[2];
                startX = location[0];
                startY = location[1];
                playView.getLocationInWindow(location);
                int x = location[0];
                if((x + playView.getWidth()) >= windowWidth){
                    playView.setX(playView.getLeft() - (x + playView.getWidth() - windowWidth) - getResources().getDimension(R.dimen.activity_main_back_x));
                }
            }
        });
    }
}
