/*
 * Shows a popup that lets the user pick which ClearCodeType entries to clear, then hands control
 * to a confirm callback. The list is fetched once at construction and bound through
 * ClearCodeAdapter. Every show dims the host activity window and clears all checks, and dismissal
 * restores full opacity. The Clear button proceeds only when at least one entry is checked;
 * otherwise it shows a toast and keeps the popup open. The selection lives on the ClearCodeType
 * objects, so a confirm callback can read it, and it stays there until the next show resets it.
 */
package com.ixteto.baselibrary.widget.msgbox;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.R;
import com.ixteto.baselibrary.data.bean.ClearCodeType;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;

import java.util.List;

public class ClearDtcPopup extends PopupWindow {
	
	private Activity activity;
	
	private TextView titleView;
	private TextView tipView;
	private Button cancelButton;
	private Button clearButton;
	private ListView listView;
	
	private ClearCodeAdapter adapter = null;
	
	private View.OnClickListener confirmListener = null; 
	
	public ClearDtcPopup(Activity activity) {
		super(activity);
		this.activity = activity;

		View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_clear_dtc_type, null);
		titleView = (TextView) rootView.findViewById(R.id.tv_dialog_title);
		tipView = (TextView) rootView.findViewById(R.id.tv_dialog_tip);
		cancelButton = (Button) rootView.findViewById(R.id.bt_cancel);
		clearButton = (Button) rootView.findViewById(R.id.bt_clear);
		listView = (ListView) rootView.findViewById(R.id.lv_check);
		
		this.setContentView(rootView);
		
		int dialogWidth = DeviceUtils.getScreenWidth(activity);
		int dialogHeight = DeviceUtils.getScreenHeight(activity);
		
		// Width is 90% and height 60% of the screen, so 1080 by 1920 gives 972 by 1152.
		dialogWidth = dialogWidth - (dialogWidth / 10);
		dialogHeight = (dialogHeight * 3)/ 5 ;

		this.setWidth(dialogWidth);
		this.setHeight(dialogHeight);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setAnimationStyle(R.style.baselibrary_anim_menu_bottom);
		
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);

			}
		});
		
		
		// Loaded only here, so refreshAdapter resets checks but never reloads entries.
		List<ClearCodeType> clearCodeTypeList = DTCJniInterface.getClearCodeTypeList();
		
		adapter = new ClearCodeAdapter(activity, listView);
		adapter.setData(clearCodeTypeList);
		listView.setAdapter(adapter);

		View.OnClickListener clearDtcButtonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.equals(clearButton)) {
					if(adapter.getCheckedCount() > 0) {
						if(confirmListener != null) {
							// Called with a null view and before dismiss, so the callback cannot
							// use its argument.
							confirmListener.onClick(null);
						}
					} else {
						Toast.makeText(activity, R.string.baselibrary_select_clear_dtc_type2,  Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				// Reached by Cancel and by Clear with a selection; the empty-selection branch
				// returns above.
				ClearDtcPopup.this.dismiss();
			}
		};
		
		cancelButton.setOnClickListener(clearDtcButtonClickListener);
		clearButton.setOnClickListener(clearDtcButtonClickListener);
	}
	
	public void setOnConfirmListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}
	
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Here dimming runs before the window appears, while the showAsDropDown variants dim after
		// it.
		dimAndRefresh();
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(final View anchor) {
		super.showAsDropDown(anchor);
		dimAndRefresh();
	}

	@Override
	public void showAsDropDown(final View anchor, final int xoff, final int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		dimAndRefresh();
	}

	@Override
	public void showAsDropDown(final View anchor, final int xoff, final int yoff, final int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		dimAndRefresh();
	}

	// 昏暗起来, 并刷新
	private void dimAndRefresh() {
		setWindowAlpha(0.5f);
		refreshAdapter();
	}
	
	/**
	 * Unchecks every entry before redrawing, so each showing starts with nothing selected.
	 */
	public void refreshAdapter() {
		if(adapter != null) {
			adapter.clearChecked();
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置所在窗口的透明度
	 */
	private void setWindowAlpha(float alpha) {
		// Alpha applies to the whole activity window behind the popup: 0.5 dims it and 1.0
		// restores it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
}
