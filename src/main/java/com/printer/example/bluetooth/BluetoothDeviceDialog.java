/*
 * Shows a dialog for picking a Bluetooth device from two lists: bonded devices, read once when the
 * dialog is built, and imaging-class devices found by a discovery scan the user starts. A search
 * click registers DeviceFoundReceiver and starts discovery. The receiver fills the found list and,
 * when the scan ends, unregisters itself and re-enables searching. A click on either list cancels
 * discovery, unregisters the receiver, passes the device to listener and dismisses the dialog. The
 * receiverRegistered flag is shared by all these paths and by onDismiss, so the receiver is
 * unregistered only while it is registered. onAttach must run before onCreateDialog, because the
 * stored context is used for adapters, receiver registration and the builder.
 */
package com.printer.example.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.printer.example.adapter.DeviceListAdapter;
import com.sparkitcs.pease.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * select a bluetooth device dialog
 */
public final class BluetoothDeviceDialog extends DialogFragment {
    /**
     * Stores the host activity as the context for adapters, receiver registration and the
     * AlertDialog builder.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_choose_bluetooth_device, null);
        pairedList = (ListView) dialogView.findViewById(R.id.lv_dialog_choose_bluetooth_device_paired_devices);
        foundList = (ListView) dialogView.findViewById(R.id.lv_dialog_choose_bluetooth_device_found_devices);
        pairedEmptyText = (TextView) dialogView.findViewById(R.id.tv_dialog_choose_bluetooth_device_paired_devices_empty);
        foundEmptyText = (TextView) dialogView.findViewById(R.id.tv_dialog_choose_bluetooth_device_found_devices_empty);
        searchTrigger = (TextView) dialogView.findViewById(R.id.tv_dialog_choose_bluetooth_device_search_device);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_dialog_choose_bluetooth_device_progress_bar);
        hideButton = (Button) dialogView.findViewById(R.id.btn_hide);

        searchTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchTrigger.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                foundEmptyText.setVisibility(View.GONE);
                // The first search creates the found list, its adapter, the receiver and the
                // filter once. Later searches reuse them and only clear the list, so results from
                // an earlier scan disappear.
                if (discoveryStarted) {
                    foundDevices.clear();
                    foundAdapter.notifyDataSetChanged();
                } else {
                    foundDevices = new ArrayList<>();
                    foundAdapter = new DeviceListAdapter(context, foundDevices);
                    foundList.setAdapter(foundAdapter);
                    discoveryReceiver = new DeviceFoundReceiver();
                    discoveryFilter = new IntentFilter();
                    discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    discoveryStarted = true;
                }
                // Registration happens on every search because the discovery-finished branch
                // unregisters the receiver. receiverRegistered lets the other paths skip
                // unregistering a receiver that is not registered, which Android rejects with
                // IllegalArgumentException.
                context.registerReceiver(discoveryReceiver, discoveryFilter);
                receiverRegistered = true;
                bluetoothAdapter.startDiscovery();
            }
        });

        this.pairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 在选取设备的时候，停止 Bluetooth Discovery, 并释放 BroadcastReceiver
                bluetoothAdapter.cancelDiscovery();
                if (receiverRegistered) {
                    context.unregisterReceiver(discoveryReceiver);
                    receiverRegistered = false;
                }
                // The device is read from the clicked list's own adapter, so the same code serves
                // the paired list and the found list.
                listener.onDeviceSelected((BluetoothDevice) parent.getAdapter().getItem(position));
                getDialog().dismiss();
            }
        });
        // Same selection steps as the paired list, applied to devices found by the scan.
        this.foundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 在选取设备的时候，停止 Bluetooth Discovery, 并释放 BroadcastReceiver
                bluetoothAdapter.cancelDiscovery();
                if (receiverRegistered) {
                    context.unregisterReceiver(discoveryReceiver);
                    receiverRegistered = false;
                }
                listener.onDeviceSelected((BluetoothDevice) parent.getAdapter().getItem(position));
                getDialog().dismiss();
            }
        });
        // Toggles only the paired list. listHidden starts false, so the first click hides the list
        // and the label switches to "Show".
        this.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listHidden) {
                    listHidden = false;
                    pairedList.setVisibility(View.VISIBLE);
                    hideButton.setText("Hide_↑↑↑");
                } else {
                    listHidden = true;
                    pairedList.setVisibility(View.GONE);
                    hideButton.setText("Show_↓↓↓");
                }
            }
        });

        // Bonded devices are copied into a list once here and are not refreshed while the dialog
        // is open.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedDevices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
        if (pairedDevices.size() == 0) {
            this.pairedEmptyText.setVisibility(View.VISIBLE);
        }
        pairedAdapter = new DeviceListAdapter(context, pairedDevices);
        pairedList.setAdapter(pairedAdapter);

        // The negative button has no listener, so it only dismisses the dialog, which then runs
        // onDismiss.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_cancel, null);

        return builder.create();
    }

    /**
     * Covers the exits that skip item clicks, such as cancel or a touch outside, so no scan or
     * receiver outlives the dialog.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        bluetoothAdapter.cancelDiscovery();
        if (receiverRegistered) {
            context.unregisterReceiver(discoveryReceiver);
        }
    }

    // 回掉接口
    public interface DeviceSelectListener {
        /**
         * Receives the device chosen from either list, just before the dialog is dismissed.
         */
        void onDeviceSelected(BluetoothDevice device);
    }

    private final String tag = getClass().getSimpleName();

    /**
     * Assigned by the caller before the dialog is shown; it is invoked on every item click.
     */
    public DeviceSelectListener listener;
    ListView pairedList, foundList;
    Context context;

    private TextView pairedEmptyText;
    TextView foundEmptyText, searchTrigger;
    ProgressBar progressBar;
    Button hideButton;
    BluetoothAdapter bluetoothAdapter;
    IntentFilter discoveryFilter;
    BroadcastReceiver discoveryReceiver;
    private List<BluetoothDevice> pairedDevices;
    List<BluetoothDevice> foundDevices;
    private DeviceListAdapter pairedAdapter;
    DeviceListAdapter foundAdapter;
    /**
     * discoveryStarted means the found-list objects already exist. receiverRegistered means
     * discoveryReceiver is currently registered with context.
     */
    boolean discoveryStarted = false, receiverRegistered = false;
    /**
     * True while the paired list is hidden by hideButton.
     */
    boolean listHidden = false;

    /**
     * Handles the two actions in discoveryFilter: a device was found, or the scan has finished.
     */
    final class DeviceFoundReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Only imaging devices are listed. All others are dropped without notice.
	            if (found.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.IMAGING) return;
	            // ACTION_FOUND can report the same device more than once in a scan.
	            // BluetoothDevice equality compares addresses, so each device appears once.
	            if (!foundDevices.contains(found)) {
	                foundDevices.add(found);
	                foundAdapter.notifyDataSetChanged();
	            }
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	            // 停止 discovery
	            bluetoothAdapter.cancelDiscovery();
	            // 释放 broadcast receiver
	            BluetoothDeviceDialog.this.context.unregisterReceiver(discoveryReceiver);
	            // Cleared so a later item click or onDismiss does not unregister the receiver a
	            // second time.
	            receiverRegistered = false;
	            // 重新允许点击测试蓝牙设备按钮
	            searchTrigger.setEnabled(true);
	            progressBar.setVisibility(View.GONE);
	            // The empty message appears only if the scan ended without listing any imaging
	            // device.
	            if (foundDevices.size() == 0)
	                    foundEmptyText.setVisibility(View.VISIBLE);
            }
	    }
    }
}
