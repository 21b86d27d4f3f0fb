/*
 * Builds the profile screen: a user header, a set of menu rows and a title bar that fades in as
 * the page scrolls. The menu rows share one item layout and get their icon and label in code;
 * clicks open native screens or shop web pages. User details are read from SharedPrefs on every
 * resume. A pull-to-refresh fetches them from the server, writes them back to SharedPrefs and
 * redraws the header, so the header shows the stored values.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.UserInfoResponseBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.view.MTRefreshHeaderView2;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MeFragment extends BaseFragment implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {

    /**
     * Views found once in onCreateView; they stay valid across calls because the root view is
     * kept.
     */
    View                 rootView;
    NestedScrollView     scrollView;
    View                 userLayout;
    View                 titleBackground;
    View                 titleText;
    View                 orderLayout;
    View                 integralLayout;
    View                 historyLayout;
    View                 downLayout;
    View                 versionLayout;
    View                 issueLayout;
    View                 serviceLayout;
    View                 couponsLayout;
    SimpleDraweeView     avatarView;
    AppCompatTextView    nameView;
    AppCompatTextView    ageView;
    RecyclerRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);


            scrollView = rootView.findViewById(R.id.NestedScrollView);
            userLayout = rootView.findViewById(R.id.userLayout);
            titleBackground = rootView.findViewById(R.id.titleBackground);
            titleText = rootView.findViewById(R.id.titleText);
            scrollView.setNestedScrollingEnabled(false);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The alpha rises from 0 to 1 as the page scrolls through the header's height.
                    // With a 200 px header, scrollY 0 gives 0, scrollY 50 gives 1 - 150/200 =
                    // 0.25, and 200 or more gives 1 because the max clamps the remainder at zero.
                    titleBackground.setAlpha(1 - Math.max(userLayout.getHeight() - scrollY, 0) * 1.0f / userLayout.getHeight());
                    // The title text uses the same formula, so it fades in together with its
                    // background.
                    titleText.setAlpha(1 - Math.max(userLayout.getHeight() - scrollY, 0) * 1.0f / userLayout.getHeight());
                }
            });


            orderLayout = rootView.findViewById(R.id.orderLayout);
            integralLayout = rootView.findViewById(R.id.integralLayout);
            couponsLayout = rootView.findViewById(R.id.couponsLayout);
            historyLayout = rootView.findViewById(R.id.historyLayout);
            downLayout = rootView.findViewById(R.id.downLayout);
            serviceLayout = rootView.findViewById(R.id.serviceLayout);
            issueLayout = rootView.findViewById(R.id.issueLayout);
            versionLayout = rootView.findViewById(R.id.versionLayout);

            // Every row reports to this fragment's onClick, which tells them apart by view id.
            // Each row includes the same item layout, so its icon, name and message children are
            // looked up inside the row, not from the root.
            versionLayout.setOnClickListener(this);
            issueLayout.setOnClickListener(this);
            serviceLayout.setOnClickListener(this);
            downLayout.setOnClickListener(this);
            historyLayout.setOnClickListener(this);
            couponsLayout.setOnClickListener(this);
            integralLayout.setOnClickListener(this);
            orderLayout.setOnClickListener(this);

            ((ImageView) versionLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_version);
            ((AppCompatTextView) versionLayout.findViewById(R.id.name)).setText("版本信息");

            ((ImageView) serviceLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_service);
            ((AppCompatTextView) serviceLayout.findViewById(R.id.name)).setText("客服");

            ((ImageView) issueLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_question);
            ((AppCompatTextView) issueLayout.findViewById(R.id.name)).setText("问题反馈");
            // The feedback row is filled in like the others but removed from the layout.
            issueLayout.setVisibility(View.GONE);

            ((ImageView) orderLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_order);
            ((AppCompatTextView) orderLayout.findViewById(R.id.name)).setText("我的订单");

            ((ImageView) integralLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_integral);
            ((AppCompatTextView) integralLayout.findViewById(R.id.name)).setText("我的积分");

            ((ImageView) historyLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_history);
            ((AppCompatTextView) historyLayout.findViewById(R.id.name)).setText("阅读历史");

            ((ImageView) downLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_download);
            ((AppCompatTextView) downLayout.findViewById(R.id.name)).setText("我的下载");

            ((ImageView) couponsLayout.findViewById(R.id.icon)).setImageResource(R.drawable.user_ic_coupon);
            ((AppCompatTextView) couponsLayout.findViewById(R.id.name)).setText("我的优惠券");

            ((AppCompatTextView) versionLayout.findViewById(R.id.message)).setText("1.0");


            avatarView = rootView.findViewById(R.id.cover);
            nameView = rootView.findViewById(R.id.nameText);
            ageView = rootView.findViewById(R.id.ageText);

            refreshLayout = rootView.findViewById(R.id.RecyclerRefreshLayout);
            // A custom header view replaces the refresh layout's default indicator, at full width
            // and its own height.
            refreshLayout.setRefreshView(new MTRefreshHeaderView2(AppContext.context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            refreshLayout.setOnRefreshListener(this);
        }

        // This listener is set on every call, outside the one-time setup.
        rootView.findViewById(R.id.settingsButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored user details each time the fragment returns to the foreground, so
        // changes saved by other screens show up.
        updateUserInfoViews();
    }

    /**
     * Fills the header only from SharedPrefs, with defaults for missing keys: the nickname falls
     * back to a fixed name, and age level and sex both fall back to 1.
     */
    void updateUserInfoViews() {
        avatarView.setImageURI(SharedPrefs.getString(AppContext.context, "SP_KEY_HEAD_PORTRAITS"));
        nameView.setText(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_NICKNAME", "麦宝宝"));

        // Levels 1 to 5 map to age labels; any other stored value keeps the first label, so 0 or 7
        // shows the same text as level 1.
        int ageLevel = SharedPrefs.getInt(AppContext.context, "SP_KEY_AGE_LEVEL", 1);
        String ageText = "0-3岁";
        if (1 == ageLevel) {
            ageText = "0-3岁";
        } else if (2 == ageLevel) {
            ageText = "4岁";
        } else if (3 == ageLevel) {
            ageText = "5岁";
        } else if (4 == ageLevel) {
            ageText = "6岁";
        } else if (5 == ageLevel) {
            ageText = "6岁以上";
        }
        ageView.setText(ageText);

        // Sex 1 puts the boy icon to the right of the name; every other value shows the girl icon.
        int sex = SharedPrefs.getInt(AppContext.context, "SP_KEY_SEX", 1);
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, 1 == sex ? getResources().getDrawable(R.drawable.user_ic_boy) : getResources().getDrawable(R.drawable.user_ic_girl), null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: settings, history, downloads and version open native activities,
        // while orders, points, coupons and customer service open web pages with the common
        // parameters added to their URL.
        int id = v.getId();
        if (id == R.id.settingsButton) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (id == R.id.historyLayout) {
            startActivity(new Intent(getActivity(), HistoryActivity.class));
        } else if (id == R.id.downLayout) {
            startActivity(new Intent(getActivity(), DownloadActivity.class));
        } else if (id == R.id.versionLayout) {
            startActivity(new Intent(getActivity(), AppVersionActivity.class));
        } else if (id == R.id.orderLayout) {
            // Orders and points use the launch variant that takes an extra false argument; coupons
            // and service use the plain launch.
            H5WebViewActivity.launchWithRefresh(getActivity(), AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/myhtml/shopMall/html/myOrderList.html"), false);
        } else if (id == R.id.integralLayout) {
            H5WebViewActivity.launchWithRefresh(getActivity(), AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/myhtml/shopMall/html/myPoints.html"), false);
        } else if (id == R.id.couponsLayout) {
            H5WebViewActivity.launch(getActivity(), AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/myhtml/shopMall/html/myCoupon.html"));
        } else if (id == R.id.serviceLayout) {
            H5WebViewActivity.launch(getActivity(), AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/myhtml/shopMall/html/kefu.html"));
        }
    }

    @Override
    public void onRefresh() {
        // Requests the user record with the stored user id and token. The call runs on an IO
        // thread and the reply is handled on the main thread, since in RxJava 1 subscribeOn acts
        // on the source wherever it sits in the chain.
        ApiClient.apiService
                .findUserByUserId(SharedPrefs.getString(AppContext.context, "SP_KEY_USER_ID"), SharedPrefs.getString(AppContext.context, "SP_KEY_USER_TOKEN"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<UserInfoResponseBean>(UserInfoResponseBean.class) {
                    @Override
                    public void onResult(UserInfoResponseBean info) {
                        // The spinner stops on any reply; the stored values and the header change
                        // only when the result code is 1.
                        refreshLayout.setRefreshing(false);
                        if (1 == info.getResult()) {
                            // The nickname and avatar URL are URL-decoded before they are stored.
                            // The phone, coupon count and point count are stored too, though the
                            // header shows none of them.
                            SharedPrefs.putString(AppContext.context, "SP_KEY_USER_NICKNAME", Uri.decode(info.getInfo().getPetName()));
                            SharedPrefs.putInt(AppContext.context, "SP_KEY_SEX", info.getInfo().getGender());
                            SharedPrefs.putInt(AppContext.context, "SP_KEY_AGE_LEVEL", info.getInfo().getAge());
                            SharedPrefs.putString(AppContext.context, "SP_KEY_HEAD_PORTRAITS", Uri.decode(info.getInfo().getImgUrl()));
                            SharedPrefs.putString(AppContext.context, "SP_KEY_USER_PHONE", info.getInfo().getPhone());
                            SharedPrefs.putInt(AppContext.context, "SP_KEY_COUPON_NUM", info.getInfo().getCouponNum());
                            SharedPrefs.putInt(AppContext.context, "SP_KEY_POINT_NUM", info.getInfo().getPointNum());
                            // Redraws from the values just saved, so the header matches what is
                            // stored.
                            updateUserInfoViews();
                        }
                    }
                });
    }
}
