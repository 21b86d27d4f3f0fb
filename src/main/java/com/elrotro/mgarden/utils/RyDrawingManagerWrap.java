/*
 * Wraps the drawing library's manager behind the platform IRyDrawingManager interface. Commands
 * pass straight through to the library, and each library callback is fanned out to sets of
 * platform listeners held by weak reference. Every set-listener call adds the caller to its set
 * and registers one fixed internal adapter with the library, so the library only ever calls this
 * object, which relays to the listeners still alive. Devices seen while scanning or reported as
 * connected are kept in deviceHashSet, which connectDevice(HashMap) searches to turn a
 * name/address map back into a device. A successful connection saves the device name in shared
 * preferences, where autoConnect reads it to reconnect by name.
 */
package com.elrotro.mgarden.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.utils.platform.IConnectedListener;
import com.elrotro.mgarden.utils.platform.IRyDrawingManager;
import com.calnefen.drawinglib.RyDrawingManager;
import com.calnefen.drawinglib.interfaces.IScanListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

/*
          这是RyDrawingManager的封装类.

          把RyDrawingManager的回调分发给已注册的平台监听器（弱引用保存）
 */
public class RyDrawingManagerWrap implements IRyDrawingManager {

    //连接完成的回调
    public IConnectedListener iConnectedListener;
    /**
     * The context given on the first getInstance call; init and autoConnect use it, and later
     * calls never replace it.
     */
    private Context context;
    private RyDrawingManager mRyDrawingManager;
    private static RyDrawingManagerWrap instance;
    /**
     * Devices from scan results and from getConnectedDevice. Android's BluetoothDevice compares by
     * address, so the set holds one entry per address. It is emptied when the adapter turns off.
     */
    private HashSet<BluetoothDevice> deviceHashSet = new HashSet<BluetoothDevice>();

    //这是设备电量及按钮等回调列表
    final HashSet<WeakReference<com.elrotro.mgarden.utils.platform.IPushEventListener>> mIPushEventListenerSet = new HashSet<>();
    //这是设备电量及按钮等回调
    final com.calnefen.drawinglib.interfaces.IPushEventListener mIPushEventListener = new com.calnefen.drawinglib.interfaces.IPushEventListener() {
        @Override
        public void onLowPowerEvent(int batteryPercent) {
            // The toast appears even when no platform listener is registered, and it is shown
            // before any listener runs.
            ToastUtils.showToast("练字板电量低，当前电量：" + batteryPercent + "%");
            for (WeakReference<com.elrotro.mgarden.utils.platform.IPushEventListener> reference : mIPushEventListenerSet) {
                // get() returns null once the listener has been garbage collected, and that entry
                // is then skipped instead of removed.
                com.elrotro.mgarden.utils.platform.IPushEventListener listener = reference.get();
                if (listener != null) {
                    listener.onLowPowerEvent(batteryPercent);
                }
            }
        }

        @Override
        public void onButtonAClick() {
            // The button and flash events carry no data and are relayed unchanged, in the set's
            // iteration order, which HashSet does not fix.
            for (WeakReference<com.elrotro.mgarden.utils.platform.IPushEventListener> reference : mIPushEventListenerSet) {
                com.elrotro.mgarden.utils.platform.IPushEventListener listener = reference.get();
                if (listener != null) {
                    listener.onButtonAClick();
                }
            }
        }

        @Override
        public void onButtonBClick() {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IPushEventListener> reference : mIPushEventListenerSet) {
                com.elrotro.mgarden.utils.platform.IPushEventListener listener = reference.get();
                if (listener != null) {
                    listener.onButtonBClick();
                }
            }
        }

        @Override
        public void onFormatFlashDone() {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IPushEventListener> reference : mIPushEventListenerSet) {
                com.elrotro.mgarden.utils.platform.IPushEventListener listener = reference.get();
                if (listener != null) {
                    listener.onFormatFlashDone();
                }
            }
        }
    };

    //绘制数据回调
    final com.calnefen.drawinglib.interfaces.IDrawingDataListener mIDrawingDataListener
            = new com.calnefen.drawinglib.interfaces.IDrawingDataListener() {
        @Override
        public void onDrawingDataChange(int pageIndex, int packIndex, int delay, long timeMillis) {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingDataListener> reference : mIDrawingDataListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingDataListener listener = reference.get();
                if (listener != null) {
                    listener.onDrawingDataChange(pageIndex, packIndex, delay, timeMillis);
                }
            }
        }

    };
    /**
     * Declared below the adapter that reads it. This works because the adapter only reads the
     * field when a callback fires, after construction is finished.
     */
    private HashSet<WeakReference<com.elrotro.mgarden.utils.platform.IDrawingDataListener>> mIDrawingDataListenerSet = new HashSet<>();
    //设备开发& 生产相关信息回调列表
    private final HashSet<WeakReference<com.elrotro.mgarden.utils.platform.IDrawingBusinessListener>> mIDrawingBusinessListenerSet = new HashSet<>();
    //设备开发 & 生产相关信息回调
    private final com.calnefen.drawinglib.interfaces.IDrawingBusinessListener mIDrawingBusinessListener
            = new com.calnefen.drawinglib.interfaces.IDrawingBusinessListener() {
        @Override
        public void onGetBatteryInfoResponse(int battery, int remainingCapacity, int fullCapacity) {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingBusinessListener> reference : mIDrawingBusinessListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingBusinessListener listener = reference.get();
                if (listener != null) {
                    // The three battery values are forwarded as received, with no conversion.
                    listener.onGetBatteryInfoResponse(battery, remainingCapacity, fullCapacity);
                }
            }
        }

        @Override
        public void onGetDeviceVersionResponse(int deviceType, String hardwareVersion,
                String softwareVersion, int fatformatflag, int fatFileByteLength) {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingBusinessListener> reference : mIDrawingBusinessListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingBusinessListener listener = reference.get();
                if (listener != null) {
                    listener.onGetDeviceVersionResponse(deviceType, hardwareVersion, softwareVersion,
                            fatformatflag, fatFileByteLength);
                }
            }
        }
    };

    // Ble设备扫描回调
    IScanListener iScanListener = new IScanListener() {
        @Override
        public void onLeScanStart() {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IScanListener> reference : mIScanListenerSet) {
                com.elrotro.mgarden.utils.platform.IScanListener listener = reference.get();
                if (listener != null) {
                    listener.onLeScanStart();
                }
            }
        }

        @Override
        public void onLeScanEnd() {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IScanListener> reference : mIScanListenerSet) {
                com.elrotro.mgarden.utils.platform.IScanListener listener = reference.get();
                if (listener != null) {
                    listener.onLeScanEnd();
                }
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The map is created even when device is null, so listeners then receive an empty map.
            // The capacity of 2 matches the two keys, "name" and "address".
            HashMap<String, String> map = new HashMap<>(2);
            if (device != null) {
                // Recording the device lets connectDevice(HashMap) find the real BluetoothDevice
                // later from the map that listeners receive.
                deviceHashSet.add(device);
                // getName() may return null, and that null is stored as the value;
                // connectDevice(HashMap) then cannot match this entry.
                map.put("name", device.getName());
                map.put("address", device.getAddress());
            }

            for (WeakReference<com.elrotro.mgarden.utils.platform.IScanListener> reference : mIScanListenerSet) {
                com.elrotro.mgarden.utils.platform.IScanListener listener = reference.get();
                if (listener != null) {
                    listener.onDeviceFound(map, rssi, scanRecord);
                }
            }
        }

        @Override
        public void onBluetoothConnectionStateChange(int previousState, int currentState) {
            // 蓝牙关闭时清空已发现的设备
            if (currentState == BluetoothAdapter.STATE_OFF) {
                deviceHashSet.clear();
            }

            for (WeakReference<com.elrotro.mgarden.utils.platform.IScanListener> reference : mIScanListenerSet) {
                com.elrotro.mgarden.utils.platform.IScanListener listener = reference.get();
                if (listener != null) {
                    listener.onBluetoothConnectionStateChange(previousState, currentState);
                }
            }
        }
    };
    private HashSet<WeakReference<com.elrotro.mgarden.utils.platform.IScanListener>> mIScanListenerSet = new HashSet<>();
    // Ble设备连接回调
    private com.calnefen.drawinglib.interfaces.IDrawingServiceConnectionListener mIDrawingServiceConnectionListener
            = new com.calnefen.drawinglib.interfaces.IDrawingServiceConnectionListener() {
        @Override
        public void onNoDeviceFoundByMacError(String errMacAddress) {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener> reference : mIDrawingServiceConnectionListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener listener = reference.get();
                if (listener != null) {
                    listener.onNoDeviceFoundByMacError(errMacAddress);
                }
            }
        }

        @Override
        public void onDrawingServiceNotFoundError() {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener> reference : mIDrawingServiceConnectionListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener listener = reference.get();
                if (listener != null) {
                    listener.onDrawingServiceNotFoundError();
                }
            }
        }

        @Override
        public void onConnectDeviceByNameTimeout(String bleName) {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener> reference : mIDrawingServiceConnectionListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener listener = reference.get();
                if (listener != null) {
                    listener.onConnectDeviceByNameTimeout(bleName);
                }
            }
        }

        @Override
        public void onDrawingServiceStateChange(int newState, int states) {
            // The second argument is the one compared with BluetoothProfile states. The wrapper's
            // getConnectedDevice() also adds the device to deviceHashSet as a side effect.
            if (states == BluetoothProfile.STATE_CONNECTED && mRyDrawingManager != null
                    && getConnectedDevice() != null) {
                //连接成功后准备设备，并保存设备名称用于自动连接
                mRyDrawingManager.prepareDevice();

                // Uses the same key that autoConnect reads, so the next autoConnect targets this
                // device by name. The application instance is used here, not the stored context.
                SharedPrefs.saveString(MGardenApplication.instance, "SP_CONNECT_BL_NAME_KEY",
                        mRyDrawingManager.getConnectedDevice().getName());
            }
            //连接断开时提示
            if (states == BluetoothProfile.STATE_DISCONNECTED) {
                // The toast is shown whether or not any listener is registered.
                ToastUtils.showToast("设备已断开连接！");
            }

            // Listeners are notified only after prepareDevice and the name save, so by then the
            // device has been prepared and its name stored.
            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener> reference : mIDrawingServiceConnectionListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener listener = reference.get();
                if (listener != null) {
                    listener.onDrawingServiceStateChange(newState, states);
                }
            }
        }

        @Override
        public void onDrawingServiceConnectError(int reason) {

            for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener> reference : mIDrawingServiceConnectionListenerSet) {
                com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener listener = reference.get();
                if (listener != null) {
                    listener.onDrawingServiceConnectError(reason);
                }
            }
        }
    };
    private HashSet<WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener>> mIDrawingServiceConnectionListenerSet = new HashSet<>();

    /**
     * Private, so the only way to get the object is getInstance. The library manager is fetched
     * once and kept for the life of this object.
     */
    private RyDrawingManagerWrap(Context context) {
        this.context = context;
        mRyDrawingManager = RyDrawingManager.getInstance();
    }

    public static RyDrawingManagerWrap getInstance(Context context) {
        // Locks on the interface class object. Only the first caller's context is stored; contexts
        // passed later are ignored.
        synchronized (IRyDrawingManager.class) {
            if (instance == null) {
                instance = new RyDrawingManagerWrap(context);
            }
        }
        return instance;
    }

    /**
     * 初始化设备
     */
    @Override
    public void init() {

        // Passes on the context kept from the first getInstance call.
        mRyDrawingManager.init(context);
    }

    /**
     * 自动连接设备
     */
    public void autoConnect() {

        //取出上次连接的设备. 自动连接
        String bleName = SharedPrefs.getStringWithDefault(context, "SP_CONNECT_BL_NAME_KEY", "");
        // With no saved name, the empty default makes this false and nothing is attempted.
        if (!TextUtils.isEmpty(bleName)) {
            // Passing null adds no platform listener but still hooks the library to the connection
            // adapter, so a successful auto-connection still prepares the device and saves its
            // name.
            setRyDrawingServiceConnectionListener(null);
            //超时时间8秒
            mRyDrawingManager.connectDeviceByName(bleName, 8 * 1000);
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {

        mRyDrawingManager.destroy();
    }

    /**
     * 返回ble设备当前的连接状态
     *
     * @return 连接状态
     */
    @Override
    public int getRyConnectionState() {
        return mRyDrawingManager.getRyConnectionState();
    }

    /**
     * 开始Ble设备扫描
     *
     * @return 是否支持ble以及开关
     */
    @Override
    public boolean startScanRyDrawingDevice() {

        return mRyDrawingManager.startScanRyDrawingDevice();
    }

    /**
     * 开始指定时间扫描
     *
     * @param timeMillis 扫描超时时间，单位毫秒
     * @return 是否支持ble以及开关
     */
    @Override
    public boolean startScanRyDrawingDevice(int timeMillis) {

        return mRyDrawingManager.startScanRyDrawingDevice(timeMillis);
    }

    /**
     * 扫描所有Ble设备
     *
     * @return 是否支持ble以及开关
     */
    @Override
    public boolean startScanAllLeDevice() {

        return mRyDrawingManager.startScanAllLeDevice();
    }

    /**
     * 指定时间扫描所有Ble设备
     *
     * @param timeMillis 扫描超时时间，单位毫秒
     * @return 是否支持ble以及开关
     */
    @Override
    public boolean startScanAllLeDevice(int timeMillis) {

        return mRyDrawingManager.startScanAllLeDevice(timeMillis);
    }

    /**
     * 停止Ble扫描
     */
    @Override
    public void stopLeScan() {

        mRyDrawingManager.stopLeScan();
    }

    /**
     * @return ble设备是否还在搜索状态中
     */
    @Override
    public boolean isLeScanning() {

        return mRyDrawingManager.isLeScanning();
    }

    /**
     * 连接指定的Ble设备
     *
     * @param device scan回调里面的设备信息（name、address）
     */
    @Override
    public void connectDevice(HashMap<String, String> device) {
        // When Bluetooth is off, the user only sees a toast and no connection is attempted.
        if (mRyDrawingManager.isBluetoothEnable()) {
            for (BluetoothDevice bluetoothDevice : deviceHashSet) {
                // An entry matches only if its non-empty name and its non-empty address both equal
                // the map's values. For example, a map holding the name "Pad" finds nothing if the
                // stored device's name is null. Because mac starts from name, an address is only
                // compared after the name has matched.
                boolean name = !TextUtils.isEmpty(bluetoothDevice.getName()) && bluetoothDevice.getName()
                        .equals(device.get("name"));
                boolean mac = name
                        && !TextUtils.isEmpty(bluetoothDevice.getAddress()) && bluetoothDevice.getAddress()
                                .equals(device.get("address"));
                if (name && mac) {
                    // Since deviceHashSet holds one entry per address, at most one entry can
                    // match. If none matches, the method returns without any callback.
                    mRyDrawingManager.connectDevice(bluetoothDevice);
                }
            }
        } else {
            ToastUtils.showToast("蓝牙关闭！");
        }
    }

    /**
     * 连接指定的Ble设备
     *
     * @param device scan回调里面的device
     */
    public void connectDevice(BluetoothDevice device) {
        // A null device is ignored quietly, and so is an unset manager.
        if (mRyDrawingManager != null && device != null) {
            mRyDrawingManager.connectDevice(device);
        }
    }

    /**
     * 连接一个ble名称的设备
     *
     * @param bleName       ble设备名称
     * @param timeoutMillis 超时时间 单位:毫秒
     */
    @Override
    public void connectDeviceByName(final String bleName, final int timeoutMillis) {

        // Unlike autoConnect, this does not register the connection adapter, so the
        // save-on-connect step only runs if a listener was set earlier.
        mRyDrawingManager.connectDeviceByName(bleName, timeoutMillis);
    }

    /**
     * 断开Ble设备的连接
     */
    @Override
    public void disconnectDevice() {

        mRyDrawingManager.disconnectDevice();
    }

    /**
     * @return 是否支持ble功能
     */
    @Override
    public boolean isSupportBle() {

        return mRyDrawingManager.isSupportBle();
    }

    /**
     * ble功能是否开启
     *
     * @return boolean类型
     */
    @Override
    public boolean isBluetoothEnable() {
        return mRyDrawingManager.isBluetoothEnable();
    }

    /**
     * 获取ble设备电量信息
     */
    @Override
    public void getBatteryInfo() {
        // The reply arrives asynchronously through onGetBatteryInfoResponse to the business
        // listeners.
        mRyDrawingManager.getBatteryInfo();
    }

    /**
     * 获取ble设备版本. 随后得到回调onGetDeviceVersionResponse
     */
    @Override
    public void getDeviceDescInfo() {
        mRyDrawingManager.getDeviceDescInfo();
    }

    /**
     * 设置设备push事件回调
     *
     * @param iPushEventListener 回调接口实例
     */
    @Override
    public void setPushEventListener(com.elrotro.mgarden.utils.platform.IPushEventListener iPushEventListener) {
        // A null argument adds nothing, but the library is still given the push adapter, so this
        // call with null only wires up dispatch.
        if (iPushEventListener != null) {
            mIPushEventListenerSet.add(new WeakReference<com.elrotro.mgarden.utils.platform.IPushEventListener>
                    (iPushEventListener));
        }
        // The same adapter instance is registered on every call, so repeated calls keep one
        // library listener while the platform set grows.
        mRyDrawingManager.setPushEventListener(mIPushEventListener);
    }

    /**
     * 设置输入事件的回调
     *
     * @param iDrawingDataListener 回调接口实例
     */
    @Override
    public void setDrawingDataListener(com.elrotro.mgarden.utils.platform.IDrawingDataListener iDrawingDataListener) {
        if (iDrawingDataListener != null) {
            mIDrawingDataListenerSet.add(new WeakReference<>(iDrawingDataListener));
        }

        mRyDrawingManager.setDrawingDataListener(mIDrawingDataListener);
    }

    /**
     * @param iDrawingDataListener 删除输入事件的回调.
     */
    public void removeDrawingDataListener(com.elrotro.mgarden.utils.platform.IDrawingDataListener iDrawingDataListener) {
        // Searches by identity and removes only the first matching entry. A listener registered
        // twice stays registered once, and collected entries are never removed.
        WeakReference<com.elrotro.mgarden.utils.platform.IDrawingDataListener> saveReference = null;
        for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingDataListener> reference : mIDrawingDataListenerSet) {
            com.elrotro.mgarden.utils.platform.IDrawingDataListener listener = reference.get();
            if (listener != null) {
                if (listener == iDrawingDataListener) {
                    saveReference = reference;
                    break;
                }
            }
        }

        // An unknown or already collected listener leaves the set unchanged.
        if (saveReference != null) {
            mIDrawingDataListenerSet.remove(saveReference);
        }
    }

    /**
     * 设置设备开发&生产 相关业务信息的回调
     *
     * @param iDrawingBusinessListener 回调接口实例
     */
    @Override
    public void setDrawingBusinessListener(com.elrotro.mgarden.utils.platform.IDrawingBusinessListener iDrawingBusinessListener) {
        // Same pattern as setPushEventListener: null only wires the adapter, and a non-null
        // listener is added as a new weak entry.
        if (iDrawingBusinessListener != null) {
            mIDrawingBusinessListenerSet.add(new WeakReference<>(iDrawingBusinessListener));
        }

        mRyDrawingManager.setDrawingBusinessListener(mIDrawingBusinessListener);
    }

    //设置扫描回调
    @Override
    public void setLeScanListener(com.elrotro.mgarden.utils.platform.IScanListener leScanListener) {
        // Adds a weak entry for a non-null listener; the library is always given the shared scan
        // adapter, which also feeds deviceHashSet.
        if (leScanListener != null) {
            mIScanListenerSet.add(new WeakReference<com.elrotro.mgarden.utils.platform.IScanListener>
                    (leScanListener));
        }
        // Guarded here, unlike the other setters, which call the manager without checking for
        // null.
        if (mRyDrawingManager != null) {
            mRyDrawingManager.setLeScanListener(iScanListener);
        }
    }

    //移除连接结果回调
    public void removeRyDrawingServiceConnectionListener(com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener iDrawingServiceConnectionListener) {
        // Same identity search as removeDrawingDataListener: one matching entry is removed per
        // call.
        WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener> saveReference = null;
        for (WeakReference<com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener> reference : mIDrawingServiceConnectionListenerSet) {
            com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener listener = reference.get();
            if (listener != null) {
                if (listener == iDrawingServiceConnectionListener) {
                    saveReference = reference;
                    break;
                }
            }
        }

        if (saveReference != null) {
            mIDrawingServiceConnectionListenerSet.remove(saveReference);
        }
    }

    /**
     * 设置连接的结果回调
     *
     * @param RyDrawingServiceConnectionListener 结果回调接口实例
     */
    @Override
    public void setRyDrawingServiceConnectionListener(com.elrotro.mgarden.utils.platform.IDrawingServiceConnectionListener RyDrawingServiceConnectionListener) {
        // Non-null listeners are added as weak entries. The library is always given the connection
        // adapter, which autoConnect relies on when it passes null.
        if (RyDrawingServiceConnectionListener != null) {
            mIDrawingServiceConnectionListenerSet.add(
                    new WeakReference<>(RyDrawingServiceConnectionListener));
        }

        mRyDrawingManager.setRyDrawingServiceConnectionListener(mIDrawingServiceConnectionListener);
    }

    /**
     * 获取当前已连接的BlueTooth设备
     *
     * @return 返回BlueTooth设备
     */
    @Override
    public HashMap<String, String> getConnectedDevice() {
        // Returns a new name/address map, or null when nothing is connected. As a side effect, the
        // device is added to deviceHashSet so later map-based connects can find it.
        BluetoothDevice bluetoothDevice = mRyDrawingManager.getConnectedDevice();
        if (bluetoothDevice != null) {
            deviceHashSet.add(bluetoothDevice);
            HashMap<String, String> map = new HashMap<>();
            map.put("name", bluetoothDevice.getName());
            map.put("address", bluetoothDevice.getAddress());
            return map;
        }
        return null;
    }

    /**
     * 是否设置服务过滤
     *
     * @param isFilter 是否过滤
     * @return 过滤状态
     */
    @Override
    public boolean setCouldUserUuidFilter(boolean isFilter) {
        // The flag and its result are passed through unchanged.
        return mRyDrawingManager.setCouldUserUuidFilter(isFilter);
    }

    /**
     * 获取设备宽度
     *
     * @return 设备宽度
     */
    @Override
    public int getDeviceWidth() {
        // The value comes straight from the library, with no caching or scaling.
        return mRyDrawingManager.getDeviceWidth();
    }

    /**
     * 获取设备高度
     *
     * @return 设备高度
     */
    @Override
    public int getDeviceHeight() {
        return mRyDrawingManager.getDeviceHeight();
    }

    @Override
    public void prepareDevice() {
        // The same call the connection adapter makes automatically when a connection is reported.
        mRyDrawingManager.prepareDevice();
    }

    @Override
    public void showConnectDialog(final Application gameApp) {
        //跳转练字板连接界面
        if (gameApp != null && gameApp instanceof AndroidApplication) {
            ((AndroidApplication) gameApp).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent((AndroidApplication) gameApp, RyConnectActivity.class);
                    ((AndroidApplication) gameApp).startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showParentConnectDialog(final Application gameApp) {
        //跳转练字板连接界面
        if (gameApp != null && gameApp instanceof AndroidApplication) {
            ((AndroidApplication) gameApp).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent((AndroidApplication) gameApp, RyConnectActivity.class);
                    ((AndroidApplication) gameApp).startActivity(intent);
                }
            });
        }
    }

    @Override
    public void didFinishConnect(IConnectedListener didConnectedListener) {
        // A single slot held by a strong reference, unlike the weak listener sets. Each call
        // replaces the previous listener, and null clears it.
        this.iConnectedListener = didConnectedListener;
    }

    /**
     * Returns whatever didFinishConnect stored last, possibly null.
     */
    public IConnectedListener getiConnectedListener() {
        return iConnectedListener;
    }

    /**
     * Returns the live set itself, so callers' changes affect connectDevice(HashMap) and the scan
     * bookkeeping.
     */
    public HashSet<BluetoothDevice> getDeviceHashSet() {
        return deviceHashSet;
    }

    /**
     * Gives direct access to the library manager. Listeners set on it directly replace this
     * wrapper's adapters and bypass the fan-out.
     */
    public RyDrawingManager getRyDrawingManager() {
        return mRyDrawingManager;
    }
}
