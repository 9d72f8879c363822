/*
 * Binds a list of DeviceItem to recycled row views through a view holder kept in each row's tag,
 * picks one of three state displays for each row, and sends row taps to the listener given at
 * construction. The list is the one last handed to setDevices, and getCount, getItem and getView
 * read it directly, so whoever owns it changes it and then asks for a redraw.
 */
package com.ixteto.mobvdt.vcimanage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.data.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the VCI manager list: the adapter's name and address, and its pair state (paired, not
 * paired, or pairing with a spinner). Tapping a row is passed on to the DeviceItemClickListener.
 */
public class DeviceListAdapter extends BaseAdapter {

    public interface DeviceItemClickListener {
        void onDeviceItemClick(DeviceItem deviceItem);
    }

    private final Activity activity;
    private final DeviceItemClickListener clickListener;
    private List<DeviceItem> devices = new ArrayList<>();

    public DeviceListAdapter(Activity activity, DeviceItemClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /**
     * Keeps the caller's list itself (the presenter sorts and changes it in place); call
     * notifyDataSetChanged after a change.
     */
    public void setDevices(List<DeviceItem> devices) {
        // A null list becomes an empty one, so getCount and getItem never touch null.
        this.devices = devices == null ? new ArrayList<DeviceItem>() : devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceItem getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a device when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated against the parent without being attached to it, and their views are
        // looked up once and kept in the tag, so a recycled row skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_vci_device, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_device_address);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_device_state);
            holder.pairingBar = (ProgressBar) convertView.findViewById(R.id.pb_device_pairing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DeviceItem item = getItem(position);
        // A device with no name shows its address in both text lines.
        holder.nameView.setText(item.getName() == null ? item.getAddress() : item.getName());
        holder.addressView.setText(item.getAddress());
        // Pairing is checked first, so a device being paired shows the spinner even if its
        // pairStatus is already 1; 1 means paired and any other value unpaired. Every branch sets
        // the spinner's visibility because a recycled row may still show the previous device's
        // spinner.
        if (item.isBinding()) {
            holder.pairingBar.setVisibility(View.VISIBLE);
            holder.stateView.setText(R.string.device_pairing);
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.ui_text_gray_color));
        } else if (item.getPairStatus() == 1) {
            holder.pairingBar.setVisibility(View.GONE);
            holder.stateView.setText(R.string.device_paired);
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.ui_vci_connected_color));
        } else {
            holder.pairingBar.setVisibility(View.GONE);
            holder.stateView.setText(R.string.device_unpaired);
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.text_blue_color));
        }

        // A new listener is set on every bind and holds this position's item, so a recycled row
        // reports the device it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDeviceItemClick(item);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView stateView;
        ProgressBar pairingBar;
    }
}
