/*
 * A dialog whose fields hold settings made before it is created; onCreate inflates the layout,
 * looks up the views and replays each stored value through the matching setter, while later setter
 * calls change the views directly. The mode number picks one of several layouts: a determinate
 * progress bar (1284), a spinning icon with a wait label (1285), a string list (1286), a key/value
 * list (1287), or a plain message with buttons for any other value. The back key reports to
 * MessageBoxJniInterface when escEnabled is set and closes the dialog only when backDismissible
 * allows it. showInActivity shows the dialog and then sizes its window from the screen width.
 */
package com.ixteto.baselibrary.widget.msgbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixteto.baselibrary.R;
import com.ixteto.baselibrary.diagnose.jniinterface.MessageBoxJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.widget.view.LoadingDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弹框
 */
public class MessageBoxDialog extends Dialog {

    /**
     * These views stay null until onCreate looks them up, and each setter checks for null to
     * decide whether to store the value only or also update the view.
     */
    private TextView titleView, messageView, cancelButton, ensureButton;
    //进度
    private TextView progressValueView, waitProgressValueView;
    private ProgressBar waitProgressBar, progressBar;
    private ImageView titleLine, listMenuLine;
    private View bottomButtonsLayout, dialogLayout, contentLayout;
    private ListView menuList;
    /**
     * 弹窗Title
     */
    private CharSequence titleText;
    /**
     * 弹窗内容Message
     */
    private CharSequence messageText;
    /**
     * 取消按钮文本
     */
    private CharSequence cancelText;
    /**
     * 确定按钮文本
     */
    private CharSequence ensureText;
    /**
     * 点击取消按钮监听器
     */
    private View.OnClickListener cancelClickListener;
    /**
     * 点击确定按钮监听器
     */
    private View.OnClickListener ensureClickListener;
    /**
     * 确定按钮是否可视
     */
    private int ensureVisibility = -1;
    /**
     * 取消按钮是否可视
     */
    private int cancelVisibility = -1;
    /**
     * 顶部Icon
     */
    private int topIcon = -1;
    /**
     * Holds the LoadingDrawable animation; applyMode shows it only in mode 1285.
     */
    private ImageView progressIcon;
    private int bottomIcon = -1;
    /**
     * 模式
     */
    private int mode = -1;
    /**
     * 最大进度
     */
    private int maxProgress = 100;
    /**
     * 进度
     */
    private int progress = -1;
    /**
     * 进度文本
     */
    private String progressText = null;
    /**
     * 等待信息
     */
    private String waitText = null;
    /**
     * 底部按钮组件可视性
     */
    private int bottomVisibility = View.VISIBLE;
    /**
     * 显示列表的点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * 用于支持ESC操作
     **/
    private boolean escEnabled;

    private boolean hasExtra = false;

    /**
     * 简单列表
     **/
    private String[] items;

    /**
     * 等待进度动画
     **/
    private LoadingDrawable loadingDrawable;

    /**
     * Map列表
     **/
    private List<Map<String, String>> menuItems = null;
    /**
     * Column keys for the menuItems rows: index 0 holds a map key and index 1 its value, and
     * SimpleAdapter binds them in this order to tv_key_name and tv_key_value.
     */
    public static final String[] MAP_KEYS = {"key_name", "key_value"};
    /**
     * onCreate and setMode set this to false for modes 1284 and 1285, even after an earlier
     * setBackDismissible(true).
     */
    private boolean backDismissible = true;
    /**
     * False hides the progress bar, the spinning icon and their labels; onCreate applies it after
     * the mode layout, and a later setMode shows them again as its mode needs.
     */
    private boolean progressVisible = true;

    /**
     * 0 means no custom size, so onCreate replays the message through the one-argument setMessage.
     */
    private float messageTextSize = 0;

    /**
     * escEnabled starts true, so the back key reports to the native side unless
     * setEscEnabled(false) is called.
     */
    public MessageBoxDialog(Context context) {

        super(context, R.style.baselibrary_search_dialog_style);
        escEnabled = true;
    }

    public void setEscEnabled(boolean enabled) {
        this.escEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselibrary_simple_msg_box_layout);
        // Touches outside the dialog do not close it; only the back key and the button listeners
        // can.
        setCanceledOnTouchOutside(false);
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        this.messageView = (TextView) this.findViewById(R.id.tv_main_content);
        this.cancelButton = (TextView) this.findViewById(R.id.bt_cancel);
        this.ensureButton = (TextView) this.findViewById(R.id.bt_ensure);
        this.titleLine = (ImageView) this.findViewById(R.id.img_line);
        listMenuLine=(ImageView)this.findViewById(R.id.iv_list_menu_line);
        this.progressValueView = (TextView) this.findViewById(R.id.tv_progress_value);
        this.waitProgressValueView = (TextView) this.findViewById(R.id.tv_wait_progress_value);
        this.waitProgressBar = (ProgressBar) this.findViewById(R.id.pb_waiting_progress);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        this.bottomButtonsLayout = findViewById(R.id.llyt_bottom_bt);
        this.dialogLayout = findViewById(R.id.llyt_dialog);
        this.contentLayout = findViewById(R.id.rlyt_content);
        this.menuList = (ListView) this.findViewById(R.id.lv_menu_list);
        progressIcon = (ImageView) this.findViewById(R.id.iv_progress);
        // The drawable gets a single color, full alpha (255) and size setting 0, and becomes the
        // image of progressIcon, which restartProgressAnimation later drives.
        loadingDrawable = new LoadingDrawable(getContext(), progressIcon);
        int[] brightColor = {getContext().getResources().getColor(R.color.datastream_status_bar_color)};
        loadingDrawable.setColors(brightColor);
        loadingDrawable.setAlpha(255);
        loadingDrawable.updateSizes(0);
        progressIcon.setImageDrawable(loadingDrawable);

        // A null or empty title hides both the title text and its divider line.
        if (titleText != null && !"".equals(titleText)) {
            setTitle(titleText);
        } else {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.iv_title_line).setVisibility(View.GONE);
        }

        // A nonzero stored size means the two-argument setMessage was used before creation, so
        // that size is applied again.
        if (messageText != null && !"".equals(messageText)) {
            if (messageTextSize == 0) {
                setMessage(messageText);
            } else {
                setMessage(messageText, messageTextSize);
            }
        } else if (messageText == null || "".equals(messageText)) {
            messageView.setVisibility(View.GONE);
            findViewById(R.id.scrollView).setVisibility(View.GONE);
        }

        // Button texts replace the layout's defaults only when a text was set.
        if (cancelText != null) {
            this.cancelButton.setText(cancelText);
        }

        if (ensureText != null) {
            this.ensureButton.setText(ensureText);
        }

        // -1 marks a visibility that was never set, so the layout's own visibility is kept.
        if (cancelVisibility != -1) {
            this.setCancelVisibility(cancelVisibility);
        }
        if (ensureVisibility != -1) {
            this.setEnsureVisibility(ensureVisibility);
        }
        if (ensureClickListener != null) {
            this.setEnsureClickListener(ensureClickListener);
        }
        if (cancelClickListener != null) {
            this.setCancelClickListener(cancelClickListener);
        }
        if (topIcon != -1) {
            this.setTopIcon(topIcon);
        }
        if (bottomIcon != -1) {
            this.setBottomIcon(bottomIcon);
        }
        // setMode returns at once here because the stored mode already equals its argument, so the
        // back rule for 1284 and 1285 is set directly and the layout comes from applyMode below.
        if (mode != -1) {
            this.setMode(mode);
            if (mode == 1284 || mode == 1285) {
                backDismissible = false;
            }
        }

        // -1 marks a progress that was never set.
        if (progress != -1) {
            this.setProgress(progress);
        }
        // A stored progress text is shown only together with a stored progress; text set without a
        // progress is ignored here.
        if (progressText != null && progress != -1) {
            this.setProgressWithText(progress, progressText);
        }
        // An empty wait text hides its label, though applyMode below makes the label visible again
        // in mode 1285.
        if (!StringUtils.isEmpty(waitText)) {
            this.setWaitText(waitText);
        } else {
            waitProgressValueView.setVisibility(View.GONE);
        }

        // Runs before the list setup, so the list modes can still hide the button row and the
        // content area afterwards.
        applyMode(mode);
        // 简单列表模式
        if (mode == 1286) {
            // Shows nothing when setItems was never called, because showSimpleList needs items.
            showSimpleList();
        }

        // Map列表模式
        if (mode == 1287) {
            // With no rows, showMapList hides the list and gives the content area a fixed 120dp
            // height.
            showMapList();
        }
        if (!progressVisible) {
            setProgressVisible(false);
        }
        // The bar's range is 0 to maxProgress (100), so setProgress(50) fills half of it.
        this.progressBar.setMax(maxProgress);
        // Called last, so a stored bottomVisibility other than VISIBLE decides the button row
        // over what applyMode and the list setup chose.
        if (bottomVisibility != View.VISIBLE) {
            this.setBottomVisibility(bottomVisibility);
        }
    }

    @Override
    public void onBackPressed() {
        // The native side is notified even when the dialog then stays open.
        if (escEnabled) {
            MessageBoxJniInterface.OnEscClick();
        }
        // Modes 1284 and 1285 turn this off, so back does not close those dialogs.
        if (backDismissible) {
            this.dismiss();
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate only the text is stored; a null or empty title hides the title view and
        // its divider.
        this.titleText = title;
        if (titleView != null) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if (this.titleText == null || "".equals(this.titleText)) {
                findViewById(R.id.iv_title_line).setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 仅当模式有改变时进行相应的模式改变
     *
     * @param mode 模式
     */
    public void setMode(int mode) {
        // An unchanged mode does nothing, so calling this again with the current mode does not
        // reapply the layout.
        if (this.mode != mode) {
            this.mode = mode;
            // Before onCreate only the mode is stored; onCreate applies it later.
            if (progressValueView == null || progressBar == null || waitProgressBar == null || bottomButtonsLayout == null) {
                return;
            }
            applyMode(mode);
            // Only modes 1284 and 1285 change backDismissible here; other modes leave its current
            // value.
            switch (mode) {
                case 1284:
                    backDismissible = false;
                    break;
                case 1285:
                    backDismissible = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the visibility of the progress views, the button row and the content area for a mode;
     * the default branch leaves the list alone, and the list modes adjust it afterwards in
     * onCreate.
     */
    private void applyMode(int mode) {
        if (mode == 1284) {
            menuList.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            progressValueView.setVisibility(View.VISIBLE);
            waitProgressValueView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            waitProgressBar.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            dialogLayout.setBackgroundResource(R.drawable.msg_box_back);
            progressIcon.setVisibility(View.GONE);
        } else if (mode == 1285) {
            contentLayout.setVisibility(View.VISIBLE);
            waitProgressBar.setVisibility(View.GONE);
            progressValueView.setVisibility(View.GONE);
            waitProgressValueView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            progressIcon.setVisibility(View.VISIBLE);
            // With no title, message or wait text, the frame becomes transparent so only the
            // spinning icon shows.
            if (((messageText == null || "".equals(messageText))) && ((titleText == null || "".equals(titleText))) && StringUtils.isEmpty(waitText)) {
                dialogLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
            }
        } else {
            waitProgressValueView.setVisibility(View.GONE);
            progressValueView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            waitProgressBar.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            dialogLayout.setBackgroundResource(R.drawable.msg_box_back);
            progressIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Before onCreate only the text is stored; a null message leaves the view unchanged.
     */
    public void setMessage(CharSequence message) {
        this.messageText = message;
        if (messageView != null && messageText != null) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
            // Three or more lines are left-aligned and fewer are centered: "a\nb\nc" splits into 3
            // parts and goes left, while "a\nb\n" splits into 2, because split drops trailing
            // empty strings, and stays centered.
            String[] msgArr = messageText.toString().split("\\n");
            if (msgArr != null && msgArr.length >= 3) {
                messageView.setGravity(Gravity.LEFT);
            } else {
                messageView.setGravity(Gravity.CENTER);
            }
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            if (messageText == null || "".equals(messageText)) {
                messageView.setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 可自定义消息的大小
     *
     * @param message  消息
     * @param textSize 文字大小
     */
    public void setMessage(CharSequence message, float textSize) {
        // Unlike the one-argument version this keeps the current gravity; the size is stored so
        // onCreate can apply it again, and TextView.setTextSize(float) reads it as sp.
        this.messageText = message;
        this.messageTextSize = textSize;
        if (messageView != null && messageText != null) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
            messageView.setTextSize(textSize);
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            if (messageText == null || "".equals(messageText)) {
                messageView.setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        }
    }

    public void setTopIcon(int icon) {
    }

    public void setBottomIcon(int icon) {
    }

    /**
     * Before onCreate only the text is stored, and onCreate applies it.
     */
    public void setEnsureText(CharSequence text) {
        this.ensureText = text;
        if (ensureButton != null) {
            this.ensureButton.setText(ensureText);
        }
    }

    /**
     * showSimpleList does nothing until the views exist, so before onCreate this only stores the
     * items, and onCreate shows them only when the mode is 1286.
     */
    public void setItems(String[] items, AdapterView.OnItemClickListener l) {
        this.items = items;
        this.itemClickListener = l;
        showSimpleList();
    }

    /**
     * Each entry becomes one row map under MAP_KEYS, in the order the given map iterates; a null
     * map keeps the previous rows.
     */
    public void setMenuItems(Map<String, String> map) {
        if (map != null) {
            menuItems = new ArrayList<>();
            for (String key : map.keySet()) {
                Map<String, String> tempMap = new HashMap<>();
                tempMap.put(MAP_KEYS[0], key);
                tempMap.put(MAP_KEYS[1], map.get(key));
                menuItems.add(tempMap);
            }
            showMapList();
        }
    }

    /**
     * Hides the button row; with no message it also hides the content area and the divider, and
     * otherwise fixes the content height at 80dp above the list.
     */
    private void showSimpleList() {
        if (menuList != null && items != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.baselibrary_simple_adpter_list_item, R.id.tv_item_text, items);
            menuList.setAdapter(adapter);
            adapter.notifyDataSetInvalidated();
            menuList.setOnItemClickListener(itemClickListener);
            menuList.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setVisibility(View.GONE);
            if (messageText == null || "".equals(messageText)) {
                contentLayout.setVisibility(View.GONE);
                listMenuLine.setVisibility(View.GONE);
            } else {
                listMenuLine.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getContext().getResources().getDisplayMetrics());
            }
            // Up to five items wrap their content; six or more get a fixed 195dp and the list
            // scrolls.
            if (items.length <= 5) {
                ((LinearLayout.LayoutParams) menuList.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                ((LinearLayout.LayoutParams) menuList.getLayoutParams()).height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getContext().getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * Shows only the rows with no click handling, hiding the content area, its divider and the
     * button row.
     */
    private void showMapList() {
        if (menuList != null && menuItems != null && menuItems.size() > 0) {
            contentLayout.setVisibility(View.GONE);
            listMenuLine.setVisibility(View.GONE);
            int[] to = {R.id.tv_key_name, R.id.tv_key_value};
            SimpleAdapter adapter = new SimpleAdapter(getContext(), menuItems, R.layout.baselibrary_simple_adapter_item, MAP_KEYS, to);
            menuList.setAdapter(adapter);
            menuList.setOnItemClickListener(null);//不需要点击事件。
            menuList.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setVisibility(View.GONE);
            // Rows are 39dp each, so 3 rows give 117dp; more than five are capped at 195dp, the
            // height of five rows, and the list scrolls.
            if (menuItems.size() <= 5) {
                ((LinearLayout.LayoutParams) menuList.getLayoutParams()).height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39 * (menuItems.size()), getContext().getResources().getDisplayMetrics());
            } else {
                ((LinearLayout.LayoutParams) menuList.getLayoutParams()).height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getContext().getResources().getDisplayMetrics());
            }
        } else {
            // No rows: the list and its divider are hidden and the content area gets 120dp.
            if (menuList != null) {
                menuList.setVisibility(View.GONE);
                listMenuLine.setVisibility(View.GONE);
            }
            if (contentLayout != null) {
                ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getContext().getResources().getDisplayMetrics());
            }
        }
    }

    /**
     * The value is read against maxProgress; the text label is not changed, so use
     * setProgressWithText to update both.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null && progressValueView != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Before onCreate only the value is stored. true gives the progress views back to the current
     * mode's layout.
     */
    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
        if (progressBar == null || progressValueView == null || waitProgressBar == null || waitProgressValueView == null || progressIcon == null) {
            return;
        }
        if (visible) {
            applyMode(mode);
        } else {
            progressBar.setVisibility(View.GONE);
            progressValueView.setVisibility(View.GONE);
            waitProgressBar.setVisibility(View.GONE);
            waitProgressValueView.setVisibility(View.GONE);
            progressIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The label shows the caller's text as given; it is not computed from the progress value.
     */
    public void setProgressWithText(int progress, String text) {
        this.progress = progress;
        this.progressText = text;
        if (progressBar != null && progressValueView != null) {
            progressBar.setProgress(progress);
            progressValueView.setText(text);
        }
    }

    /**
     * Before onCreate only the text is stored, and onCreate applies it.
     */
    public void setCancelText(CharSequence text) {
        this.cancelText = text;
        if (cancelButton != null) {
            this.cancelButton.setText(cancelText);
        }
    }

    /**
     * After creation, a later setMode or list setup can change the button row's visibility again.
     */
    public void setBottomVisibility(int visibility) {
        this.bottomVisibility = visibility;
        if (bottomButtonsLayout != null) {
            bottomButtonsLayout.setVisibility(visibility);
        }
    }

    /**
     * When both buttons are visible the divider shows and each button gets its paired background;
     * otherwise both get the single-button background. ensureVisibility starts at -1, so setting
     * only this one to VISIBLE still gives the single style.
     */
    public void setCancelVisibility(int visibility) {
        this.cancelVisibility = visibility;
        if (cancelButton != null) {
            this.cancelButton.setVisibility(cancelVisibility);
            if (cancelVisibility == View.VISIBLE && ensureVisibility == View.VISIBLE) {
                this.titleLine.setVisibility(View.VISIBLE);

                cancelButton.setBackgroundResource(R.drawable.msg_box_cancel_bt_selector);
                if (ensureButton != null)
                    ensureButton.setBackgroundResource(R.drawable.msg_box_ok_bt_selector);

            } else {
                titleLine.setVisibility(View.GONE);

                cancelButton.setBackgroundResource(R.drawable.msg_box_bt_back_selector);
                if (ensureButton != null)
                    ensureButton.setBackgroundResource(R.drawable.msg_box_bt_back_selector);
            }
        }
    }

    /**
     * Mirrors setCancelVisibility, so whichever of the two runs last decides the styling; onCreate
     * calls this one second.
     */
    public void setEnsureVisibility(int visibility) {
        this.ensureVisibility = visibility;
        if (ensureButton != null) {
            ensureButton.setVisibility(ensureVisibility);
            if (cancelVisibility == View.VISIBLE && ensureVisibility == View.VISIBLE) {
                titleLine.setVisibility(View.VISIBLE);

                ensureButton.setBackgroundResource(R.drawable.msg_box_ok_bt_selector);
                if (cancelButton != null)
                    cancelButton.setBackgroundResource(R.drawable.msg_box_cancel_bt_selector);

            } else {
                titleLine.setVisibility(View.GONE);

                ensureButton.setBackgroundResource(R.drawable.msg_box_bt_back_selector);
                if (cancelButton != null)
                    cancelButton.setBackgroundResource(R.drawable.msg_box_bt_back_selector);
            }
        }
    }

    /**
     * 设置确定按钮事件
     *
     * @param l
     */
    public void setEnsureClickListener(View.OnClickListener l) {
        // Replaces any earlier listener; the code here does not dismiss the dialog on click, so
        // the listener must do that if needed.
        this.ensureClickListener = l;
        if (ensureButton != null) {
            ensureButton.setOnClickListener(ensureClickListener);
        }
    }

    /**
     * 取消按钮的点击事件
     *
     * @param l
     */
    public void setCancelClickListener(android.view.View.OnClickListener l) {
        // Stored so onCreate can attach it when the listener was set before creation.
        this.cancelClickListener = l;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(l);
        }
    }

    /**
     * Helper to show the dialog in Activity Context
     *
     * @param activity
     */
    public void showInActivity(Activity activity) {
        // show runs first so onCreate has run and the window exists before its size is set.
        super.show();
        int deviceScreenWidth = DeviceUtils.getScreenWidth(activity);
        applyWindowLayout(deviceScreenWidth);
    }


    /**
     * Before onCreate, modes 1284 and 1285 set this back to false.
     */
    public void setBackDismissible(boolean backDismissible) {
        this.backDismissible = backDismissible;
    }

    /**
     * An empty text keeps the previous label text; a non-empty one restores the framed background,
     * undoing the transparent frame that mode 1285 sets.
     */
    public void setWaitText(String text) {
        this.waitText = text;
        if (waitProgressValueView != null && !StringUtils.isEmpty(text)) {
            waitProgressValueView.setText(text);
            dialogLayout.setBackgroundResource(R.drawable.msg_box_back);
        }
    }

    /**
     * 布局大小的设置
     *
     * @param deviceScreenWidth 设备屏幕宽度
     */
    public void applyWindowLayout(int deviceScreenWidth) {
        // Integer arithmetic: for a 1080px screen the width is 1080 - 360 = 720, and in mode 1285
        // it is 540 - 45 = 495.
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = deviceScreenWidth - deviceScreenWidth / 3;
        if (mode == 1285) {
            params.width = deviceScreenWidth / 2 - deviceScreenWidth / 24;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    public void restartProgressAnimation() {
        // Stopping before starting restarts the animation from its beginning; loadingDrawable is
        // created in onCreate, so this needs the dialog to have been shown.
        loadingDrawable.stop();
        loadingDrawable.start();
    }
}
