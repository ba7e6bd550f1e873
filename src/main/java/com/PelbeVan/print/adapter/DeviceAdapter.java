/*
 * Shows Bluetooth devices in a list, one row per device with its name, hardware address and paired
 * state. The devices live in ArrayAdapter's own backing list, which is the list passed to the
 * constructor.
 */
package com.PelbeVan.print.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;

import java.util.ArrayList;

/**
 * Bluetooth devices found or paired, with name, address and whether the device is paired.
 * clear, add and remove are ArrayAdapter's own.
 */
public class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {

    private LayoutInflater inflater;

    public DeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        // The layout id given to super is used only by ArrayAdapter's default views; getView below
        // inflates the same layout itself.
        super(context, R.layout.device_item, devices);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView address = (TextView) convertView.findViewById(R.id.address);
        TextView bondState = (TextView) convertView.findViewById(R.id.bondState);
        BluetoothDevice device = getItem(position);
        String deviceName = device.getName();
        // getName can return null while the remote name is still unknown, so a null or empty name
        // shows a fixed unknown-device label.
        name.setText(TextUtils.isEmpty(deviceName) ? "未知设备" : deviceName);
        address.setText(device.getAddress());
        // Only BOND_BONDED counts as paired, so a device still in BOND_BONDING shows as unpaired.
        bondState.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "未配对");
        return convertView;
    }
}
