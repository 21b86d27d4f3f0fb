/*
 * Shows the works the user has bought as rows in an OrderFragment. onCreate binds the views, moves
 * the back button, reuses or adds the fragment, opens the preferences and then starts a chain of
 * two requests. loadBuyedWorkIds fetches the ids of the bought works; when there are any,
 * loadWorksInfo fetches their details, turns each one into an order row and hands the rows to the
 * fragment. Both requests run on the IO scheduler and deliver on the main thread. They are signed
 * with the same device id and timestamp.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pstory.bean.BuyedBean;
import com.elrotro.appstore.pstory.bean.BuyedWorksDetailsBean;
import com.elrotro.appstore.pstory.bean.BuyedWorksInfoBean;
import com.elrotro.appstore.pstory.bean.OrderDetailsBean;
import com.elrotro.appstore.pstory.common.SignUtils;
import com.elrotro.appstore.pstory.network.OpenApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineBuyedActivity extends AppCompatActivity {

    private static final String TAG = MineBuyedActivity.class.getSimpleName();
    private Unbinder unbinder;
    private OrderFragment orderFragment;
    /**
     * Assigned in onCreate before the first request reads credentials from it.
     */
    private SharedPreferences sharedPreferences;

    @BindView(R.id.btn_mine_buyed_back)
    ImageButton mbtnBack;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Only when the release string is exactly 8.0.0 is the app's targetSdkVersion overwritten
        // with O (26), before onCreate runs; other releases are left as they are.
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            this.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.O;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstory_activity_mine_buyed);
        // Binding must follow setContentView so that the back button id resolves; mbtnBack is
        // non-null after this.
        unbinder = ButterKnife.bind(this);
        setBackLocation(mbtnBack);
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager hands back the existing fragment,
        // so a new one is added only when none is found; this avoids stacking two fragments in the
        // container.
        orderFragment = (OrderFragment) fm.findFragmentById(R.id.fl_fragment_buyed_container);
        if (orderFragment == null) {
            orderFragment = new OrderFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fl_fragment_buyed_container, orderFragment);
            transaction.commit();
        }

        // This must be assigned before loadBuyedWorkIds, which reads it right away.
        sharedPreferences = getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
        loadBuyedWorkIds();
    }

    @OnClick(R.id.btn_mine_buyed_back)
    public void backClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    private void loadBuyedWorkIds() {
        String device_id = sharedPreferences.getString("device_id","");
        String mt_uid = sharedPreferences.getString("mt_uid","");
        // The token key is "user_token" followed by the uid; for example uid "42" gives the key
        // "user_token42". Missing keys read as empty strings.
        String user_token = (sharedPreferences.getString("user_token"+mt_uid,""));
        // Seconds since the epoch, truncated to int; for example 12,345,678 ms becomes 12345.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        HashMap<String,Object> map = new HashMap<>();
        // The id request carries no extra parameters, so an empty map is signed.
        String Sign = SignUtils.generateSign(this, device_id, timeStamp, map);
        OpenApiClient.service
                .getBuyedWorkIds("JwtUser "+user_token, "YOUR_APP_KEY", device_id, timeStamp, Sign, AppInfoUtils.getUmengChannel(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleBuyedBean((BuyedBean)o);
            }

            public void handleBuyedBean(BuyedBean buyedBean){
                Log.i(TAG, "获取已购id列表        onNext  getResult       " + buyedBean.getResult());
                Log.i(TAG, "获取已购id列表        onNext  size     " + buyedBean.getData().size());
                for (BuyedBean.DataBean data : buyedBean.getData()) {
                    Log.i(TAG, "获取已购id列表        workId     " + data.getWorkId());
                }
                // Only result 0 with at least one entry goes on to the detail request. Any other
                // result, or an empty list, gives the fragment an empty list instead.
                if (buyedBean.getResult() == 0 && buyedBean.getData().size() != 0) {
                    List<BuyedBean.DataBean> userBueWorks = buyedBean.getData();
                    List<String> buyedWorkIds = new ArrayList<>();
                    HashMap<String, Object> arguments = new HashMap<>();
                    for (BuyedBean.DataBean userBuyedWork : userBueWorks) {
                        buyedWorkIds.add(userBuyedWork.getWorkId());
                    }
                    // The ids become one JSON array string, for example ["a","b"]. That same
                    // string is both signed and sent, so the signature and the request must use an
                    // identical value.
                    String json_ids = JSON.toJSONString(buyedWorkIds);
                    arguments.put("workIds",json_ids);
                    // The timestamp from the first request is reused, and the signature is
                    // recomputed over the workIds argument only.
                    String sign = SignUtils.generateSign(MineBuyedActivity.this, device_id, timeStamp, arguments);

                    loadWorksInfo(user_token, device_id, timeStamp, sign, json_ids);


                }else{
                    //无订单数据
                    orderFragment.setOrderList(new ArrayList<OrderDetailsBean>());
                }
            }
        });
    }

    private void loadWorksInfo(String user_token, String device_id, int timeStamp,
                               String sign, String json_ids) {
        OpenApiClient.service.getWorksInfo("JwtUser "+user_token, "YOUR_APP_KEY", device_id,
                timeStamp, sign, AppInfoUtils.getUmengChannel(this), json_ids).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleWorksInfo((BuyedWorksInfoBean) o);
            }

            public void handleWorksInfo(BuyedWorksInfoBean worksInfoBean){
                Log.i(TAG, "getWorksInfo          getResult      " + worksInfoBean.getResult());
                Log.i(TAG, "getWorksInfo          worksInfoBean    size  " + worksInfoBean.getData().size());
                // On result 0 with no works, the fragment is not touched and keeps its current
                // rows; any non-zero result shows a toast.
                if (worksInfoBean.getResult() == 0) {
                    List<BuyedWorksDetailsBean> works = worksInfoBean.getData();
                    List<OrderDetailsBean> orders = new ArrayList<>();
                    if (works.size() != 0) {
                        for (BuyedWorksDetailsBean work : works) {
                            // Each work maps to one row: its price becomes the actual price, its
                            // name becomes the remark, and the payment status is fixed at 2.
                            OrderDetailsBean order = new OrderDetailsBean();
                            order.setActualPrice(work.getPrice());
                            order.setRemark(work.getName());
                            order.setPaymentStatus(2);
                            orders.add(order);
                        }
                        // Both lists come from the same works in the same order, so row i lines up
                        // with works.get(i).
                        orderFragment.setOrderList(orders);
                        orderFragment.setBuyedWorksList(works);

                    }
                } else {
                    Toast.makeText(MineBuyedActivity.this, "获取作品信息错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setBackLocation(final View backView) {
        // Posting delays the work until the view has been attached and laid out, so its window
        // position is meaningful.
        backView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                int left = location[0];
                int top = location[1];
                backView.getLocationInWindow(location);
                int setX = location[0];
                int setY = location[1];
                Log.i(TAG, "setBackLocation-----------backX             " + setX);
                Log.i(TAG, "setBackLocation-----------backY             " + setY);
                // When the button is within 10 px of the window's left edge, or past it, X becomes
                // left + dimension + |x|. For example, left 0, a 16 px dimension and x = -4 give
                // 20.
                if (setX<=10){
                    float backW = (float) backView.getLeft()+getResources().getDimension(R.dimen.activity_main_back_x)+ Math.abs(setX);
                    backView.setX(backW);
                }
            }
        });

    }
}
