/*
 * Lists the user's orders in an OrderFragment and reloads them when a filter radio button is
 * checked. onCreate binds the views, moves the back button, reuses or adds the fragment, reads the
 * uid and loads page 1 of up to 100 orders with no filter. Each filter button passes its own
 * status and type pair to loadOrders. loadOrders calls the cloud service on the IO scheduler and
 * handles the reply on the main thread: result 1 replaces the fragment's rows, and result -1
 * broadcasts a logout and closes the page.
 */
package com.elrotro.appstore.pstory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elrotro.appstore.pstory.bean.MineOrderBean;
import com.elrotro.appstore.pstory.bean.OrderDetailsBean;
import com.elrotro.appstore.pstory.network.CloudApiClient;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineOrderActivity extends AppCompatActivity {

    private static final String TAG = MineOrderActivity.class.getSimpleName();
    private Unbinder unbinder;
    private OrderFragment orderFragment;
    /**
     * Read once in onCreate and reused by every filter reload; an empty string if no uid is
     * stored.
     */
    private String uid;

    @BindView(R.id.btn_mine_back)
    ImageButton mBtnBack;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Only when the release string is exactly 8.0.0 is targetSdkVersion set to O (26).
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            this.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.O;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstory_activity_mine_order);
        unbinder = ButterKnife.bind(this);
        setBackLocation(mBtnBack);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment restored after recreation instead of adding a second one.
        orderFragment = (OrderFragment) fragmentManager.findFragmentById(R.id.fl_fragment_order_container);
        if (orderFragment == null) {
            orderFragment = new OrderFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_fragment_order_container, orderFragment);
            transaction.commit();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("elrotro_sp", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("mt_uid", "");
        // A null status and a null type mean no filter; the page number is 1 and the page size is
        // 100.
        loadOrders(uid, null, null, 1,100);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_mine_back)
    public void backClick() {
        finish();
    }

    @OnCheckedChanged(R.id.rbn_mine_order_all)
    public void onallRbnCheckChange(RadioButton rbnAll, boolean isCheck) {
        // Switching tabs also fires this handler with false on the button being unchecked; only
        // the newly checked button makes a request, so each switch sends one request.
        if (isCheck) {
            loadOrders(uid, null, null, 1,100);
        }
    }

    @OnCheckedChanged(R.id.rbn_mine_order_unpay)
    public void onunpayRbnCheckChange(RadioButton rbnUnpay, boolean isCheck) {
        if (isCheck) {
            // Status 1 and type 0 are sent as they are.
            loadOrders(uid, 1, 0,1,100);
        }
    }

    @OnCheckedChanged(R.id.rbn_mine_order_complete)
    public void oncompleteRbnCheckChange(RadioButton rbnComplete, boolean isCheck) {
        if (isCheck) {
            // Status 3 and type 1 are sent as they are.
            loadOrders(uid, 3, 1,1,100);
        }
    }

    @OnCheckedChanged(R.id.rbn_mine_order_closed)
    public void onclosedRbnCheckChange(RadioButton rbnClosed, boolean isCheck) {
        if (isCheck) {
            // The closed tab sends no request, so the fragment keeps showing the previous tab's
            // rows.
            Toast.makeText(this,"开发中",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * status and type are boxed Integers so that null can be passed for the unfiltered load.
     */
    private void loadOrders(String uid, Integer status, final Integer type, int pageNum, int pageSize) {
        CloudApiClient.getService(getApplicationContext())
                .getOrderInfo(uid,status, type, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.i(TAG, "getOrderInfo         onError   " + throwable.getMessage());

                    }

                    @Override
                    public void onNext(Object o) {
                        handleOrders((MineOrderBean)o);
                    }

                    public void handleOrders(MineOrderBean orderbean){
                        Log.i(TAG, "getOrderInfo         onNext  order size " + orderbean.getInfo().getList().size());
                        // A result other than 1 or -1 changes nothing, so the current rows stay on
                        // screen.
                        if(orderbean.getResult() == 1) {
                            //获取数据
                            List<OrderDetailsBean> orderDatas = orderbean.getInfo().getList();

                            orderFragment.setOrderList(orderDatas);
                        }else if (-1==orderbean.getResult()){
                            //广播登出并关闭页面
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.elrotro.appstore.LoginOut"));
                            finish();
                        }
                    }
                });
    }

    private void setBackLocation(final View backView) {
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
                // When the button is within 10 px of the window's left edge, X becomes left +
                // dimension + |x|; for example, left 0, a 16 px dimension and x = 8 give 24.
                if (setX<=10){
                    float backW = (float) backView.getLeft()+getResources().getDimension(R.dimen.activity_main_back_x)+ Math.abs(setX);
                    backView.setX(backW);
                }
            }
        });

    }

}
