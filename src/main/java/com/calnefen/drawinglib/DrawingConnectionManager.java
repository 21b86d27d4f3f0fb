/*
 * Drives one BLE drawing device over Android's GATT client. It covers scanning (filtered, by name,
 * or for a DFU device), connecting, enabling notifications, writing command packets and decoding
 * what the device sends back. GATT callbacks hand notification payloads to a private
 * HandlerThread, which reassembles multi-packet responses and turns them into numbered Messages.
 * Those Messages, together with scan and connection events, land on a main-looper Handler that
 * calls the registered listeners. A connection counts as connected only after service discovery
 * and every notify descriptor write have finished, and a status query is then sent automatically;
 * init must run before scanning or connecting.
 */
package com.calnefen.drawinglib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calnefen.drawinglib.util.DebugFileUtil;
import com.calnefen.drawinglib.data.BigDataPacket;
import com.calnefen.drawinglib.data.ByteUtils;
import com.calnefen.drawinglib.data.CommandPacket;
import com.calnefen.drawinglib.data.EventPacket;
import com.calnefen.drawinglib.data.PointData;
import com.calnefen.drawinglib.interfaces.IConnectionManager;
import com.calnefen.drawinglib.interfaces.IDrawingBusinessListener;
import com.calnefen.drawinglib.interfaces.IDrawingDataListener;
import com.calnefen.drawinglib.interfaces.IDrawingServiceConnectionListener;
import com.calnefen.drawinglib.interfaces.IPushEventListener;
import com.calnefen.drawinglib.interfaces.IScanListener;
import com.calnefen.drawinglib.interfaces.IUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * IConnectionManager implement
 *
 * @see IConnectionManager
 */
public class DrawingConnectionManager implements IConnectionManager {

    /**
     * Whether to simulate the BLE function, just for test
     */
    private static final boolean simulateMode;

    static {
        // Runs once at class load, before any instance exists; simulateMode is fixed to false
        // here, so every scan start and stop below reaches the real adapter.
        DebugFileUtil.init();
        simulateMode = false;
    }

    /**
     * transfer service uuid filter
     */
    private static final UUID[] scanUuids = {
            Constant.ServiceUUID.TRANSFER_SERVICE_UUID,
    };

    /**
     * dfu uuid filter
     */
    private static final UUID[] dfuUuids = {
            Constant.ServiceUUID.DFU_SERVICE_UUID
    };

    /** page data of the last successful note sync */
    static byte[] lastPageData = null;

    /**
     * Resolved in onServicesDiscovered and nulled by clearGattState; the write and notify
     * characteristic fields below are all looked up from it.
     */
    private BluetoothGattService transferService;
    /** writing characteristic */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Notify source for live pen points; each payload goes through PointData.parseData and out as
     * message 106.
     */
    private BluetoothGattCharacteristic realtimeCharacteristic;

    /**
     * Notify source for replies on the small-data path; fragments collect in smallDataBuffer until
     * complete.
     */
    private BluetoothGattCharacteristic smallDataCharacteristic;

    /**
     * Notify source for device push events, parsed by EventPacket and dispatched in
     * handlePushEvent.
     */
    private BluetoothGattCharacteristic eventCharacteristic;

    /**
     * Notify source for large transfers such as note pages; fragments collect in bigDataBuffer and
     * report progress as message 119.
     */
    private BluetoothGattCharacteristic bigDataCharacteristic;

    /**
     * Current GATT client; set by connectToDevice, nulled by disconnectDevice, and used by
     * sendCommand for every write.
     */
    private BluetoothGatt gatt;

    /**
     * Obtained in init; checkAdapter throws if a scan or adapter query runs while it is still
     * null.
     */
    private BluetoothAdapter bluetoothAdapter;

    private BluetoothManager bluetoothManager;

    /**
     * Receives scan start and end, found devices and adapter state changes, all delivered on the
     * main looper.
     */
    private IScanListener scanListener;

    private Context context;

    /**
     * Receives low-power, button and flash-format events from the main handler.
     */
    private IPushEventListener pushEventListener;

    /**
     * Receives battery and version replies through messages 115 and 116.
     */
    private IDrawingBusinessListener businessListener;

    /**
     * Receives each live point posted as message 106.
     */
    private IDrawingDataListener dataListener;
    /**
     * Receives connection state changes, connect errors, service-not-found and name-connect
     * timeouts through messages 103, 104 and 105.
     */
    private IDrawingServiceConnectionListener serviceConnectionListener;

    private IUpdateListener updateListener;

    /**
     * When true, note page responses are hex-dumped through DebugFileUtil under the connected
     * device's name and the page index.
     */
    private boolean logEnabled = false;

    /**
     * Reassembly state for the big-data characteristic: null between transfers, holding the
     * partial packet while fragments arrive. It is written on the worker thread and also cleared
     * from the GATT callback when a cancel is written, so it is volatile.
     */
    volatile BigDataPacket bigDataBuffer = null;
    /**
     * Same reassembly role for the small-data characteristic; cancellation does not touch it.
     */
    volatile BigDataPacket smallDataBuffer = null;
    /**
     * Set when a note-sync cancel is written or acknowledged; while true, every big-data fragment
     * is dropped, and only clearGattState resets it.
     */
    volatile boolean noteSyncCancelled = false;
    /**
     * Queue of notify characteristics still to enable, in the order realtime, small data, big
     * data, event. The head is the one whose descriptor write is in flight. It is removed when
     * that write succeeds or when it lacks a config descriptor.
     */
    ArrayList<BluetoothGattCharacteristic> pendingCharacteristics = new ArrayList<>(5);

    /**
     * Devices already checked during a name scan, so each device is compared at most once per
     * scan.
     */
    private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();
    /**
     * Same role for the auto DFU search.
     */
    private ArrayList<BluetoothDevice> autoFoundDevices = new ArrayList<>();

    /**
     * Name the name scan looks for; empty outside connectDeviceByName.
     */
    private String targetName = "";
    /**
     * Start time and length in ms of the name scan; matchDeviceByName compares them to decide when
     * an unmatched scan gives up.
     */
    private long scanStartTime = 0L;
    private int scanTimeout = 0;
    /** the last command written, waiting the response from the device */
    private CommandPacket pendingCommand = null;
    /**
     * Set by startScanWithUuids and cleared only by stopLeScan; a second start while it is true
     * returns without restarting.
     */
    private volatile boolean scanning = false;
    /**
     * Posted on the main handler with the scan period, so every scan ends by itself; it is removed
     * and reposted on each real start.
     */
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
        }
    };
    /**
     * The manager's view of the link: CONNECTING after connectGatt, CONNECTED only after all
     * notifications are enabled, DISCONNECTED otherwise. Each change is posted as message 103 with
     * the old and new state, guarded so the same DISCONNECTED transition is not reported twice.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * When true, scan results go to matchDeviceByName instead of the scan listener.
     */
    private volatile boolean nameScanMode = false;
    /**
     * When true and nameScanMode is false, scan results go to checkAutoFoundDfu; stopLeScan clears
     * it.
     */
    private volatile boolean autoDfuMode = false;
    /**
     * Reference device whose name checkAutoFoundDfu compares found devices against.
     */
    private BluetoothDevice lastDevice;

    /**
     * Last adapter state seen by the receiver; it is -1 until the first broadcast after
     * registration.
     */
    private int adapterState = -1;

    /**
     * Forwards each adapter state broadcast as a previous/new pair; the first pair after
     * registerStateReceiver starts from -1, and a missing EXTRA_STATE reads as 0.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (null != scanListener) {
                        scanListener.onBluetoothConnectionStateChange(adapterState, state);
                    }
                    adapterState = state;
                    break;
            }

        }
    };

    /**
     * Worker thread and handler that parse notification payloads off the callback thread, so each
     * stream is reassembled in arrival order on a single thread.
     */
    private HandlerThread gattThread = null;
    private Handler gattHandler = null;

    /**
     * When true, scans given a UUID list pass it to the adapter as a filter; when false, every
     * scan is unfiltered.
     */
    private boolean couldUserUuidFilter = true;


    /**
     * Only copies device, RSSI and raw record into message 102, so matching and listener calls
     * happen on the main looper.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Message msg = Message.obtain();
            msg.what = 102;
            Bundle data = new Bundle();
            data.putParcelable("dev", device);
            data.putInt("rssi", rssi);
            data.putByteArray("array", scanRecord);
            msg.setData(data);
            mainHandler.sendMessage(msg);
        }
    };
    /**
     * Receives every GATT event for the current connection. The steps run in this order: link up,
     * discoverServices, resolve characteristics, enable each notification one by one through
     * onDescriptorWrite, then report CONNECTED.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("ConnectionManagerImpl", "onConnectionStateChange:" + ("status = " + status + " newState = " + newState));
            // A successful link-up only starts discovery; connectionState stays CONNECTING until
            // every notification is enabled.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Closing the callback's own gatt object releases the client even after
                    // disconnectDevice has nulled the field; the guard skips a second 103 when
                    // disconnectDevice already reported the change.
                    gatt.close();
                    if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                        Message.obtain(mainHandler, 103,
                                connectionState, BluetoothProfile.STATE_DISCONNECTED).sendToTarget();
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    }
                    clearGattState();
                }
            } else {
                // A non-success status is posted as a boxed Integer, which the 103 handler routes
                // to onDrawingServiceConnectError before the state change itself is reported.
                Message.obtain(mainHandler, 103,
                        status).sendToTarget();
                gatt.close();
                if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                    Message.obtain(mainHandler, 103,
                            connectionState, BluetoothProfile.STATE_DISCONNECTED).sendToTarget();
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                }
                clearGattState();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery, or a device without the transfer service, is reported as message
            // 104, which reaches onDrawingServiceNotFoundError.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                transferService = gatt.getService(Constant.ServiceUUID.TRANSFER_SERVICE_UUID);
                if (transferService == null) {
                    mainHandler.sendEmptyMessage(104);
                    return;
                }

                List<BluetoothGattCharacteristic> characteristics = transferService.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    Log.e("ConnectionManagerImpl", "onServicesDiscovered = " + characteristic.getUuid());
                }

                // The write characteristic is resolved before notifications are enabled, so it is
                // present when the automatic status query follows CONNECTED; without it
                // sendCommand does nothing.
                resolveWriteCharacteristic();

                resolveNotifyCharacteristics(gatt);
            } else {
                mainHandler.sendEmptyMessage(104);
            }
        }

        void resolveWriteCharacteristic() {
            writeCharacteristic = transferService.getCharacteristic(Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_WRITE_CMD);
        }

        // Adds each present notify characteristic to the queue in a fixed order; a characteristic
        // the device lacks is skipped rather than failing the connection.
        void resolveNotifyCharacteristics(BluetoothGatt gatt) {
            realtimeCharacteristic = transferService.getCharacteristic(Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_REALTIME_DATA_NOTIFY);
            if (realtimeCharacteristic != null) {
                pendingCharacteristics.add(realtimeCharacteristic);
            }

            smallDataCharacteristic = transferService.getCharacteristic(Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_SMALL_DATA_NOTIFY);
            if (smallDataCharacteristic != null) {
                pendingCharacteristics.add(smallDataCharacteristic);
            }

            bigDataCharacteristic = transferService.getCharacteristic(Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_BIG_DATA_NOTIFY);
            if (bigDataCharacteristic != null) {
                pendingCharacteristics.add(bigDataCharacteristic);
            }

            eventCharacteristic = transferService.getCharacteristic(Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_EVENT_NOTIFY);
            if (eventCharacteristic != null) {
                pendingCharacteristics.add(eventCharacteristic);
            }

            enableNextNotify(gatt);
        }

        // Descriptor writes are started one at a time because the GATT client carries one
        // outstanding request; the next one starts from onDescriptorWrite. A head without a config
        // descriptor is dropped and the next is tried at once. With the queue empty, CONNECTED is
        // posted; for example, a device with all four characteristics reaches it after four
        // successful descriptor writes.
        void enableNextNotify(BluetoothGatt gatt) {
            synchronized (pendingCharacteristics) {
                if (pendingCharacteristics.size() > 0) {
                    boolean enabledNext = enableNotify(gatt, pendingCharacteristics.get(0));
                    if (!enabledNext) {
                        // the first characteristic has no config descriptor, drop it
                        pendingCharacteristics.remove(0);
                        enableNextNotify(gatt);
                    }
                } else {
                    // all have enabled, it has connected to RY-device
                    Message.obtain(mainHandler, 103,
                            connectionState, BluetoothProfile.STATE_CONNECTED).sendToTarget();
                    connectionState = BluetoothProfile.STATE_CONNECTED;
                }
            }
        }

        // Turns on local notification delivery even when the descriptor is missing, then returns
        // false only in that case so the caller drops it. The enable value is set only when the
        // characteristic advertises NOTIFY. The write type is switched to default for the write
        // and then restored.
        boolean enableNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic != null) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Constant.ServiceUUID.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                gatt.setCharacteristicNotification(characteristic, true);
                if (descriptor == null) {
                    return false;
                }
                boolean succeed = false;
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                int writeType = characteristic.getWriteType();
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                succeed = gatt.writeDescriptor(descriptor);
                Log.e("ConnectionManagerImpl", "enableNotify: result = " + succeed + ", uuid = " + characteristic.getUuid());
                characteristic.setWriteType(writeType);
            }
            return true;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only config descriptor writes advance the queue. On failure the status is posted as
            // a connection error and the state is set to DISCONNECTED first, so disconnectDevice
            // posts no extra state change while it tears the link down.
            if (descriptor.getUuid().equals(Constant.ServiceUUID.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    pendingCharacteristics.remove(0);
                    enableNextNotify(gatt);
                } else {
                    Message.obtain(mainHandler, 103, status)
                            .sendToTarget();
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    disconnectDevice();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Payload and UUID are copied into a Bundle as message 1, so parsing and reassembly
            // happen on the gatt worker in arrival order.
            byte[] payload = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            Bundle data = new Bundle();
            data.putByteArray("data", payload);
            data.putSerializable("uuid", uuid);
            Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_REALTIME_DATA_NOTIFY.equals(uuid);
            // hand the data over to the gatt worker thread
            Message message = Message.obtain(gattHandler, 1);
            message.setData(data);
            message.sendToTarget();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (pendingCommand != null) {
                Log.d("ConnectionManagerImpl", "onCharacteristicWrite:" + (" status = " + status + "commandId = " + pendingCommand.command));
            }
            // A successful write of reboot (command 8) or cancel-note-sync (command 51) is taken
            // as finished without waiting for a reply. For 8, message 122 with 10000 follows 300
            // ms later. For 51, the partial big-data transfer is dropped, later fragments are
            // ignored, the running sync fails with 110 and -10000, and the cancel is reported as
            // 120 with 10000.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (pendingCommand != null) {
                    if (pendingCommand.command == 8) {
                        // the reboot command is taken as done 300ms after it was written
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message.obtain(mainHandler, 122,
                                        10000, 10000).sendToTarget();
                            }
                        }, 300);
                    } else if (pendingCommand.command == 51) {
                        noteSyncCancelled = true;
                        if (bigDataBuffer != null) {
                            bigDataBuffer = null;
                        }
                        Message.obtain(mainHandler, 110,
                                -10000, -10000).sendToTarget();
                        Message.obtain(mainHandler, 120,
                                10000, 10000).sendToTarget();
                    }
                }
            } else {
                // A failed write is reported under the command's sequence code, which sendCommand
                // sets to the code its reply is posted under. For example, a failed getBatteryInfo
                // write posts 115 with arg1 -10000 and arg2 the packet offset, and the 115 handler
                // passes that on with powerState 0 because obj is null.
                if (pendingCommand != null) {
                    Message.obtain(mainHandler, pendingCommand.getSequence(),
                            -10000, pendingCommand.getOffset()).sendToTarget();
                    pendingCommand = null;
                }
            }
        }
    };

    /**
     * Bound to the main looper, so every listener call below runs on the UI thread; codes without
     * a case are ignored.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (null != scanListener) {
                        scanListener.onLeScanStart();
                    }
                    break;
                case 101:
                    if (null != scanListener) {
                        scanListener.onLeScanEnd();
                    }
                    break;

                case 102:
                    Bundle data = msg.getData();

                    // Scan results are routed by mode: a name scan consumes them first, then an
                    // auto DFU search, and only otherwise do they reach the scan listener.
                    BluetoothDevice dev = data.getParcelable("dev");
                    if (nameScanMode) {
                        matchDeviceByName(dev);
                        break;
                    }
                    if (autoDfuMode) {
                        checkAutoFoundDfu(dev);
                        break;
                    }
                    int rssi = data.getInt("rssi");
                    byte[] scanRecord = data.getByteArray("array");
                    if (null != scanListener) {
                        scanListener.onDeviceFound(dev, rssi, scanRecord);
                    }
                    break;
                case 103:
                    if (null == serviceConnectionListener) {
                        break;
                    }
                    // Message 103 comes in three shapes: a String obj (no device found for an
                    // address), an Integer obj (a GATT error status), or arg1 and arg2 as the old
                    // and new connection state. Reaching CONNECTED triggers queryDeviceStatus
                    // here, on the main thread.
                    if (null != msg.obj && msg.obj instanceof String) {
                        serviceConnectionListener.onNoDeviceFoundByMacError((String) msg.obj);
                    } else if (null != msg.obj && msg.obj instanceof Integer) {
                        serviceConnectionListener.onDrawingServiceConnectError((Integer) msg.obj);
                    } else {
                        serviceConnectionListener.onDrawingServiceStateChange(msg.arg1, msg.arg2);
                        if (msg.arg2 == BluetoothProfile.STATE_CONNECTED) {
                            queryDeviceStatus();
                        }
                    }
                    break;

                case 104:
                    if (null != serviceConnectionListener) {
                        serviceConnectionListener.onDrawingServiceNotFoundError();
                    }
                    break;

                // Posted by connectDeviceByName after its timeout; matchDeviceByName removes it
                // when a device matches or the scan gives up.
                case 105:
                    stopLeScan();
                    if (null != serviceConnectionListener) {
                        serviceConnectionListener.onConnectDeviceByNameTimeout((String) msg.obj);
                    }
                    break;

                case 106:
                    Bundle bundle = msg.getData();
                    if (null != dataListener) {
                        dataListener.onDrawingDataChange(bundle.getInt("x"), bundle.getInt("y"),
                                bundle.getInt("p"), bundle.getLong("t"));
                    }
                    break;
                case 135:
                    if (pushEventListener != null) {
                        if (msg.arg1 == 1) {
                            pushEventListener.onButtonAClick();
                        } else if (msg.arg1 == 2) {
                            pushEventListener.onButtonBClick();
                        }
                    }
                    break;
                case 132:
                    if (pushEventListener != null) {
                        pushEventListener.onLowPowerEvent(msg.arg1);
                    }
                    break;
                case 115:
                    if (businessListener == null) {
                        break;
                    }
                    int rc = msg.arg1;
                    int powerLevel = msg.arg2;
                    // Message 115 carries the result code in arg1, the level in arg2 and the power
                    // state as a boxed Integer in obj; a null obj, as from a failed write, reads
                    // as 0.
                    int powerState = msg.obj == null ? 0 : (int) msg.obj;
                    businessListener.onGetBatteryInfoResponse(rc, powerLevel, powerState);
                    break;
                case 116:
                    if (businessListener == null) {
                        break;
                    }
                    Bundle bundle1 = msg.getData();
                    int firmwareCode = bundle1.getInt("firmwareCode");
                    // Reads the device name from the live gatt object, so the reply must arrive
                    // while gatt is set.
                    businessListener.onGetDeviceVersionResponse(msg.arg1, gatt.getDevice().getName(),
                            (String) msg.obj, msg.arg2, firmwareCode);
                    break;
                case 136:
                    if (pushEventListener != null) {
                        pushEventListener.onFormatFlashDone();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before scanning or the adapter queries, which call checkAdapter. With a null
     * context no adapter or receiver is set up, but the worker thread still starts.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        if (null != this.context) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            new RuntimeException("Context can not be null!!");
        }
        registerStateReceiver();

        startGattWorker();
    }

    private void registerStateReceiver() {
        if (null != context) {
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            // Resets adapterState so that the first reported change starts from -1.
            adapterState = -1;
        }
    }

    /**
     * The worker serialises notification handling; gattHandler must exist before the first
     * notification arrives, which is why init starts it.
     */
    private void startGattWorker() {
        gattThread = new HandlerThread("gatt_worker_thread");
        gattThread.start();

        gattHandler = new Handler(gattThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Bundle data = msg.getData();
                        UUID uuid = (UUID) data.getSerializable("uuid");
                        byte[] payload = data.getByteArray("data");
                        handleCharacteristicData(uuid, payload);
                        break;
                }
            }
        };
    }

    /**
     * Routes one notification payload by characteristic UUID and ignores null or empty payloads.
     * It runs only on the worker thread, so the two reassembly buffers are touched in arrival
     * order.
     */
    void handleCharacteristicData(UUID uuid, byte[] payload) {
        if (payload != null && payload.length > 0) {
            if (Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_REALTIME_DATA_NOTIFY.equals(uuid)) {
                // Each live point is forwarded on its own as message 106 with keys x, y, p and t,
                // which the main handler passes to onDrawingDataChange.
                PointData.Point point = PointData.parseData(payload);
                Log.d("work_handler_point", "x=" + point.x + ", y=" + point.y + ", p=" + point.pressure
                        + ", t=" + point.time + ", phone_time = " + System.currentTimeMillis());
                Bundle bundle = new Bundle();
                bundle.putInt("x", point.x);
                bundle.putInt("y", point.y);
                bundle.putInt("p", point.pressure);
                bundle.putLong("t", point.time);
                Message message = Message.obtain();
                message.what = 106;
                message.setData(bundle);
                mainHandler.sendMessage(message);
            } else if (Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_EVENT_NOTIFY.equals(uuid)) {
                try {
                    EventPacket eventPacket = EventPacket.parse(payload);
                    handlePushEvent(eventPacket);
                } catch (Throwable e) {
                    Log.e("ConnectionManagerImpl", "TRANSFER_CHARACTERISTIC_UUID_EVENT_NOTIFY: ", e);
                }
            } else if (Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_BIG_DATA_NOTIFY.equals(uuid)) {
                try {
                    // While a cancel is in effect, every big-data fragment is discarded.
                    if (noteSyncCancelled) {
                        return;
                    }
                    // The first fragment of a transfer creates the packet; a transfer that fits in
                    // one fragment is handled at once.
                    if (bigDataBuffer == null) {
                        bigDataBuffer = BigDataPacket.parse(payload);
                        if (bigDataBuffer.isComplete()) {
                            handleResponseData(bigDataBuffer);
                            bigDataBuffer = null;
                        }
                        return;
                    }
                    // appendData returns true when the last fragment arrives. Until then, each
                    // fragment posts 119 with the progress in arg1, the filled length in arg2 and
                    // the total length boxed in obj.
                    if (bigDataBuffer.appendData(payload)) {
                        handleResponseData(bigDataBuffer);
                        bigDataBuffer = null;
                    } else {
                        // send progress message
                        int progress = bigDataBuffer.getProgress();
                        Message.obtain(mainHandler, 119,
                                progress, bigDataBuffer.getFilledLength(), bigDataBuffer.dataLength).sendToTarget();
                    }
                } catch (Throwable e) {
                    // Any parse or handling failure drops the partial transfer and fails the sync
                    // with 110 and -10000, so the next fragment starts a new packet.
                    Log.e("ConnectionManagerImpl", "handleCharacteristicData: ", e);
                    bigDataBuffer = null;
                    Message.obtain(mainHandler, 110, -10000,
                            -10000).sendToTarget();
                }
            } else if (Constant.ServiceUUID.TRANSFER_CHARACTERISTIC_UUID_SMALL_DATA_NOTIFY.equals(uuid)) {
                // Same reassembly as big data, but with no progress messages and no cancel check;
                // a failure only logs and drops the buffer.
                try {
                    if (smallDataBuffer == null) {
                        smallDataBuffer = BigDataPacket.parse(payload);
                        if (smallDataBuffer.isComplete()) {
                            handleResponseData(smallDataBuffer);
                            smallDataBuffer = null;
                            return;
                        }
                        return;
                    }
                    if (smallDataBuffer.appendData(payload)) {
                        handleResponseData(smallDataBuffer);
                        smallDataBuffer = null;
                    }
                } catch (Throwable e) {
                    Log.e("ConnectionManagerImpl", "TRANSFER_CHARACTERISTIC_UUID_SMALL_DATA_NOTIFY: ", e);
                    smallDataBuffer = null;
                }
            }
        }
    }

    /**
     * Turns one parsed push event into a main-handler message; multi-byte fields are read as
     * four-byte unsigned values at fixed offsets.
     */
    void handlePushEvent(EventPacket packet) {
        if (packet == null) {
            Log.e("ConnectionManagerImpl", "handlePushEvent: error event");
            return;
        }
        Message message = null;
        switch (packet.command) {
            case 0:
                // low power
                int level = ByteUtils.toUnsignedInt(packet.data[0]);
                message = Message.obtain(mainHandler, 132,
                        level, level);
                message.sendToTarget();
                break;

            case 1:
                Message.obtain(mainHandler, 129)
                        .sendToTarget();
                break;

            case 2:
                // Three four-byte fields at offsets 0, 4 and 8 give x, y and pressure, and
                // pressure travels as the obj of message 130. A payload shorter than 12 bytes
                // makes arraycopy throw, which the caller's catch logs.
                byte[] buffer = new byte[4];
                System.arraycopy(packet.data, 0, buffer, 0, 4);
                int x = (int) ByteUtils.bytesToUnsignedInt(buffer);
                System.arraycopy(packet.data, 4, buffer, 0, 4);
                int y = (int) ByteUtils.bytesToUnsignedInt(buffer);
                System.arraycopy(packet.data, 8, buffer, 0, 4);
                int pressure = (int) ByteUtils.bytesToUnsignedInt(buffer);
                message = Message.obtain(mainHandler, 130,
                        x, y, pressure);
                message.sendToTarget();
                break;

            case 3:
                // Only x and y, at offsets 0 and 4, are read for message 133.
                byte[] buffer1 = new byte[4];
                System.arraycopy(packet.data, 0, buffer1, 0, 4);
                int x1 = (int) ByteUtils.bytesToUnsignedInt(buffer1);
                System.arraycopy(packet.data, 4, buffer1, 0, 4);
                int y1 = (int) ByteUtils.bytesToUnsignedInt(buffer1);
                message = Message.obtain(mainHandler, 133,
                        x1, y1);
                message.sendToTarget();
                break;

            case 4:
                // The whole data array is converted as one unsigned value for message 131.
                int reason = (int) ByteUtils.bytesToUnsignedInt(packet.data);
                message = Message.obtain(mainHandler, 131,
                        reason, reason);
                message.sendToTarget();
                break;

            case 5:
                // The file id comes from offset 0 and the page count from offset 4, for message
                // 134.
                byte[] buffer2 = new byte[4];
                System.arraycopy(packet.data, 0, buffer2, 0, 4);
                int fileId = (int) ByteUtils.bytesToUnsignedInt(buffer2);
                System.arraycopy(packet.data, 4, buffer2, 0, 4);
                int pages = (int) ByteUtils.bytesToUnsignedInt(buffer2);
                message = Message.obtain(mainHandler, 134,
                        fileId, pages);
                message.sendToTarget();
                break;

            case 6:
                // button A click
                message = Message.obtain(mainHandler, 135,
                        1, 1);
                message.sendToTarget();
                break;
            case 7:
                // button B click
                message = Message.obtain(mainHandler, 135,
                        2, 2);
                message.sendToTarget();
                break;
            case 8:
                // format flash done
                Message.obtain(mainHandler, 136).sendToTarget();
                break;
            default:
                break;
        }
    }

    /**
     * Maps a response packet to a message for the main handler and sends it.
     * A result code of <code>0</code> from the device is reported as <code>10000</code>.
     *
     * @param resp the response data packet
     */
    void handleResponseData(BigDataPacket resp) {
        // Commands 0 and 1 fall through to the shared status tail after the switch. Every other
        // listed command posts its own message and returns, and unlisted commands are dropped.
        // Byte 0 of data is the device result code throughout.
        int responseId;
        switch (resp.command) {
            case 0:
                responseId = 107;
                break;
            case 1:
                // -1 marks command 1 so that the tail maps it to code 108.
                responseId = -1;
                break;
            case 2: {
                // battery info
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                int fixedResult = rc == 0 ? 10000 : rc;
                int powerLevel;
                int powerState;
                if (resp.data.length >= 3) {
                    powerLevel = ByteUtils.toUnsignedInt(resp.data[1]);
                    powerState = ByteUtils.toUnsignedInt(resp.data[2]);
                } else {
                    powerLevel = -1;
                    powerState = -1;
                }
                Message.obtain(mainHandler, 115, fixedResult, powerLevel, Integer.valueOf(powerState)).sendToTarget();
                return;
            }
            case 3: {
                // A failure posts 109 with rc in both args and no bundle; on success, arg1 is
                // 10000 while the bundle's rc keeps the raw 0.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc != 0) {
                    Message.obtain(mainHandler, 109, rc, rc).sendToTarget();
                    return;
                }
                int totalBytes;
                int usedBytes;
                int pageCount;
                // Needs 13 bytes: rc plus three four-byte unsigned fields at offsets 1, 5 and 9;
                // otherwise all three are -1.
                if (resp.data.length >= 13) {
                    byte[] buffer = new byte[4];
                    System.arraycopy(resp.data, 1, buffer, 0, 4);
                    totalBytes = (int) ByteUtils.bytesToUnsignedInt(buffer);
                    System.arraycopy(resp.data, 5, buffer, 0, 4);
                    usedBytes = (int) ByteUtils.bytesToUnsignedInt(buffer);
                    System.arraycopy(resp.data, 9, buffer, 0, 4);
                    pageCount = (int) ByteUtils.bytesToUnsignedInt(buffer);
                } else {
                    pageCount = -1;
                    usedBytes = -1;
                    totalBytes = -1;
                }
                Message message = Message.obtain(mainHandler, 109, 10000, 10000);
                Bundle bundle = new Bundle();
                bundle.putInt("rc", rc);
                bundle.putInt("tbs", totalBytes);
                bundle.putInt("ubs", usedBytes);
                bundle.putInt("pc", pageCount);
                message.setData(bundle);
                message.sendToTarget();
                return;
            }
            case 4: {
                // device version
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                int fixedResult = rc == 0 ? 10000 : rc;
                int major;
                int minor;
                int patch;
                // Each version byte has 48 subtracted, so bytes 49, 50 and 51 give 1.2.3; a reply
                // under four bytes yields 0.0.0.
                if (resp.data.length >= 4) {
                    major = ByteUtils.toUnsignedInt(resp.data[1]) - 48;
                    minor = ByteUtils.toUnsignedInt(resp.data[2]) - 48;
                    patch = ByteUtils.toUnsignedInt(resp.data[3]) - 48;
                } else {
                    major = 0;
                    minor = 0;
                    patch = 0;
                }
                StringBuilder version = new StringBuilder().append(major).append(".").append(minor).append(".").append(patch);
                // The device code comes from byte 4 and the firmware code from bytes 5 and 6 as an
                // unsigned short; each is 0 when the reply is too short.
                int deviceCode = resp.data.length >= 5 ? ByteUtils.toUnsignedInt(resp.data[4]) : 0;
                int firmwareCode = 0;
                if (resp.data.length >= 7) {
                    byte[] buffer = new byte[2];
                    System.arraycopy(resp.data, 5, buffer, 0, 2);
                    firmwareCode = ByteUtils.bytesToUnsignedShort(buffer);
                }
                Message message = Message.obtain(mainHandler, 116, fixedResult, deviceCode, version.toString());
                Bundle bundle = new Bundle();
                bundle.putInt("firmwareCode", firmwareCode);
                message.setData(bundle);
                message.sendToTarget();
                return;
            }
            case 5: {
                // On success, the dataLength minus one bytes after the result code become a String
                // in the platform default charset, which travels as the obj of 123; a failure
                // carries only the code.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc == 0) {
                    rc = 10000;
                }
                if (rc != 10000) {
                    Message.obtain(mainHandler, 123, rc, rc).sendToTarget();
                    return;
                }
                int length = resp.dataLength - 1;
                byte[] macBuffer = new byte[length];
                System.arraycopy(resp.data, 1, macBuffer, 0, length);
                String macAddress = new String(macBuffer);
                Message.obtain(mainHandler, 123, rc, rc, macAddress).sendToTarget();
                return;
            }
            case 6: {
                // Same layout as command 5; the decoded text travels as the obj of 124.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc == 0) {
                    rc = 10000;
                }
                if (rc != 10000) {
                    Message.obtain(mainHandler, 124, rc, rc).sendToTarget();
                    return;
                }
                int length0 = resp.dataLength - 1;
                byte[] timestampBuffer = new byte[length0];
                System.arraycopy(resp.data, 1, timestampBuffer, 0, length0);
                String timestamp = new String(timestampBuffer);
                Message.obtain(mainHandler, 124, rc, rc, timestamp).sendToTarget();
                return;
            }
            case 7: {
                // Posted as 121 with arg2 2; checkAutoFoundDfu also posts 121, but with arg2 4, so
                // arg2 tells the two apart.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                int fixedResult = rc == 0 ? 10000 : rc;
                Message.obtain(mainHandler, 121, fixedResult, 2).sendToTarget();
                return;
            }
            case 8: {
                // reboot
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc == 0) {
                    rc = 10000;
                }
                Message.obtain(mainHandler, 122, rc, rc).sendToTarget();
                return;
            }
            case 9: {
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc == 0) {
                    rc = 10000;
                }
                Message.obtain(mainHandler, 127, rc, rc).sendToTarget();
                return;
            }
            case 10: {
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc == 0) {
                    rc = 10000;
                }
                Message.obtain(mainHandler, 128, rc, rc).sendToTarget();
                return;
            }
            case 49: {
                // note page data
                int pageIndex = -1;
                try {
                    // markEnd runs before any parsing; the elapsed time shown later is read from
                    // the packet after this point.
                    resp.markEnd();
                    int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                    // A non-zero result posts 110 with the raw rc and the page index from bytes 1
                    // to 4, or -1 when the reply is too short.
                    if (rc != 0) {
                        int errorPageIndex;
                        if (resp.data.length >= 5) {
                            byte[] buffer = new byte[4];
                            System.arraycopy(resp.data, 1, buffer, 0, 4);
                            errorPageIndex = (int) ByteUtils.bytesToUnsignedInt(buffer);
                            if (logEnabled) {
                                String writeData = DebugFileUtil.bytesToHex(resp.heads)
                                        + DebugFileUtil.bytesToHex(resp.data);
                                DebugFileUtil.writeToFile(writeData, getConnectedDevice().getName(),
                                        "page_" + errorPageIndex
                                                + "_time_" + DebugFileUtil.formatTime(System.currentTimeMillis())
                                                + "_pressed");
                            }
                        } else {
                            errorPageIndex = -1;
                        }
                        Message.obtain(mainHandler, 110, rc, errorPageIndex).sendToTarget();
                        return;
                    }
                    byte[] pageData = null;
                    // Layout on success: page index at bytes 1 to 4, page length at 5 to 8, page
                    // bytes from 9; for example, index 3 with length 20 copies bytes 9 to 28. A
                    // reply shorter than 9 bytes is still reported as success, with page -1 and
                    // size 0.
                    if (resp.data.length >= 9) {
                        byte[] temp = new byte[4];
                        System.arraycopy(resp.data, 1, temp, 0, 4);
                        pageIndex = (int) ByteUtils.bytesToUnsignedInt(temp);
                        if (this.logEnabled) {
                            String writeData = DebugFileUtil.bytesToHex(resp.heads) + DebugFileUtil.bytesToHex(resp.data);
                            DebugFileUtil.writeToFile(writeData, getConnectedDevice().getName(),
                                    "page_" + pageIndex
                                            + "_time_" + DebugFileUtil.formatTime(System.currentTimeMillis())
                                            + "_pressed");
                        }

                        System.arraycopy(resp.data, 5, temp, 0, 4);
                        int pageLength = (int) ByteUtils.bytesToUnsignedInt(temp);
                        pageData = new byte[pageLength];
                        System.arraycopy(resp.data, 9, pageData, 0, pageLength);
                        // With full data enabled, the page is rebuilt by createFullData; an empty
                        // result for a non-zero length is failed with 110 and -10000 after a final
                        // 119.
                        if (TransferConfig.fullDataEnabled) {
                            pageData = resp.createFullData(pageData);
                        }
                        if ((pageData == null || pageData.length == 0) && pageLength > 0) {
                            // the page length is valid, but no usable page data was built
                            int progress = resp.getProgress();
                            Message.obtain(mainHandler, 119,
                                    progress, resp.dataLength, resp.dataLength).sendToTarget();
                            Message message = Message.obtain(mainHandler, 110,
                                    -10000, -10000);
                            Bundle data = new Bundle();
                            data.putInt("rc", -10000);
                            data.putInt("pi", pageIndex);
                            data.putInt("ps", resp.dataLength);
                            message.setData(data);
                            message.sendToTarget();
                            return;
                        }
                    }
                    // complete
                    int progress = resp.getProgress();
                    Message.obtain(mainHandler, 119,
                            progress, resp.dataLength, resp.dataLength).sendToTarget();
                    Message message = Message.obtain(mainHandler, 110,
                            10000, 10000);
                    Bundle bundle = new Bundle();
                    bundle.putInt("rc", rc);
                    bundle.putInt("pi", pageIndex);
                    bundle.putInt("ps", pageData != null ? pageData.length : 0);
                    lastPageData = pageData;
                    message.setData(bundle);
                    message.sendToTarget();

                    // The transfer time is shown as a toast posted to the main looper, since a
                    // Toast needs a looper thread.
                    final long elapsed = resp.getElapsedTime();
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(context, "trans time is : " + elapsed, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                } catch (Throwable e) {
                    int progress = resp.getProgress();
                    Message.obtain(mainHandler, 119,
                            progress, resp.dataLength, resp.dataLength).sendToTarget();
                    Message message = Message.obtain(mainHandler, 110,
                            -10000, -10000);
                    Bundle data = new Bundle();
                    data.putInt("rc", -10000);
                    data.putInt("pi", pageIndex);
                    data.putInt("ps", resp.dataLength);
                    message.setData(data);
                    message.sendToTarget();
                    return;
                }
            }
            case 50: {
                // On success, the file type from bytes 1 to 4 rides as obj and the count from
                // bytes 5 to 8 as arg2 of 111; on failure, arg2 is the page index or -1.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc != 0) {
                    int pageIndex;
                    if (resp.data.length >= 5) {
                        byte[] buffer = new byte[4];
                        System.arraycopy(resp.data, 1, buffer, 0, 4);
                        pageIndex = (int) ByteUtils.bytesToUnsignedInt(buffer);
                    } else {
                        pageIndex = -1;
                    }
                    Message.obtain(mainHandler, 111, rc, pageIndex).sendToTarget();
                    return;
                }
                byte[] intBuffer = new byte[4];
                System.arraycopy(resp.data, 1, intBuffer, 0, 4);
                int fileType = (int) ByteUtils.bytesToUnsignedInt(intBuffer);
                System.arraycopy(resp.data, 5, intBuffer, 0, 4);
                int count = (int) ByteUtils.bytesToUnsignedInt(intBuffer);
                Message.obtain(mainHandler, 111,
                        10000, count, Integer.valueOf(fileType)).sendToTarget();
                return;
            }
            case 51: {
                Log.e("ConnectionManagerImpl", "handleResponseData: Constant.Command.CANCEL_NOTE_SYNC");
                // A successful cancel reply also sets noteSyncCancelled and drops any partial
                // big-data transfer, then posts 114 with the page index.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc == 0) {
                    rc = 10000;
                }
                int pageIndex;
                if (resp.data.length >= 5) {
                    byte[] buffer = new byte[4];
                    System.arraycopy(resp.data, 1, buffer, 0, 4);
                    pageIndex = (int) ByteUtils.bytesToUnsignedInt(buffer);
                } else {
                    pageIndex = -1;
                }
                if (rc == 10000) {
                    noteSyncCancelled = true;
                    if (bigDataBuffer != null) {
                        bigDataBuffer = null;
                    }
                }
                Message.obtain(mainHandler, 114, rc, pageIndex).sendToTarget();
                return;
            }
            case 52: {
                // Commands 52, 53 and 54 share one layout, a result code then an optional page
                // index at bytes 1 to 4, and post 118, 117 and 112 respectively.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                int fixedResult = rc != 0 ? rc : 10000;
                int pageIndex;
                if (resp.data.length >= 5) {
                    byte[] buffer = new byte[4];
                    System.arraycopy(resp.data, 1, buffer, 0, 4);
                    pageIndex = (int) ByteUtils.bytesToUnsignedInt(buffer);
                } else {
                    pageIndex = -1;
                }
                Message.obtain(mainHandler, 118, fixedResult, pageIndex).sendToTarget();
                return;
            }
            case 53: {
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                int fixedResult = rc != 0 ? rc : 10000;
                int pageIndex;
                if (resp.data.length >= 5) {
                    byte[] buffer = new byte[4];
                    System.arraycopy(resp.data, 1, buffer, 0, 4);
                    pageIndex = (int) ByteUtils.bytesToUnsignedInt(buffer);
                } else {
                    pageIndex = -1;
                }
                Message.obtain(mainHandler, 117, fixedResult, pageIndex).sendToTarget();
                return;
            }
            case 54: {
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                int fixedResult = rc != 0 ? rc : 10000;
                int pageIndex;
                if (resp.data.length >= 5) {
                    byte[] buffer = new byte[4];
                    System.arraycopy(resp.data, 1, buffer, 0, 4);
                    pageIndex = (int) ByteUtils.bytesToUnsignedInt(buffer);
                } else {
                    pageIndex = -1;
                }
                Message.obtain(mainHandler, 112, fixedResult, pageIndex).sendToTarget();
                return;
            }
            case 55: {
                // Only the result code matters here; success posts 113 with 10000 in both args.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                if (rc != 0) {
                    Message.obtain(mainHandler, 113, rc, rc).sendToTarget();
                    return;
                }
                Message.obtain(mainHandler, 113, 10000, 10000).sendToTarget();
                return;
            }
            case 56: {
                // On success, the status type from byte 1 goes out both as arg2 and as the obj of
                // 126.
                int rc = ByteUtils.toUnsignedInt(resp.data[0]);
                int fixedResult = rc != 0 ? rc : 10000;
                if (fixedResult != 10000) {
                    Message.obtain(mainHandler, 126,
                            fixedResult, fixedResult).sendToTarget();
                    return;
                }
                int statusType = ByteUtils.toUnsignedInt(resp.data[1]);
                Message.obtain(mainHandler, 126,
                        fixedResult, statusType, Integer.valueOf(statusType)).sendToTarget();
                return;
            }
            default:
                return;
        }
        // Tail for commands 0 and 1: arg2 is 0 only when byte 1 is 0, so a missing byte (-1) or
        // any non-zero state reports 1. For example, data {0, 0} for command 0 posts 107 with
        // 10000 and 0.
        if (responseId == -1) {
            responseId = 108;
        }
        int rc = ByteUtils.toUnsignedInt(resp.data[0]);
        int fixedResult = rc == 0 ? 10000 : rc;
        int state = resp.data.length >= 2 ? ByteUtils.toUnsignedInt(resp.data[1]) : -1;
        Message.obtain(mainHandler, responseId, fixedResult, state == 0 ? 0 : 1).sendToTarget();
    }

    @Override
    public void destroy() {
        // Disconnects and clears scan state first, then unregisters the receiver while context is
        // still set, since unregistering needs it, and stops the worker before the listeners are
        // dropped.
        disconnectDevice();
        resetScanState();
        unregisterStateReceiver();
        stopGattWorker();
        context = null;
        serviceConnectionListener = null;
        businessListener = null;
        eventCharacteristic = null;
        pushEventListener = null;
        dataListener = null;
        updateListener = null;
    }

    @Override
    public void disconnectDevice() {
        // Requests the disconnect but leaves closing the client to onConnectionStateChange;
        // reporting DISCONNECTED here first makes that callback skip its own report.
        synchronized (this) {
            if (null != gatt) {
                gatt.disconnect();
                gatt = null;
                if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                    Message.obtain(mainHandler, 103,
                            connectionState, BluetoothProfile.STATE_DISCONNECTED).sendToTarget();
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                }
                clearGattState();
            }
        }
    }

    /**
     * Drops everything tied to one connection, including queued notify characteristics, partial
     * transfers and the cancel flag, and ends any name-scan bookkeeping. Both disconnect branches
     * of the callback and disconnectDevice call it.
     */
    void clearGattState() {
        realtimeCharacteristic = null;
        smallDataCharacteristic = null;
        bigDataCharacteristic = null;
        writeCharacteristic = null;
        eventCharacteristic = null;
        transferService = null;
        pendingCommand = null;

        targetName = "";
        pendingCharacteristics.clear();
        bigDataBuffer = null;
        smallDataBuffer = null;
        noteSyncCancelled = false;
        resetScanState();
    }

    /**
     * Clears name-scan state only; stopLeScan clears the auto DFU state separately.
     */
    private void resetScanState() {
        targetName = "";
        nameScanMode = false;
        scannedDevices.clear();
        scanStartTime = 0;
        scanTimeout = 0;
    }

    private void unregisterStateReceiver() {
        if (null != context) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                Log.e("ConnectionManagerImpl", "unregisterBluetoothStateReceiver: ", e);
            }
        }
    }

    /**
     * quit discards messages still queued on the worker, so notifications in flight at destroy are
     * not parsed.
     */
    private void stopGattWorker() {
        if (gattThread != null && gattThread.isAlive()) {
            gattThread.quit();
            gattThread = null;
            gattHandler = null;
        }
    }

    /**
     * Reports CONNECTED only after notifications are enabled, not at link-up.
     */
    @Override
    public int getRyConnectionState() {
        return connectionState;
    }

    @Override
    public boolean startScanRyDrawingDevice() {
        // The default scan period is 10000 ms.
        return startScanRyDrawingDevice(10000);
    }

    @Override
    public boolean startScanRyDrawingDevice(int scanPeriod) {
        return startScanWithUuids(scanUuids, scanPeriod);
    }

    /**
     * Returns without restarting when a scan is already running, so the first call's period and
     * filter stay in force. Otherwise it posts start message 100 and arms the timeout. It then
     * starts a filtered scan when UUIDs are given and filtering is allowed, or an unfiltered one.
     * It returns true whenever it returns.
     */
    private boolean startScanWithUuids(UUID[] uuids, int timeout) {
        checkAdapter();
        if (scanning) {
            return true;
        }
        mainHandler.sendEmptyMessage(100);
        mainHandler.removeCallbacks(scanTimeoutRunnable);
        mainHandler.postDelayed(scanTimeoutRunnable, timeout);
        scanning = true;
        if (couldUserUuidFilter
                && null != uuids) {
            if (!simulateMode) {
                bluetoothAdapter.startLeScan(uuids, leScanCallback);
            }
        } else if (!simulateMode) {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        return true;
    }

    private void checkAdapter() {
        if (null == bluetoothAdapter) {
            throw new RuntimeException("bluetooth adapter can not be null!!"
                    + " Please check if called the init() method.");
        }
    }

    /**
     * Acts only while scanning. Pending end notices are removed before one is sent, so listeners
     * get a single onLeScanEnd. Exceptions, including the one checkAdapter throws before init, are
     * printed and swallowed.
     */
    @Override
    public void stopLeScan() {
        try {
            checkAdapter();
            if (scanning) {
                scanning = false;
                mainHandler.removeMessages(101);
                mainHandler.sendEmptyMessage(101);
                resetScanState();
                autoDfuMode = false;
                autoFoundDevices.clear();
                if (!simulateMode && null != bluetoothAdapter) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean startScanAllLeDevice() {
        // Passing null UUIDs makes startScanWithUuids scan without a filter.
        return startScanWithUuids(null, 10000);
    }

    @Override
    public boolean startScanAllLeDevice(int scanPeriod) {
        return startScanWithUuids(null, scanPeriod);
    }

    /**
     * Writes one command packet; it does nothing and posts nothing while the write characteristic
     * is unresolved. sequence is the message code used to report this command's failure.
     * offsetLabel sets the offset when it is an Integer, the label when it is a String, and is
     * ignored otherwise. pendingCommand is replaced only when the write starts.
     */
    private void sendCommand(byte command, byte[] data, int sequence,
                             Object offsetLabel) {
        if (null == writeCharacteristic) {
            return;
        }
        CommandPacket commandPacket = new CommandPacket.Builder()
                .setCommand(command)
                .setData(data)
                .build();
        commandPacket.setSequence(sequence);
        if (offsetLabel != null) {
            if (offsetLabel instanceof Integer) {
                commandPacket.setOffset((int) offsetLabel);
            } else if (offsetLabel instanceof String) {
                commandPacket.setLabel((String) offsetLabel);
            }
        }
        writeCharacteristic.setValue(commandPacket.toBytes());
        boolean succeed = gatt.writeCharacteristic(writeCharacteristic);
        if (succeed) {
            pendingCommand = commandPacket;
        } else {
            // A write the stack refuses at once is reported under the sequence code with -10000 in
            // both args.
            Message.obtain(mainHandler, commandPacket.getSequence(),
                    -10000, -10000).sendToTarget();
        }
    }

    @Override
    public void connectDeviceByName(String deviceName, int connectTimeout) {
        // Empty names are ignored and a non-positive timeout becomes 10000 ms. A running scan is
        // stopped first so the name scan starts fresh; the scan period and the 105 timeout message
        // use the same timeout.
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        if (connectTimeout <= 0) {
            connectTimeout = 10000;
        }
        if (isLeScanning()) {
            stopLeScan();
        }
        prepareNameConnect(deviceName, connectTimeout);
        startScanRyDrawingDevice(connectTimeout);

        mainHandler.sendMessageDelayed(Message.obtain(mainHandler,
                105, deviceName), connectTimeout);
    }

    @Override
    public boolean isLeScanning() {
        return scanning;
    }

    /**
     * Name-scan mode is set before the scan starts, so the first result already reaches
     * matchDeviceByName.
     */
    private void prepareNameConnect(String deviceName, int connectTimeout) {
        targetName = deviceName;
        nameScanMode = true;
        scannedDevices.clear();
        scanStartTime = System.currentTimeMillis();
        scanTimeout = connectTimeout;
    }

    @Override
    public void connectDevice(BluetoothDevice device) {
        connectToDevice(device);
    }

    /**
     * Ignored while a connection attempt is running. Any previous gatt is closed before the new
     * client is created with autoConnect false, and CONNECTING is posted only if connectGatt
     * returned a client.
     */
    private void connectToDevice(BluetoothDevice dev) {
        if (dev == null || context == null) {
            return;
        }
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            return;
        } else if (null != gatt) {
            // close the previous gatt object first
            gatt.close();
        }
        gatt = dev.connectGatt(context, false, gattCallback);
        if (gatt != null) {
            Message.obtain(mainHandler, 103,
                    connectionState, BluetoothProfile.STATE_CONNECTING).sendToTarget();
            connectionState = BluetoothProfile.STATE_CONNECTING;
        }
    }

    @Override
    public boolean isSupportBle() {
        // Throws before init because of checkAdapter, even though only the context is consulted
        // for the answer.
        checkAdapter();
        return (null != context)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public boolean isBluetoothEnable() {
        checkAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Each new device is compared once: its name, cut to at most 11 characters, must be a prefix
     * of the target. For example, a device named ABCDEFGHIJKLMN matches target ABCDEFGHIJK01
     * through ABCDEFGHIJK; one named PEN matches any target starting with PEN; an unnamed device
     * never matches. A match stops the scan and connects. A miss after the timeout stops the scan
     * and removes message 105, so no timeout callback follows.
     */
    private void matchDeviceByName(BluetoothDevice device) {
        if (nameScanMode && !scannedDevices.contains(device)) {
            String devName = device.getName();
            String tempName = devName;
            if (tempName != null && tempName.length() >= 11) {
                tempName = devName.substring(0, 11);
            }
            boolean match = tempName != null && targetName.startsWith(tempName);
            if (match) {
                stopLeScan();
                connectToDevice(device);
                mainHandler.removeMessages(105);
            } else if (System.currentTimeMillis() - scanStartTime < scanTimeout) {
                scannedDevices.add(device);
            } else {
                stopLeScan();
                mainHandler.removeMessages(105);
            }
        }
    }

    /**
     * Device names longer than 11 characters are cut to 11. An 11-character name must be a prefix
     * of the last device's name, and a shorter one must equal it. A match stops the scan, cancels
     * message 125 and posts 121 with 10000, arg2 4 and the found device as obj.
     */
    private void checkAutoFoundDfu(BluetoothDevice dev) {
        if (autoDfuMode && !autoFoundDevices.contains(dev)) {

            Log.d("ConnectionManagerImpl", "checkAutoFoundDFUDevice: last dev name = "
                    + (lastDevice != null ? lastDevice.getName() : "null")
                    + ", found dev name = " + dev.getName());
            boolean matchDev = false;
            if (lastDevice != null
                    && dev.getName() != null) {
                String tempName = dev.getName();
                if (tempName.length() > 11) {
                    tempName = tempName.substring(0, 11);
                }
                if (tempName.length() == 11) {
                    // partial matching
                    matchDev = lastDevice.getName().startsWith(tempName);
                } else {
                    // full matching
                    matchDev = lastDevice.getName().equals(tempName);
                }
            }
            if (matchDev) {
                stopLeScan();
                mainHandler.removeMessages(125);
                Message.obtain(mainHandler, 121, 10000, 4, dev)
                        .sendToTarget();
                autoDfuMode = false;
                autoFoundDevices.clear();
            } else {
                autoFoundDevices.add(dev);
            }
        }
    }

    /**
     * Command 0 with one zero byte; its sequence 107 matches the code handleResponseData posts for
     * command 0's reply. The main handler sends it automatically on CONNECTED.
     */
    public void queryDeviceStatus() {
        sendCommand((byte) 0, new byte[]{0x00}, 107, null);
    }

    @Override
    public void getBatteryInfo() {
        // Sequence 115 matches the battery reply code, so a failed write and the reply both reach
        // onGetBatteryInfoResponse.
        sendCommand((byte) 2, null, 115, null);
    }

    @Override
    public void getDeviceDescInfo() {
        // Sequence 116 matches the version reply code, so a failed write also reaches
        // onGetDeviceVersionResponse.
        sendCommand((byte) 4, null, 116, null);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // Stays null while connecting, that is, until every notification has been enabled.
        return gatt != null && getRyConnectionState() == BluetoothProfile.STATE_CONNECTED ?
                gatt.getDevice() : null;
    }

    @Override
    public void setPushEventListener(IPushEventListener pushEventListener) {
        this.pushEventListener = pushEventListener;
    }

    @Override
    public void setDrawingBusinessListener(IDrawingBusinessListener businessListener) {
        this.businessListener = businessListener;
    }

    @Override
    public void setLeScanListener(IScanListener scanListener) {
        this.scanListener = scanListener;
    }

    @Override
    public void setDrawingDataListener(IDrawingDataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void setRyDrawingServiceConnectionListener(IDrawingServiceConnectionListener connectionListener) {
        serviceConnectionListener = connectionListener;
    }

    @Override
    public boolean setCouldUserUuidFilter(boolean enable) {
        // Takes effect on the next scan start; a running scan keeps its filter.
        this.couldUserUuidFilter = enable;
        return enable;
    }

    @Override
    public List<PointData.Point> parseRawDataToPointList(byte[] bytes) {
        // Splits the raw bytes into 10-byte point records, one PointData.parseData call each, and
        // skips records that parse to null; for example, 30 bytes give offsets 0, 10 and 20. Null
        // or empty input returns null rather than an empty list.
        if (bytes != null && bytes.length > 0) {
            int offset = 0;
            int size = bytes.length;
            ArrayList<PointData.Point> pointList = new ArrayList<>(bytes.length / 10 + 1);
            byte[] buffer = new byte[10];
            while (offset < size) {
                System.arraycopy(bytes, offset, buffer, 0, 10);
                offset += 10;
                PointData.Point point = PointData.parseData(buffer);
                if (point != null) {
                    pointList.add(point);
                }
            }
            return pointList;
        }
        return null;
    }


    @Override
    public int getDeviceWidth() {
        // Returns -1 when no device is fully connected; otherwise it returns a fixed size.
        BluetoothDevice device = getConnectedDevice();
        if (device == null) {
            return -1;
        }
        return 9035;
    }

    @Override
    public int getDeviceHeight() {
        BluetoothDevice device = getConnectedDevice();
        if (device == null) {
            return -1;
        }
        return 12649;
    }

    @Override
    public void prepareDevice() {
        // Sends the status query only when the link is fully connected;
        // BluetoothGatt.STATE_CONNECTED has the same value as BluetoothProfile's.
        if (getRyConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            queryDeviceStatus();
        }
    }
}
