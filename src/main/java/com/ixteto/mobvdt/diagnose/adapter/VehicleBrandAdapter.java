/*
 * Feeds a ListView of vehicle brands sorted into letter sections. getView shows each brand's
 * Chinese or English name by locale. It shows the sort-key header only on the first row of each
 * section, which it finds with a linear scan in getPositionForSection, and it highlights the row
 * at selectedPosition. The caller owns the list passed to the constructor, and the adapter reads
 * it as given.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.Vehicle;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class VehicleBrandAdapter extends BaseAdapter {
	private Context context;
	// 数据列表
	private List<Vehicle> vehicles;
	private LayoutInflater inflater;
	private SideBar sideBar;
	/**
	 * Row to highlight; -1 highlights none. getView only reads it, so a change made through the
	 * setter shows on the next redraw.
	 */
	private int selectedPosition = -1;
	private List<Boolean> hiddenFlags = new ArrayList<Boolean>();
	private List<Boolean> pinnedFlags = new ArrayList<Boolean>();

	public VehicleBrandAdapter(Context context, List<Vehicle> vehicles, SideBar sideBar, int position) {
		this.context = context;
		this.vehicles = vehicles;
		inflater = LayoutInflater.from(context);
		this.sideBar = sideBar;
		selectedPosition = position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSortForPosition(int position) {
		// Returns the char code of the sort key's first character as is, without upper-casing, so
		// the key must be non-null and non-empty.
		return vehicles.get(position).getSortKey().charAt(0);
	}
	/* 获取第一个首字母是section的位置 */
	public int getPositionForSection(int section) {
		// Scans rows in order, skips null or empty keys and compares each upper-cased first char
		// with section; e.g. keys "A","A","B" with section 'B' (66) give 2, and no match gives -1.
		if (vehicles != null) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = vehicles.get(i).getSortKey();
				if (StringUtils.isEmpty(sortStr)) {
					continue;
				}
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
		return -1;

	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as 0 rows.
		return (vehicles != null && vehicles.size() > 0) ? vehicles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (vehicles != null && vehicles.size() > 0) ? vehicles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Vehicle mContent = vehicles.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vehicle_brand_item, null);
			viewHolder.groupNameView = (TextView) convertView.findViewById(R.id.groupName);
			viewHolder.sortKeyView = (TextView) convertView.findViewById(R.id.sort_key);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String groupNameStr = "";
		if (LocaleSettings.isChinese()) {
			groupNameStr = vehicles.get(position).getBrandNameCn();
		} else {
			groupNameStr = vehicles.get(position).getBrandNameEn();
		}
		if (vehicles.get(position).getSortKey() != null) {
			// 当前项的首字母
			int section = getSortForPosition(position);
			// Only the first row of a section shows its header: with rows 0 and 1 both under 'A',
			// row 0 shows "A" and row 1 hides it.
			if (position == getPositionForSection(section)) {
				viewHolder.sortKeyView.setVisibility(View.VISIBLE);
				viewHolder.sortKeyView.setText(mContent.getSortKey());
			} else {
				viewHolder.sortKeyView.setVisibility(View.GONE);
			}
			viewHolder.groupNameView.setText(groupNameStr);
		} else {
			viewHolder.sortKeyView.setVisibility(View.GONE);
			viewHolder.groupNameView.setText(groupNameStr);
		}
		// Colour, click listener and background are all set on every call, so a recycled row never
		// keeps the look of the position it showed before.
		viewHolder.sortKeyView.setOnClickListener(null);
		viewHolder.groupNameView.setTextColor(context.getResources().getColor(R.color.black_color));
		if (position == selectedPosition) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.background_color));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
		}
		return convertView;
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				default:
					sideBar.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	class ViewHolder {
		TextView groupNameView;
		TextView sortKeyView;
	}
}
