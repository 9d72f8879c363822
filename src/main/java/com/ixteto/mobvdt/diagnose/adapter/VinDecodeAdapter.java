/*
 * Drives an animated expandable list of VIN decode results, with one group per entry in a
 * SparseArray. Group 0 is labelled as base car information and shows the parse state instead of a
 * count. The other groups show their own group name. setVinResults and setExtraResults both merge
 * an extra result list into group 0's child list, in either call order. A child whose key is
 * "more" becomes a styled row that opens a native tip dialog through CarsInfJniInterface.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.VinDecodeResult;
import com.ixteto.baselibrary.diagnose.jniinterface.CarsInfJniInterface;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.imageupload.AnimatedExpandableListView;

import java.util.List;

public class VinDecodeAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

			/**
			 * The extra rows last merged into group 0, kept so that removeAll can take them out
			 * again when they are replaced.
			 */
			private List<VinDecodeResult> extraResults = null;
			private LayoutInflater inflater;

			/**
			 * Any value other than 0, 1 or 2, including the initial -1, hides the status label of
			 * group 0.
			 */
			private int parseState = -1;//0，parsing；1-fail；2-success

			public void setParseState(int parseState) {
				this.parseState = parseState;
			}

			private SparseArray<VinDecodeResult> vinResults;

			public VinDecodeAdapter(Context context) {
				inflater = LayoutInflater.from(context);
			}

	public void setVinResults(SparseArray<VinDecodeResult> vinResults) {
		this.vinResults = vinResults;
		// Appends the stored extras straight into the caller's group-0 list, e.g. 3 base rows plus
		// 2 extras give 5 children.
		if(extraResults!=null&&extraResults.size()>0&&vinResults!=null){
			// SparseArray.get(0) looks up key 0, not the first index, and returns null when no
			// entry has key 0, in which case nothing is merged.
			VinDecodeResult   resultDefaule =vinResults.get(0);
			if (resultDefaule != null) {
				resultDefaule.getListResult().addAll(extraResults);
			}
		}
	}

	public int getSize() {
		return vinResults == null ? 0 : vinResults.size();
	}

	public void setExtraResults(List<VinDecodeResult> extraResults) {
		// When vinResults is still null, or key 0 is missing, the new list is neither stored nor
		// merged, and this.extraResults keeps its old value.
		if(extraResults!=null&&vinResults!=null){
			VinDecodeResult   resultDefaule =vinResults.get(0);
			if (resultDefaule != null) {
				if(this.extraResults!=null){
					// Removes the previous extras first so repeated calls don't pile up: 3 base +
					// 2 old extras drop back to 3, and 4 new extras then give 7.
					resultDefaule.getListResult().removeAll(this.extraResults);
				}
				this.extraResults = extraResults;
				resultDefaule.getListResult().addAll(this.extraResults);
			}
		}
			}

			@Override
			public int getGroupCount() {
				return vinResults != null ? vinResults.size() : 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				// Group positions are used as SparseArray keys, so the data is expected to be
				// keyed 0 to size-1; a missing key yields a null group.
				return vinResults != null ? vinResults.get(groupPosition) : null;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				if (vinResults != null) {
					VinDecodeResult vinDecodeResult = vinResults.get(groupPosition);
					if (vinDecodeResult != null && vinDecodeResult.getListResult() != null) {
						return vinDecodeResult.getListResult().get(childPosition);
					}
				}
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Ids are the positions themselves, which hasStableIds reports as stable.
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				GroupViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.adapter_dtc_goup_item, null);
					holder = new GroupViewHolder();
					holder.groupNameView = (TextView) convertView.findViewById(R.id.tv_dtc_groupName);
					holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_dtc_arrow_up_down);
					holder.countView = (TextView) convertView.findViewById(R.id.tv_dtc_cnt);
					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}
				VinDecodeResult vinDecodeResult = (VinDecodeResult) getGroup(groupPosition);
				// Group 0 always gets the fixed base-information title, and its count view shows
				// the parsing, succeeded or failed text chosen by parseState.
				if (groupPosition == 0) {
					holder.groupNameView.setText(R.string.cars_base_inf);
					if (parseState == 0){
						holder.countView.setVisibility(View.VISIBLE);
						holder.countView.setText(convertView.getResources().getString(R.string.parsing_vin));
					}
					else if (parseState == 2){
						holder.countView.setVisibility(View.VISIBLE);
						holder.countView.setText(convertView.getResources().getString(R.string.parse_succeed));
					}
					else if (parseState == 1){
						holder.countView.setVisibility(View.VISIBLE);
						holder.countView.setText(convertView.getResources().getString(R.string.parse_failed));
					}
					else {
						holder.countView.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.countView.setVisibility(View.INVISIBLE);
					holder.groupNameView.setText(vinDecodeResult.getGroupName());
				}

				// The arrow shows up when expanded and down when collapsed, and is set on every
				// bind so recycled headers stay correct.
				if (isExpanded) {
					holder.arrowView.setBackgroundResource(R.mipmap.arrow_up_float);
				} else {
					holder.arrowView.setBackgroundResource(R.mipmap.arrow_down_float);
				}
				convertView.setBackgroundColor(Color.WHITE);
				return convertView;
			}

			@Override
			public View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				ChildViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.adapter_cars_inf, null);
					holder = new ChildViewHolder();
					holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
					holder.moreView = (TextView) convertView.findViewById(R.id.tv_more);
					holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
					holder.valueView.setTextColor(Color.BLACK);
					convertView.setTag(holder);
				} else {
					holder = (ChildViewHolder) convertView.getTag();
				}
				VinDecodeResult vinDecodeResult = (VinDecodeResult) getChild(groupPosition, childPosition);

				// "more" marks a special row: the key and value texts are blanked, the more label
				// shows, and a tap asks the native side to show its VIN parse tip dialog.
				if ("more".equals(vinDecodeResult.getKey())){
					holder.moreView.setVisibility(View.VISIBLE);
					holder.valueView.setText("");
					holder.codeView.setText("");
					convertView.setBackgroundResource(R.drawable.car_item_more_bg);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CarsInfJniInterface.ShowParseVINTipDialog();
						}
					});
				}
				else {
					holder.moreView.setVisibility(View.GONE);
					if (vinDecodeResult.getKey() != null) holder.codeView.setText(vinDecodeResult.getKey());
					holder.valueView.setText(vinDecodeResult.getValue());

					// The click listener is removed and the background reset, because a recycled
					// view may still hold the listener and background of an earlier "more" row.
					convertView.setOnClickListener(null);
					convertView.setBackgroundColor(convertView.getResources().getColor(R.color.background_color));
				}
				return convertView;
			}

			@Override
			public int getChildItemCount(int groupPosition) {
				// Returns 0 when the array, the group or its child list is null, so empty or
				// partial data shows as groups without children.
				return vinResults != null && vinResults.get(groupPosition) != null && vinResults.get(groupPosition).getListResult() != null ? vinResults.get(groupPosition).getListResult().size() : 0;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			private static class GroupViewHolder {
				TextView groupNameView;
				ImageView arrowView;
				TextView countView;
			}

			private static class ChildViewHolder {
				TextView codeView;
				TextView valueView;
				TextView moreView;
			}
		}
