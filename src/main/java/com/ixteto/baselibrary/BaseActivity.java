/*
 * Gives screens a shared shell with a themed toolbar and status bar. onCreate tints the status bar
 * with the subclass's theme color and installs the base layout. It inflates the subclass layout
 * into the root container, binds the toolbar views, sends clicks from the three toolbar containers
 * to overridable hooks, and only then calls initViews. The toolbar helpers work only after
 * onCreate has bound the views. onResume and onStop report each screen to the analytics agent and
 * tell the native data-stream layer whether the app is in the foreground.
 */
package com.ixteto.baselibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.diagnose.jniinterface.DataStreamJniInterface;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.systembar.StatusBarTintHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returning 0 skips inflation, leaving the screen with only the base layout and its toolbar.
     */
    protected abstract int getLayoutId();
    protected abstract void initViews();
    /**
     * Used as a color value, not a resource id, for the status bar tint, the status bar color and
     * the toolbar background. It is read several times, so it should return the same color each
     * time.
     */
    protected abstract int getThemeColor();

    protected LinearLayout rootLayout;
    protected RelativeLayout toolbarLayout;

    protected TextView leftText;
    protected TextView rightText;
    protected TextView rightText2;
    protected TextView titleView;

    protected ImageView rightIcon;
    protected ImageView rightIcon2;
    protected ImageView leftIcon;

    protected FrameLayout rightContainer;
    protected FrameLayout rightContainer2;
    protected FrameLayout leftContainer;
    /**
     * Set only at the end of onCreate and cleared in onDestroy, so it is null before creation
     * finishes and after destruction.
     */
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("BaseActivity","---BaseActivity---onCreate---");

        // Runs before initToolbar, so toolbarLayout is still null here and the toolbar branch
        // inside setupStatusBar is skipped; initToolbar applies that color instead.
        setupStatusBar();

        setContentView(R.layout.base_activity_layout);
        rootLayout = (LinearLayout) findViewById(R.id.llyt_root);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // Inflating with a null parent drops the layout params from the layout's root element,
            // so explicit MATCH_PARENT params are supplied when adding it.
            View inflate = LayoutInflater.from(this).inflate(layoutId, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(inflate, layoutParams);
        }

        // From API 19 the status bar is translucent or drawn by the window. Marking the first
        // child of the content frame (the base layout) to fit system windows pads it clear of the
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup contentView = (ViewGroup) this.getWindow().findViewById(android.R.id.content);
            View mContentView = contentView.getChildAt(0);
            if (mContentView != null) {
                mContentView.setFitsSystemWindows(true);
            }
        }

        // Must come before initViews so subclasses can use the toolbar fields and setters inside
        // initViews.
        initToolbar();
        initViews();
        activity = this;
    }

    private void initToolbar() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.rlyt_toolbar);
        leftText = (TextView) findViewById(R.id.tv_left);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText2 = (TextView) findViewById(R.id.tv_right2);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_toolbar_left);
        rightIcon = (ImageView) findViewById(R.id.iv_toolbar_right);
        rightIcon2 = (ImageView) findViewById(R.id.iv_toolbar_right2);
        leftContainer = (FrameLayout) findViewById(R.id.flyt_toolbar_left);
        rightContainer = (FrameLayout) findViewById(R.id.flyt_toolbar_right);
        rightContainer2 = (FrameLayout) findViewById(R.id.flyt_toolbar_right2);

        toolbarLayout.setBackgroundColor(getThemeColor());

        // A single listener shared by the three containers, dispatching on view id; clicks on the
        // inner text or icon views are not routed here.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.flyt_toolbar_left) {
                    onLeftClick();
                } else if (v.getId() == R.id.flyt_toolbar_right) {
                    onRightClick();
                } else if (v.getId() == R.id.flyt_toolbar_right2) {
                    onRightClick2();
                }
            }
        };

        leftContainer.setOnClickListener(clickListener);
        rightContainer.setOnClickListener(clickListener);
        rightContainer2.setOnClickListener(clickListener);
    }

    /**
     * Top and bottom padding are always reset to 0.
     */
    protected void setTitlePadding(int left , int right){
        titleView.setPadding(left , 0 , right , 0);
    }

    protected void setTitleText(CharSequence charSequence){
        titleView.setText(charSequence);
    }


    /**
     * On API 19 and 20 only the first block applies: a translucent status bar with a tint view
     * behind it. On API 21 and later both blocks run, so the translucent flag just added is
     * cleared again and the window paints the status bar color itself. Subclasses may call this
     * again later, and it then also recolors the already bound toolbar.
     */
    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            StatusBarTintHelper mTintManager = new StatusBarTintHelper(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(getThemeColor());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getThemeColor());
        }

        if (toolbarLayout != null) {
            toolbarLayout.setBackgroundColor(getThemeColor());
        }
    }

    protected void setToolbarVisibility(int visibility) {
        toolbarLayout.setVisibility(visibility);
    }

    protected void onLeftClick() {};

    protected void onRightClick() {};

    protected void onRightClick2() {};

    /**
     * Switches the left slot to text mode, where id is a string resource. The icon is hidden, and
     * the container wraps the text width while filling the toolbar height.
     */
    protected final void setLeftText(int id) {
        leftText.setText(id);
        leftIcon.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        leftContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        leftContainer.setLayoutParams(layoutParams);
    }

    protected final void setRightText(int id) {
        rightText.setText(id);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        rightContainer.setLayoutParams(layoutParams);
    }

    /**
     * Switches the left slot to icon mode, where id is a drawable set as the background. The
     * container becomes a square whose side is the dimension resource in pixels, truncated from
     * float by the cast.
     */
    protected final void setLeftIcon(int id) {
        leftIcon.setBackgroundResource(id);
        leftIcon.setVisibility(View.VISIBLE);
        leftContainer.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.baselibrary_tool_bt_width_height);
        layoutParams.height = layoutParams.width;
        leftContainer.setLayoutParams(layoutParams);

    }

    /**
     * Icon-mode counterpart of setRightText, with the same square sizing as setLeftIcon.
     */
    protected final void setRightIcon(int id) {
        rightIcon.setBackgroundResource(id);
        rightIcon.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.baselibrary_tool_bt_width_height);
        layoutParams.height = layoutParams.width;
        rightContainer.setLayoutParams(layoutParams);

    }

    protected final void setLeftContainerVisibility(int visibility) {
        leftContainer.setVisibility(visibility);
    }

    protected final void setRightContainerVisibility(int visibility) {
        if (leftContainer != null) {
            rightContainer.setVisibility(visibility);
        }
    }

    /**
     * Before initToolbar has run the field is null and the call is ignored.
     */
    protected final void setRightContainer2Visibility(int visibility){
        if(rightContainer2 != null){
            rightContainer2.setVisibility(visibility);
        }
    }

    @Override
    protected void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    /**
     * Always uses the long duration; centering sets gravity with zero offsets.
     */
    public static void showToast (Context context, String msg, boolean isShowCenter) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        if (isShowCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showToast (Context context, String msg) {
        showToast(context, msg, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The analytics pause is paired with the resume in onResume. The foreground flag is
        // cleared only when no process named after the package reports foreground importance.
        // Switching to another screen of the same app keeps it true, while leaving the app sends
        // false to the native layer.
        MobclickAgent.onPause(this);
        if (!isAppInForeground()) {
            isAppForeground = false;
            DataStreamJniInterface.setIsAppForeground(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume sets the flag to true and tells the native layer the app is in the
        // foreground, whatever its previous state.
        if (!isAppForeground) {
            isAppForeground = true;
        }
        MobclickAgent.onResume(this);
        DataStreamJniInterface.setIsAppForeground(true);
    }

    protected boolean isAppForeground = true;

    /**
     * Matches only a process whose name equals the package name. It returns false when the process
     * list is null, when no entry matches, or when any exception occurs.
     */
    public boolean isAppInForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false ;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
