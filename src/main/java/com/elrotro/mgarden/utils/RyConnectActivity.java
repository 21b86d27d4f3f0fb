/*
 * Builds its whole layout in code, registers itself as the scan listener and starts a scan at
 * once. Scan callbacks change views only through runOnUiThread. Found devices are kept in a list
 * parallel to the adapter rows, so a tapped row indexes its device map. Tapping a row stops the
 * scan and hands that map to the manager to connect. Leaving the screen stops the scan.
 */
package com.elrotro.mgarden.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotro.mgarden.utils.platform.IScanListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connection screen of the writing pad (pen): scans for the pads through {@link RyDrawingManagerWrap},
 * lists the ones found and connects to the one the user picks.
 */
public class RyConnectActivity extends Activity implements IScanListener {

    /**
     * Found devices, in the same order as the adapter rows.
     */
    private final List<HashMap<String, String>> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusText;
    private Button scanButton;
    private RyDrawingManagerWrap manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = RyDrawingManagerWrap.getInstance(getApplicationContext());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: on a screen with density 2.0 this gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        statusText = new TextView(this);
        statusText.setTextSize(18);
        root.addView(statusText);

        scanButton = new Button(this);
        scanButton.setText("搜索练字板");
        scanButton.setOnClickListener(v -> startScan());
        root.addView(scanButton);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> device = devices.get(position);
                statusText.setText("正在连接 " + device.get("name"));
                manager.stopLeScan();
                manager.connectDevice(device);
            }
        });
        // A height of 0 with weight 1 lets the list fill whatever height the other views leave.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button closeButton = new Button(this);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(v -> finish());
        root.addView(closeButton);

        setContentView(root);
        // The listener is set before the first scan, so the scan-start and found-device callbacks
        // reach this screen.
        manager.setLeScanListener(this);
        startScan();
    }

    private void startScan() {
        // When Bluetooth LE is unsupported or Bluetooth is off, only a message is shown and no
        // scan starts.
        if (!manager.isSupportBle()) {
            statusText.setText("设备不支持蓝牙");
            return;
        }
        if (!manager.isBluetoothEnable()) {
            statusText.setText("请打开蓝牙");
            return;
        }
        // Both lists are cleared together, so row positions keep matching device indexes.
        devices.clear();
        adapter.clear();
        manager.startScanRyDrawingDevice();
    }

    @Override
    protected void onDestroy() {
        manager.stopLeScan();
        super.onDestroy();
    }

    @Override
    public void onLeScanStart() {
        // runOnUiThread is used because views may only be changed on the UI thread.
        runOnUiThread(() -> {
            statusText.setText("正在搜索练字板...");
            // The button stays disabled until onLeScanEnd, so a second scan cannot start during
            // this one.
            scanButton.setEnabled(false);
        });
    }

    @Override
    public void onLeScanEnd() {
        runOnUiThread(() -> {
            statusText.setText(devices.isEmpty() ? "未找到练字板" : "请选择要连接的练字板");
            scanButton.setEnabled(true);
        });
    }

    @Override
    public void onDeviceFound(final HashMap<String, String> macMap, int rssi, byte[] record) {
        runOnUiThread(() -> {
            // Duplicates are found by map equality, so a device reported again with equal entries
            // is listed once.
            if (macMap == null || macMap.isEmpty() || devices.contains(macMap)) {
                return;
            }
            devices.add(macMap);
            // The row text is the name, two spaces, then the address, for example "Pad  AA:BB".
            adapter.add(macMap.get("name") + "  " + macMap.get("address"));
        });
    }

    /**
     * Connection state changes are ignored here, so the status keeps its "connecting" text.
     */
    @Override
    public void onBluetoothConnectionStateChange(int oldState, int newState) {
    }
}
