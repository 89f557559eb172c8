/*
 * Wraps the Bluetooth device to connect to. toString joins the device's name and address with a
 * pipe character.
 */
package com.a.a.a.device;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth Edr 配置
 */
public final class BluetoothEdrConfigBean {
    public BluetoothDevice device;

    public BluetoothEdrConfigBean(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return device.getName() + '|' + device.getAddress();
    }
	}
