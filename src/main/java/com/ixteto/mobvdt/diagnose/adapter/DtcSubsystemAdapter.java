/*
 * Lists subsystems for fault-code scanning in two modes. Outside scan mode every item is shown
 * with a checkbox; checking one updates that ScanItem's flag and the checkedItems list, and sends
 * select-all or cancel-all text to the View2 listener. In scan mode only checkedItems is shown,
 * each row with status text or an icon from the item's status, and findPosition maps a scan name
 * to its row. setItems clears checkedItems, so items that already carry a checked flag are not in
 * that list until setAllChecked or a checkbox change adds them.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.ScanItem;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.PagerContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障码的适配器
 */
public class DtcSubsystemAdapter extends BaseAdapter {
    private static final String TAG = DtcSubsystemAdapter.class.getSimpleName();
    private Context context = null;
    private List<ScanItem> items;
    private LayoutInflater inflater = null;
    private boolean scanMode = false;
    private boolean allChecked = false;
    /**
     * Holds items in the order they were checked; it is the data source in scan mode.
     */
    private List<ScanItem> checkedItems;
    private PagerContract.View2 listener;
    public DtcSubsystemAdapter(Context context, PagerContract.View2 listener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        checkedItems = new ArrayList<>();
        this.listener=listener;
    }

    /**
     * Clears the checked list but neither resets the items' flags nor notifies the view.
     */
    public void setItems(List<ScanItem> items) {
        this.items = items;
        checkedItems.clear();
    }

    /**
     * 选中全部和取消全部的时候调用此方法
     * @param isCheck 是否有选中事件
     */
    public void setAllChecked(boolean isCheck) {
        allChecked = isCheck;
        fillChecked(allChecked);
        this.notifyDataSetChanged();
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    public void setScanMode(boolean scanMode) {
        this.scanMode = scanMode;
        this.notifyDataSetChanged();
    }

    public boolean isScanMode() {
        return scanMode;
    }

    /**
     * 获取选中的item
     */
    public List<ScanItem> getCheckedItems() {
        // Built from the flags on items, not from checkedItems, so the order follows items;
        // returns null rather than an empty list when items is null or nothing is checked.
        List<ScanItem> checkedItems = null;
        if (items != null) {
            for (ScanItem item : items) {
                if (item.getIsCheck()) {
                    if (checkedItems == null) {
                        checkedItems = new ArrayList<ScanItem>();
                    }
                    checkedItems.add(item);
                }
            }
        }

        return checkedItems;
    }

    /**
     * Status 0 shows as not scanned in scan mode; the view is not redrawn here.
     */
    public void resetStatus() {
        if (items != null) {
            for (ScanItem item : items) {
                item.setStatus(0);
            }
        }
    }

    /**
     * Returns the first match in checkedItems, or -1 outside scan mode or when no name matches.
     */
    public int findPosition(String scanName) {
        int position = -1;
        if (scanMode && checkedItems != null) {
            for (int i = 0; i < checkedItems.size(); i++) {
                if (checkedItems.get(i).getScanName().equals(scanName)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (scanMode) {
            if (checkedItems != null) {
                count = checkedItems.size();        //选择的item数
            }
        } else {
            if (items != null) {
                count = items.size();        //所有item数
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (scanMode) {
            if (checkedItems != null) {
                obj = checkedItems.get(position);
            }
        } else {
            if (items != null) {
                obj = items.get(position);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        if (scanMode) {
            if (checkedItems != null) {
                id = checkedItems.get(position).getScanItemId();
            }
        } else {
            if (items != null) {
                id = items.get(position).getScanItemId();
            }
        }
        return id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final DtcSubsystemHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_dtc_subsystem_item, null);
            holder = new DtcSubsystemHolder();
            holder.container = (RelativeLayout) view.findViewById(R.id.item_click);
            holder.nameText = (TextView) view.findViewById(R.id.tv_subsystem_name);
            holder.statusText = (TextView) view.findViewById(R.id.tv_scan_stauts);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_checkbox);
            holder.statusIcon = (ImageView) view.findViewById(R.id.iv_scan_status);
            // The container tap only flips the checkbox, leaving the bookkeeping to the checkbox
            // listener; taps are ignored in scan mode.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!scanMode) {
                        if (!holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            });

            //checkbox选中状态变化时更新选中列表和全选状态
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!scanMode) {
                        // The item comes from the tag set at bind time, not from the captured
                        // position.
                        ScanItem item = (ScanItem) buttonView.getTag();
                        item.setIsCheck(isChecked);
                        if (isChecked) {
                            if (!checkedItems.contains(item)) {
                                checkedItems.add(item);
                            }
                        } else {
                            checkedItems.remove(item);
                        }
                        // Example: with 5 items and 5 checked, the text becomes cancel_all and
                        // allChecked is set; unchecking one gives select_all.
                        if (checkedItems != null && items != null && checkedItems.size() >= items.size()) {
                            listener.setSelectAllText(R.string.cancel_all);
                            allChecked = true;
                        } else {
                            allChecked = false;
                            if( listener  !=  null){
                                listener.setSelectAllText(R.string.select_all);
                            }

                        }
                        Logger.log(TAG, "---onCheck-----item-name=" + item.getScanName() + "-position=" + position + "----item isChecked=" + item.getIsCheck());
                    }
                }
            });

            view.setTag(holder);
        } else {
            holder = (DtcSubsystemHolder) view.getTag();
        }
        ScanItem item = (ScanItem) getItem(position);

        holder.nameText.setText(item.getScanName());
        // The tag is set before setChecked below, because setChecked fires the listener when a
        // recycled row's state changes, and the listener must update this row's item.
        holder.checkBox.setTag(item);

        Logger.log(TAG, "--------item-name=" + item.getScanName() + "-position=" + position + "----item isChecked=" + item.getIsCheck());
        if (scanMode) {
            // Status 0 shows the not-scanned text, 1 the scanning text, and any other value the
            // status icon.
            if (item.getStatus() == 0) {
                holder.statusText.setText(R.string.dtc_status_not_scan);
                holder.statusIcon.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (item.getStatus() == 1) {
                holder.statusText.setText(R.string.dtc_status_scanning);
                holder.statusIcon.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setVisibility(View.GONE);

            // The hidden checkbox leaves no room to keep, so the name moves to the left edge.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            params.leftMargin = 0;
            holder.nameText.setLayoutParams(params);
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);

            if (item.getIsCheck()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }


            // The left margin is restored to make room for the visible checkbox.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.acti_dtc_subsystem_adapter_item_margin_left);
            holder.nameText.setLayoutParams(params);
        }

        return view;
    }

    /**
     * Sets every item's flag to the given value and rebuilds checkedItems to match; does nothing
     * when items is null.
     */
    private void fillChecked(boolean isAll) {
        if (items != null) {
            checkedItems.clear();
            for (ScanItem item : items) {
                item.setIsCheck(isAll);
                if (isAll) {
                    checkedItems.add(item);
                }
            }
        }
    }

    private static class DtcSubsystemHolder {
        RelativeLayout container;
        TextView nameText;
        CheckBox checkBox;
        TextView statusText;
        ImageView statusIcon;
    }
}
