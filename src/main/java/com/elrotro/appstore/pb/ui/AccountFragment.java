/*
 * Shows the account entry screen with register, phone login and, on the "huawei" channel only, a
 * Huawei sign-in button, drawn over two SVGA animations that are parsed in the background. The
 * register and login buttons just open their activities. The Huawei button lazily creates a
 * HuaweiSignInHelper, shows a loading dialog and connects; the helper then calls back onReady,
 * onSignInSuccess or onSignInFailed. A successful sign-in is exchanged with the server for a user
 * id and token, which either opens the phone-binding screen or is saved to shared preferences
 * before restarting into MainActivity. onClick, onActivityResult and onDestroy share the helper,
 * and onDestroy releases it.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.OtherLoginResponseBean;
import com.elrotro.appstore.pb.ui.bindphone.BPActivity;
import com.elrotro.appstore.pb.ui.register.RegisterActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.HuaweiSignInHelper;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountFragment extends BaseFragment implements View.OnClickListener, HuaweiSignInHelper.SignInListener {

    /**
     * Inflated once and then reused, so a later onCreateView returns the same view without
     * inflating it again or parsing the animations again.
     */
    private View rootView;
    /**
     * Created on the first Huawei button tap and released in onDestroy. Null means no sign-in
     * helper exists, and every use except onReady checks for that.
     */
    private HuaweiSignInHelper huaweiHelper;
    /**
     * Plays the text animation, which its callback stops on the first repeat.
     */
    private SVGAImageView backgroundTextView;

    /**
     * Plays the background animation, which has no callback and keeps looping.
     */
    private SVGAImageView backgroundView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup runs only on the first call. Later calls skip the listeners and parsing and
        // return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragmen_account_main, container, false);
            rootView.findViewById(R.id.registerButton).setOnClickListener(this);
            backgroundView = rootView.findViewById(R.id.background);
            backgroundTextView = rootView.findViewById(R.id.backgroundText);

            rootView.findViewById(R.id.loginButton).setOnClickListener(this);
            rootView.findViewById(R.id.hwLoginButton).setOnClickListener(this);

            // The channel string from AppInfoUtils is compared ignoring case, so "HUAWEI" also
            // shows the button. Any other channel hides it with GONE, so it takes no layout space.
            if (AppInfoUtils.getUmengChannel(AppContext.context).equalsIgnoreCase("huawei")) {
                rootView.findViewById(R.id.hwLoginButton).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.hwLoginButton).setVisibility(View.GONE);
            }

            // Parsing the asset runs on the shared AsyncTask pool to keep file work off the main
            // thread. The completion callback may run off the main thread, so the drawable is
            // applied through post.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new SVGAParser(AppContext.context).parse("bg_login_animation.svga", new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(final SVGAVideoEntity videoItem) {
                            // post queues the update on the view's UI thread, since views must
                            // only be changed there.
                            backgroundView.post(new Runnable() {
                                @Override
                                public void run() {
                                    backgroundView.setImageDrawable(new SVGADrawable(videoItem));
                                    backgroundView.startAnimation();
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            });
            // The text animation is parsed as a separate task, so the two animations may start in
            // either order.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new SVGAParser(AppContext.context).parse("login_txt.svga", new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(final SVGAVideoEntity videoItem) {
                            backgroundTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    backgroundTextView.setImageDrawable(new SVGADrawable(videoItem));
                                    backgroundTextView.startAnimation();
                                    // The callback stops the animation on its first repeat, so the
                                    // text plays one loop and then stays still.
                                    backgroundTextView.setCallback(new SVGACallback() {
                                        @Override
                                        public void onPause() {
                                        }

                                        @Override
                                        public void onStep(int currentFrame, double percentage) {
                                        }

                                        @Override
                                        public void onRepeat() {
                                            backgroundTextView.stopAnimation();
                                        }

                                        @Override
                                        public void onFinished() {
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            });
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.registerButton) {
            openRegister();
        } else if (id == R.id.loginButton) {
            openLogin();
        } else if (id == R.id.hwLoginButton) {
            // The helper is reused across taps, so a second tap connects the same instance again
            // instead of creating another one.
            if (huaweiHelper == null) {
                huaweiHelper = new HuaweiSignInHelper(getActivity());
            }
            // The dialog is shown before connecting. It is hidden by onSignInFailed or by the
            // server reply in onSignInSuccess.
            showLoading("华为登录...", 10000);
            // Registers this fragment as the listener and connects. The actual sign-in waits for
            // onReady.
            huaweiHelper.setListenerAndConnect(this);
        }
    }

    private void openRegister() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference after release means a later onActivityResult finds no helper and
        // forwards nothing.
        if (huaweiHelper != null) {
            huaweiHelper.release();
            huaweiHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the helper only while one exists; with no helper the result is
        // ignored here.
        if (huaweiHelper != null) {
            huaweiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReady() {
        // The helper only gets this fragment as its listener in onClick, after huaweiHelper has
        // been assigned, so the field is set when this callback comes from it.
        huaweiHelper.signIn();
    }

    @Override
    public void onSignInFailed() {
        // Only the loading dialog is closed; this handler shows no message.
        hideLoading();
    }

    @Override
    public void onSignInSuccess(final SignInHuaweiId signInHuaweiId) {
        // Sends the Huawei open id, the type code "3" and the photo URL. The request runs on the
        // io scheduler and the reply is handled on the main thread.
        ApiClient.apiService.thirdPathLogin(signInHuaweiId.getOpenId(), "3", signInHuaweiId.getPhotoUrl())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<OtherLoginResponseBean>(OtherLoginResponseBean.class) {
                    @Override
                    public void onResult(final OtherLoginResponseBean data) {
                        hideLoading();
                        // Result 1 means success. With any other result this handler only hides
                        // the loading dialog and stays on this screen.
                        if (1 == data.getResult()) {
                            // When the server asks for a phone number, the uid, token, open id and
                            // the same type code go to the binding screen, and nothing is saved
                            // yet.
                            if (1 == data.getInfo().getNeedBindPhone()) {
                                BPActivity.start(getActivity(), data.getInfo().getUid(), data.getInfo().getToken(), signInHuaweiId.getOpenId(), "3");
                            } else {
                                // These are the same three keys LoginFragment writes. HomeFragment
                                // builds its cache key from the stored user id.
                                SharedPrefs.putString(AppContext.context, "SP_KEY_USER_ID", data.getInfo().getUid());
                                SharedPrefs.putString(AppContext.context, "SP_KEY_USER_TOKEN", data.getInfo().getToken());
                                SharedPrefs.putString(AppContext.context, "SP_KEY_USER_PHONE", data.getInfo().getPhone());
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                // NEW_TASK with CLEAR_TASK removes every activity in the task,
                                // including this one, so back cannot return here.
                                // overridePendingTransition(0, 0) turns off the switch animation.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }
                    }
                });
    }
}
