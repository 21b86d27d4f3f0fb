/*
 * Keeps a single client that binds to a service in the app's own package and talks to it by
 * exchanging Messages through two Messengers. Once the service connects, the client asks it to
 * send drawing data and status updates. Each reply is handled on the main-thread handler, which
 * caches the status and passes it to weakly held listeners. getRyConnectionState sends a status
 * request and waits briefly on a latch that the handler counts down. The listener sets, latch and
 * status are shared under the class lock, and most interface methods here are empty or return
 * false, 0 or null.
 */
package com.elrotro.mgarden.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.badlogic.gdx.Application;
import com.elrotro.mgarden.utils.platform.IConnectedListener;
import com.elrotro.mgarden.utils.platform.IDrawingBusinessListener;
import com.elrotro.mgarden.utils.platform.IDrawingDataListener;
import com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener;
import com.elrotro.mgarden.utils.platform.IPushEventListener;
import com.elrotro.mgarden.utils.platform.IRyDrawingManager;
import com.elrotro.mgarden.utils.platform.IScanListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client side of the drawing connect service, talking to it through Messengers.
 */
public class RyConnectServiceClientManager implements IRyDrawingManager {
    /**
     * Listeners are held through WeakReference, so registering one does not keep it alive. A
     * collected listener is skipped because get() returns null, but its entry stays in the set.
     */
    private final HashSet<WeakReference<IDrawingDataListener>> mIDrawingDataListenerSet = new HashSet<>();
    private final HashSet<WeakReference<RyConnectStatusCallback>> mOnCallbackRyConnectStatusSet = new HashSet<>();
    /**
     * Every Runnable in this set is run on each pushed status update.
     */
    private final HashSet<WeakReference<Runnable>> mRyConnectStatusUpdateRunnable = new HashSet<>();
    /**
     * Only the Context from the first getInstance call is used; contexts passed in later calls are
     * ignored.
     */
    private static RyConnectServiceClientManager instance;
    private Messenger mServiceMessenger;
    /**
     * Set by destroy so that a connection arriving afterwards is unbound at once.
     */
    private boolean isDestroy;
    /**
     * Latch of the latest getRyConnectionState call, counted down by either kind of status reply.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Last status received from the service; it stays 0 until the first reply arrives.
     */
    private int status = 0;

    private final HashSet<WeakReference<IDrawingServiceConnectionListener>> mIDrawingServiceConnectionListenerHashSet = new HashSet<>();

    private RyConnectServiceClientManager(Context context) {
        this.context = context;
        // The action is the package name plus ".RY_CONNECT_SERVICE", and setPackage keeps the
        // lookup within this app.
        Intent service = new Intent(context.getPackageName() + ".RY_CONNECT_SERVICE");
        // Intent 路由寻址
        service.setPackage(context.getPackageName());
        // Field initializers run before this body, so connection is already set here even though
        // it is declared further down. Binding is asynchronous: mServiceMessenger stays null until
        // onServiceConnected, and requests made before then are not sent.
        context.bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    public static RyConnectServiceClientManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RyConnectServiceClientManager.class) {
                if (instance == null) {
                    instance = new RyConnectServiceClientManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Receives the service's replies on the main thread.
     */
    private final Messenger mClientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The class lock keeps this iteration from racing with registrations from other
            // threads, since HashSet is not thread-safe.
            synchronized (RyConnectServiceClientManager.class) {
                switch (msg.what) {
                    //connect status
                    case MSG_WHAT_CONNECT_STATUS_UPDATE: {
                        // arg1 carries the new status.
                        status = msg.arg1;
                        for (WeakReference reference : mRyConnectStatusUpdateRunnable) {
                            Runnable runnable = (Runnable) reference.get();
                            try {
                                if (runnable != null) {
                                    runnable.run();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        for (WeakReference reference : mIDrawingServiceConnectionListenerHashSet) {
                            IDrawingServiceConnectionListener listener = (IDrawingServiceConnectionListener) reference.get();
                            try {
                                if (listener != null) {
                                    // The first argument is always 0 here.
                                    listener.onDrawingServiceStateChange(0, status);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Counting down here too means a pushed update can also release a waiting
                        // getRyConnectionState.
                        try {
                            if (mCountDownLatch != null) {
                                mCountDownLatch.countDown();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                    // reply to a status request: trigger callbacks
                    case MSG_WHAT_SEND_CONNECT_STATUS: {
                        status = msg.arg1;
                        // Callbacks stay registered, so every later status reply calls them again,
                        // not just the reply to the request that added them.
                        for (WeakReference reference : mOnCallbackRyConnectStatusSet) {
                            RyConnectStatusCallback callback = (RyConnectStatusCallback) reference.get();
                            try {
                                if (callback != null) {
                                    callback.onStatusChanged(status);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            if (mCountDownLatch != null) {
                                mCountDownLatch.countDown();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                    //ry data callback
                    case MSG_WHAT_SEND_DRAWING_DATA: {
                        // The array is expected to hold at least four values. The first three are
                        // cast to int, dropping their high bits, and the fourth is passed as a
                        // long. A missing or short array throws inside each listener's try and is
                        // swallowed.
                        long[] dataArray = msg.getData().getLongArray("data");
                        for (WeakReference reference : mIDrawingDataListenerSet) {
                            IDrawingDataListener listener = (IDrawingDataListener) reference.get();
                            try {
                                if (listener != null) {
                                    listener.onDrawingDataChange((int) dataArray[0], (int) dataArray[1], (int) dataArray[2], dataArray[3]);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;

                }
            }
        }
    });


    private Context context;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // destroy ran before the connection completed, so the service is released here
            // instead.
            if (isDestroy) {
                context.unbindService(connection);
                return;
            }
            mServiceMessenger = new Messenger(service);
            // Passing null sends the bind requests without adding listeners. Listeners stored
            // before the connection start receiving replies once the service has this client's
            // replyTo.
            setDrawingDataListener(null);
            setRyConnectStatusUpdateListener(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Sends are skipped until a reconnect, but the listener sets are kept.
            mServiceMessenger = null;
        }
    };

    /**
     * The client sends 0x110, 0x112, 0x115 and 0x116; the handler receives 0x111, 0x113 and 0x114.
     */
    private static final int MSG_WHAT_SHOW_CONNECT_WINDOW = 0x110;
    private static final int MSG_WHAT_CONNECT_STATUS_UPDATE = 0x111;
    private static final int MSG_WHAT_GET_CONNECT_STATUS = 0x112;
    private static final int MSG_WHAT_SEND_CONNECT_STATUS = 0x113;
    private static final int MSG_WHAT_SEND_DRAWING_DATA = 0x114;
    private static final int MSG_WHAT_BIND_CONNECT_STATUS_UPDATE = 0x115;
    private static final int MSG_WHAT_BIND_DRAWING_DATA = 0x116;


    @Override
    public void destroy() {
        try {
            isDestroy = true;
            // If no connection has arrived yet, the unbind happens in onServiceConnected instead.
            // The singleton is not cleared, so getInstance still returns this instance.
            if (mServiceMessenger != null) {
                context.unbindService(connection);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the service to show its connect window.
     */
    public synchronized void showRyConnectWindows() {
        // Does nothing when not connected.
        if (null != mServiceMessenger) {
            try {
                Message message = Message.obtain();
                message.what = MSG_WHAT_SHOW_CONNECT_WINDOW;
                // replyTo gives the service the Messenger to answer on.
                message.replyTo = mClientMessenger;
                mServiceMessenger.send(message);
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Binds this client for drawing data and registers the listener, if any.
     *
     * @param listener receives drawing data, may be null
     */
    @Override
    public void setDrawingDataListener(IDrawingDataListener listener) {
        synchronized (RyConnectServiceClientManager.class) {
            if (mServiceMessenger != null) {
                try {
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_BIND_DRAWING_DATA;
                    message.replyTo = mClientMessenger;
                    mServiceMessenger.send(message);
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }
            }
            // A null listener is allowed and only repeats the bind request.
            if (listener != null) {
                mIDrawingDataListenerSet.add(new WeakReference<>(listener));
            }
        }
    }

    @Override
    public void showParentConnectDialog(Application applicationContext) {

    }

    /**
     * Registers a listener for connection state changes.
     */
    @Override
    public synchronized void setRyDrawingServiceConnectionListener(IDrawingServiceConnectionListener listener) {
        synchronized (RyConnectServiceClientManager.class) {
            if (null != listener && listener instanceof IDrawingServiceConnectionListener) {
                mIDrawingServiceConnectionListenerHashSet.add(new WeakReference<>(listener));
            }
        }
    }

    @Override
    public void init() {

    }

    @Override
    public synchronized void showConnectDialog(Application applicationContext) {
        // The Application argument is not used.
        showRyConnectWindows();
    }

    @Override
    public boolean startScanRyDrawingDevice() {
        // This method and the scan, device and query methods below are stubs that return false, 0
        // or null, or do nothing.
        return false;
    }

    @Override
    public boolean isBluetoothEnable() {
        return false;
    }

    @Override
    public boolean startScanAllLeDevice() {
        return false;
    }

    @Override
    public boolean isLeScanning() {
        return false;
    }

    @Override
    public boolean isSupportBle() {
        return false;
    }

    @Override
    public boolean setCouldUserUuidFilter(boolean b) {
        return false;
    }

    @Override
    public boolean startScanRyDrawingDevice(int timeout) {
        return false;
    }

    @Override
    public boolean startScanAllLeDevice(int timeout) {
        return false;
    }

    @Override
    public void stopLeScan() {

    }

    @Override
    public void connectDevice(HashMap<String, String> deviceInfo) {

    }

    @Override
    public void connectDeviceByName(String deviceName, int driver) {

    }

    @Override
    public void disconnectDevice() {

    }

    @Override
    public void didFinishConnect(IConnectedListener connectedListener) {

    }

    @Override
    public void setLeScanListener(IScanListener listener) {

    }

    @Override
    public void setPushEventListener(IPushEventListener listener) {

    }

    @Override
    public void setDrawingBusinessListener(IDrawingBusinessListener listener) {

    }

    @Override
    public HashMap<String, String> getConnectedDevice() {
        return null;
    }

    @Override
    public int getDeviceWidth() {
        return 0;
    }

    @Override
    public int getDeviceHeight() {
        return 0;
    }

    @Override
    public void getDeviceDescInfo() {

    }

    @Override
    public void getBatteryInfo() {

    }

    @Override
    public void prepareDevice() {

    }

    /**
     * Same pattern as setDrawingDataListener: it repeats the bind request when connected and keeps
     * a weak reference to a non-null runnable.
     */
    public synchronized void setRyConnectStatusUpdateListener(Runnable runnable) {
        synchronized (RyConnectServiceClientManager.class) {
            if (mServiceMessenger != null) {
                try {
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_BIND_CONNECT_STATUS_UPDATE;
                    message.replyTo = mClientMessenger;
                    mServiceMessenger.send(message);
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }
            }
            if (runnable != null) {
                mRyConnectStatusUpdateRunnable.add(new WeakReference<>(runnable));
            }
        }
    }

    /**
     * The latch is created under the class lock but awaited outside it, so the handler can take
     * the lock and count it down. If no reply arrives within 50 ms, for example while
     * disconnected, the cached status is returned (0 before any reply). When called on the main
     * thread, the reply cannot be handled until this method returns, so the value is always the
     * one cached before the call.
     */
    @Override
    public synchronized int getRyConnectionState() {
        CountDownLatch latch;
        synchronized (RyConnectServiceClientManager.class) {
            // Request the current status and wait briefly for the reply
            latch = new CountDownLatch(1);
            mCountDownLatch = latch;
            getRyConnectStatus(null);
        }
        try {
            int delayTime = 50;
            latch.await(delayTime, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
        }
        return status;
    }

    /**
     * A non-null callback is kept for all later status replies, not only this one.
     */
    public void getRyConnectStatus(RyConnectStatusCallback callback) {
        synchronized (RyConnectServiceClientManager.class) {
            if (mServiceMessenger != null) {
                try {
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_GET_CONNECT_STATUS;
                    message.replyTo = mClientMessenger;
                    mServiceMessenger.send(message);
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }
            }
            if (callback != null) {
                mOnCallbackRyConnectStatusSet.add(new WeakReference<>(callback));
            }
        }
    }

    /**
     * Called on the main thread with each status carried by a status-request reply.
     */
    interface RyConnectStatusCallback {
        void onStatusChanged(int status);
    }

}
