/*
 * Shows a fixed layout as a dialog, centred and sized to five sixths of the screen width, with a
 * confirm button whose click listener the caller supplies.
 */
package com.ixteto.mobvdt.diagnose.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.mobvdt.R;

public class EmissionCheckDialog extends Dialog {

    TextView confirmButton;
    View.OnClickListener clickListener;
    public EmissionCheckDialog(Context context) {
        super(context, R.style.baselibrary_search_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emission_check_dailog);
        confirmButton = (TextView) findViewById(R.id.dailog_ensure);
    }

    /**
     * The listener is attached at once only if onCreate has already found the button; until then
     * it is only kept in the field.
     */
    public void setConfirmClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (confirmButton != null)
            confirmButton.setOnClickListener(clickListener);
    }

    /**
     * show runs first, then the window width is set from the activity's screen width.
     */
    public void showForActivity(Activity activity){
        super.show();
        int widthPixels = DeviceUtils.getScreenWidth(activity);
        setDialogWidth(widthPixels);
    }



    public void setDialogWidth(int parentWidth) {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Uses integer division. For a 1080 px screen, subWidth is 180 and the dialog is 900 px
        // wide, while its height wraps the content.
        int subWidth = parentWidth/6;
        lp.width = parentWidth-subWidth;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }


}
