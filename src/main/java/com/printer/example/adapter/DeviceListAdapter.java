/*
 * Supplies rows for a list of Bluetooth devices, showing each as "name [address]", or the address
 * alone when the name is empty. getView reuses row views through a ViewHolder kept in the view's
 * tag. A new row is inflated only when no recycled view is passed in.
 */
package com.printer.example.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sparkitcs.pease.mobile.R;

import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDevice> devices;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list itself, so changes to that list appear once the list view is
     * refreshed.
     */
    public DeviceListAdapter(Context context, List<BluetoothDevice> list) {
        this.context = context;
        this.devices = list;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return this.devices.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.devices.get(position);
    }

    /**
     * Ids are positions, so an item's id shifts when items before it change.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * A null view means there is no recycled row: inflate one and cache its text view in the tag.
     * Otherwise reuse the cached holder. Either way, the text is rebound for the current position.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflating with a null parent skips the parent's layout params for the row's root
            // view.
            view = this.inflater.inflate(R.layout.bluetooth_device_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_bluetooth_device_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BluetoothDevice bluetoothDevice = this.devices.get(position);
        if (TextUtils.isEmpty(bluetoothDevice.getName())) {
            viewHolder.nameView.setText(bluetoothDevice.getAddress());
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.devices.get(position).getName());
            stringBuilder.append(" [");
            stringBuilder.append(bluetoothDevice.getAddress());
            stringBuilder.append("]");
            viewHolder.nameView.setText(stringBuilder.toString());
        }
        return view;
    }

    /**
     * Caches the row's name view so rebinding avoids another findViewById.
     */
    final class ViewHolder {
        TextView nameView;

        private ViewHolder() {
        }
    }
}
