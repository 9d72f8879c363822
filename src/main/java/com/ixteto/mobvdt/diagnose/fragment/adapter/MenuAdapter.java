/*
 * Feeds a grid of menu cells from a list of MenuItem objects, each cell showing an icon picked by
 * menu id and the item's description text. setMenuItems drops the item with id 8 before the grid
 * sees the list, and getView builds cells through a ViewHolder kept in each view's tag. When
 * setGridView has been called, each newly inflated cell stretches its vertical divider to one
 * row's share of the grid's measured height. The largest such height is remembered in
 * SettingsStore under "LINE_H" and used as a minimum.
 */
package com.ixteto.mobvdt.diagnose.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.mobvdt.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Null until setMenuItems is called; the count, item and id methods treat null as an empty
     * menu.
     */
    private List<MenuItem> menuItems = null;
    private boolean selectable = false;
    /**
     * Replaced in the constructor by a value read from a dimension resource; getView divides the
     * grid height by it.
     */
    private int rowCount = 3;
    /**
     * Row height saved under "LINE_H", read once at construction and used as the minimum divider
     * height.
     */
    private int lineHeight = 0;
    private View gridView;

    public MenuAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rowCount = context.getResources()
                .getDimensionPixelSize(R.dimen.activ_home_gridview_row_num);
        lineHeight = SettingsStore.getInstance().getInt("LINE_H");
    }

    /**
     * Keeps a reference to the given list and removes from that same list, so the caller's list
     * loses the id-8 item too. If several items have id 8, only the last one met in the loop is
     * removed.
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
        if(menuItems != null) {
            // the last item with menu id 8 is not shown
            MenuItem emptyItem = null;
            for (MenuItem item : menuItems) {
                if (item.getMenuId() == 8) {
                    emptyItem = item;
                }
            }
            menuItems.remove(emptyItem);
        }
    }

    public void setGridView(View gridView) {
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return (menuItems == null) ? 0 : menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return (menuItems == null) ? null : menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Reports the item's menu id rather than its position.
        return (menuItems == null) ? -1 : menuItems.get(position).getMenuId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_item_home_menu, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_menu_name);
            holder.hLine = (ImageView) convertView.findViewById(R.id.iv_h_line);
            holder.vLine = (ImageView) convertView.findViewById(R.id.iv_v_line);
            convertView.setTag(holder);

            // Sizing happens only for freshly inflated cells; recycled cells keep the divider
            // height they were given when created.
            if(gridView != null) {
                // For example, a grid measured at 600 px with rowCount 3 gives 200; a stored
                // height of 180 is then overwritten with 200, while a stored 250 replaces the 200.
                // A grid not yet laid out measures 0, so the stored height is used.
                int _height = gridView.getMeasuredHeight() / rowCount;
                if(_height > lineHeight) {
                    SettingsStore.getInstance().putInt("LINE_H", _height);
                }
                if(_height < lineHeight) {
                    _height = lineHeight;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.vLine.getLayoutParams();
                params.height = _height;
                holder.vLine.setLayoutParams(params);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem _item = menuItems.get(position);
        // Menu id -1 marks a placeholder cell: icon and text hidden, and a separate background
        // drawable.
        if(_item.getMenuId() == -1) {
            holder.icon.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.menu_null_select);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.menu_select);
            int resId = getMenuIconRes(_item.getMenuId());
            holder.icon.setBackgroundResource(resId);
            holder.name.setText(_item.getStrDescription());
        }
        return convertView;
    }

    /**
     * Bounds-checked form of getItem that returns null for a negative or too-large position
     * instead of letting the list throw.
     */
    public MenuItem getMenuItem(int position) {
        return (menuItems == null || (position < 0) || position >= menuItems.size()) ?
                null : menuItems.get(position);
    }


    /**
     * Any id without a case here falls back to the menu_mil_record icon.
     */
    private int getMenuIconRes(int menuId) {
        int resId = R.mipmap.menu_mil_record;
        switch (menuId) {
            case 5:
                resId = R.mipmap.menu_freeze_frame;
                break;
            case 4:
                resId = R.mipmap.menu_exhaust_gas;
                break;
            case 0:
                resId = R.mipmap.menu_dtc;
                break;
            case 1:
                resId = R.mipmap.menu_dtc_clear;
                break;
            case 6:
                resId = R.mipmap.menu_car_inf;
                break;
            case 2:
                resId = R.mipmap.menu_repare_report;
                break;
            case 3:
                resId = R.mipmap.menu_emission;
                break;
            case 9:
                resId = R.mipmap.menu_mode5;
                break;
        }
        return resId;
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private ImageView hLine;
        private ImageView vLine;
    }

}
