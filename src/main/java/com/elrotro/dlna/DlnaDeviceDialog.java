/*
 * Shows a dialog listing the DLNA devices known to the shared DLNAContainer and lets the user pick
 * one. While started, the dialog is the container's device-change listener. Each change re-reads
 * the device list and the current selection, then refreshes the RecyclerView on its UI thread. A
 * spinner stays visible while the list is empty. Tapping a row stores that device as the
 * container's selection, runs the optional callback and closes the dialog, and onStop then drops
 * the listener.
 */
package com.elrotro.dlna;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.charonchui.cyberlink.engine.DLNAContainer;
import com.charonchui.cyberlink.service.DLNAService;
import com.elrotro.appstore.dlna.R;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DlnaDeviceDialog extends Dialog implements DLNAContainer.DeviceChangeListener {
    /**
     * Replaced wholesale by the container's list on every change rather than edited in place. It
     * may become null, which the adapter and the spinner logic both handle.
     */
    private List<Device> devices = new ArrayList<>();
    private RecyclerView deviceList;
    private ProgressBar loadingBar;
    private Runnable deviceChosenCallback;
    private DeviceAdapter adapter;
    private Device selectedDevice;

    public DlnaDeviceDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        // Starts the DLNAService every time a dialog is built, so that discovery runs while the
        // user is choosing.
        context.startService(new Intent(getContext(), DLNAService.class));
        setTitle("选择设备");
        setContentView(R.layout.mt_dialog_dlna_select);
        deviceList = (RecyclerView) findViewById(R.id.device_list);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceAdapter();
        deviceList.setAdapter(adapter);
    }

    /**
     * Optional callback, run after a device is stored as selected and before the dialog closes.
     * Null means no callback.
     */
    public void setDeviceChosenCallback(Runnable callback) {
        deviceChosenCallback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        DLNAContainer.getInstance().setDeviceChangeListener(this);
        // Called right away so that devices discovered before the dialog opened appear without
        // waiting for the next change event.
        onDeviceChange(DLNAContainer.getInstance().getSelectedDevice());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dialog takes 80% of the screen height, and its width is four thirds of that. For
        // example, 1000 px gives a height of 800 and a width of 3200/3 = 1066.
        params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f);
        params.width = (int) (params.height * 4 / 3);
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters so the container stops calling a dialog that is no longer shown.
        DLNAContainer.getInstance().setDeviceChangeListener(null);
    }

    @Override
    public void onDeviceChange(Device currentDevice) {
        devices = DLNAContainer.getInstance().getDevices();
        selectedDevice = DLNAContainer.getInstance().getSelectedDevice();
        deviceList.post(() -> updateLoadingState());
    }

    private void updateLoadingState() {
        // The spinner shows for a null or empty list and hides as soon as at least one device is
        // known.
        loadingBar.setVisibility(devices == null || devices.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class DeviceAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDevice((DeviceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public DeviceViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(View.inflate(parent.getContext(), R.layout.mt_device_item, null));
        }

        public void bindDevice(DeviceViewHolder holder, int position) {
            Device device = devices.get(position);
            holder.nameView.setText(device.getFriendlyName());
            // Resets to the normal colour first, because recycled holders may still carry the
            // highlight from a previously selected row.
            holder.nameView.setTextColor(0xFF585858);
            // The selected device is recognised by its UDN, compared case-insensitively, not by
            // object identity.
            if (selectedDevice != null && selectedDevice.getUDN().equalsIgnoreCase(device.getUDN())) {
                holder.nameView.setTextColor(0xFF0091EA);
            }
            holder.itemView.setOnClickListener(view -> selectDevice(device, view));
        }

        private void selectDevice(Device device, View view) {
            // The selection goes into the shared container, where other listeners (such as a play
            // control) pick it up. Dismissing then triggers onStop, which unregisters this dialog.
            DLNAContainer.getInstance().setSelectedDevice(device);
            if (deviceChosenCallback != null) {
                deviceChosenCallback.run();
            }
            dismiss();
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.device_name);
        }
    }
}
