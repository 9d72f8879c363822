/*
 * Presents a list of ClearCodeType items as check boxes whose checked state is written straight
 * back into each item, so the item objects hold the selection. Each row view is a bare CheckBox
 * carrying two tags: the default tag holds the ViewHolder for reuse, and the cb_item_tag key
 * points at the item currently shown. clearChecked and getCheckedCount reset and read that
 * selection for whoever owns the list.
 */
package com.ixteto.baselibrary.widget.msgbox;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ixteto.baselibrary.R;
import com.ixteto.baselibrary.data.bean.ClearCodeType;

import java.util.List;

public class ClearCodeAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<ClearCodeType> codeTypes;
	
	public ClearCodeAdapter(Context context, ListView listView) {
		this.context = context; 
		this.inflater = LayoutInflater.from(context);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	/**
	 * Does not notify the list, so callers must bind or refresh the view after changing data.
	 */
	public void setData(List<ClearCodeType> codeTypes) {
		this.codeTypes = codeTypes;
	}
	
	public void clearChecked() {
		if(codeTypes != null) {
			for(ClearCodeType codeType : codeTypes) {
				codeType.setChecked(false);
			}
		}
	}
	
	public int getCheckedCount() {
		int count = 0;
		for(ClearCodeType codeType : codeTypes) {
			if(codeType.isChecked()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getCount() {
		return codeTypes == null ? 0 : codeTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return codeTypes == null ? null : codeTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return codeTypes == null ? 0 : codeTypes.get(position).getTroubleCodeTypeId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		if(view == null) {
			holder = new ViewHolder();
			
			holder.checkBox = new CheckBox(context);
			view = holder.checkBox;
			

			holder.checkBox.setTextSize(16);
			holder.checkBox.setTextColor(context.getResources().getColor(R.color.baselibrary_text_black_color_explain1));
			
			// Writes into whichever item the box is tagged with at the moment of the change, so
			// that tag must be current.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((ClearCodeType) buttonView.getTag(R.id.cb_item_tag)).setChecked(isChecked);
				}
			});
			
			// Unit 1 is dip, so 40 dp becomes 80 px at a density of 2.0.
			holder.checkBox.setHeight((int) TypedValue.applyDimension(1, 40, context.getResources().getDisplayMetrics()));
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		ClearCodeType codeType = codeTypes.get(position);
		holder.checkBox.setText(codeType.getClearTypeName());
		// Set before setChecked because setChecked fires the listener. On a recycled box, an old
		// tag would have the new state written into the previously shown item.
		holder.checkBox.setTag(R.id.cb_item_tag, codeType);
		holder.checkBox.setChecked(codeType.isChecked());
		
		view.setTag(holder);

		return view;
	}
	
	private static final class ViewHolder {
		CheckBox checkBox;
	}

	
}
