/*
 * Drives the trouble-code scan screen as a passive view for a PagerContract presenter. initViews
 * binds and styles the widgets, creates the presenter if none exists yet and calls execute(). From
 * then on the presenter pushes text, visibility, adapters and animation state back through the
 * View2 setters, while lifecycle callbacks, messages and clicks are forwarded to it. A scan tap
 * does not reload directly: it sets scanRequested and slides the layout back, and the slide
 * listener calls reloadAfterClear once the layout reaches its start position. Most setters
 * null-check their view, so calls that arrive before initViews are dropped.
 */
package com.ixteto.mobvdt.diagnose;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.DtcActivityPresenter;
import com.ixteto.mobvdt.diagnose.presenter.PagerContract;
import com.ixteto.mobvdt.view.DtcTopViewLayout;
import com.ixteto.mobvdt.view.ScanIconView;
import com.ixteto.mobvdt.view.SlideUpDownLayout;
import com.ixteto.mobvdt.view.TouchChangeTxtClrBtView;
import com.ixteto.mobvdt.view.ViewPagerIndicator;
import com.ixteto.mobvdt.view.WaveView;

import java.util.List;
import java.util.Map;

public class DTCActivity extends AbBaseActivity implements View.OnClickListener, PagerContract.View2 {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = DTCActivity.class.getSimpleName();

    private TextView tvVinTip;
    private TextView tvTroubleCodeTip;
    private ViewPagerIndicator tabIndicator;
    private ViewPager pager;
    private TextView scanItemTip;
    private ListView listView;
    private TextView tvScan;
    private TouchChangeTxtClrBtView tvSelectAll;
    private ImageView ivScan;
    private TextView tvCleanType;
    private ImageView ivCleanType;

    private DtcTopViewLayout dtcTopView;
    private FrameLayout progressLayout;
    private ScanIconView scanIconView;
    private ImageView ivRotateView;
    private WaveView waveView;
    private RelativeLayout waveLayout;
    /**
     * Loaded in initViews; startScanAnimation and stopScanAnimation use it without a null check,
     * so they must only run after initViews.
     */
    private Animation scanAnimation = null;
    private SlideUpDownLayout slideUpDownLayout;
    private PagerContract.Presenter presenter;
    /**
     * True from a scan tap until the slide listener sees the layout back at its start position;
     * while it is set, further scan taps are ignored.
     */
    private boolean scanRequested = false;

    /**
     * Wave radii in pixels, first read from dimension resources and later replaced in
     * startScanAnimation by half the measured view heights once layout has happened.
     */
    private float minRadius;
    private float maxRadius;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dtc;
    }

    @Override
    protected void initViews() {
        setRightContainerVisibility(View.INVISIBLE);
        setRightContainer2Visibility(View.INVISIBLE);
        setLeftIcon(R.mipmap.tool_return);
        titleView.setText(R.string.dtc_title_name);

        slideUpDownLayout = findViewById(R.id.sudlyt_dtc);
        dtcTopView = findViewById(R.id.dtplyt_dtc);
        tabIndicator = findViewById(R.id.vpi_tab_indicator);
        pager = findViewById(R.id.vp_dtc_pager);
        listView = findViewById(R.id.clv_main_content);
        progressLayout = findViewById(R.id.flyt_progress);
        scanItemTip = findViewById(R.id.tv_scan_item_tip);
        tvVinTip = findViewById(R.id.tv_vin_tip);
        tvTroubleCodeTip = findViewById(R.id.tv_trouble_code_tip);
        tvScan = findViewById(R.id.tv_scan);
        tvCleanType = findViewById(R.id.tv_clean_type);
        tvSelectAll = findViewById(R.id.tv_select_all);
        ivScan = findViewById(R.id.iv_scan);
        scanIconView = findViewById(R.id.iv_clean_all);
        ivCleanType = findViewById(R.id.iv_clean_type);
        ivRotateView = findViewById(R.id.iv_rotate_view);
        waveView = findViewById(R.id.wv_wave_view);
        waveLayout = findViewById(R.id.rlyt_wvlayout);
        scanAnimation = AnimationUtils.loadAnimation(DTCActivity.this, R.anim.dtc_scan_progress_animation);

        tvSelectAll.setNormalDrawableResId(R.drawable.first_page_bt_normal);
        tvSelectAll.setPressedDrawableResId(R.drawable.first_page_bt_pressed);
        tvSelectAll.setNormalTextColor(R.color.text_blue_color);
        tvSelectAll.setPressedTextColor(R.color.white_color);

        // A stored height of 0 leaves the top view at its layout-defined height; otherwise it
        // takes 45% of the stored value, e.g. 1600 gives (int) 720.0 = 720 px.
        int viewHeight = SettingsStore.getInstance().getInt("VIEW_HEIGHT");
        if(viewHeight != 0){
            dtcTopView.getLayoutParams().height = (int) (viewHeight * 0.45f);
        }
        tvSelectAll.setAllCaps(false);
        ivScan.setOnClickListener(this);
        scanIconView.setOnClickListener(this);
        ivCleanType.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);

        // The wave stays GONE until startScanAnimation shows it; its rings are drawn as strokes in
        // white with alpha 0x88 (about 53% opaque) and grow linearly between the two radii.
        waveView.setVisibility(View.GONE);
        waveView.setDuration(2000);
        waveView.setStyle(Paint.Style.STROKE);
        waveView.setSpeed(400);
        waveView.setColor(Color.parseColor("#88FFFFFF"));
        minRadius = getResources().getDimension(R.dimen.acti_dtc_wave_min_radius);
        maxRadius = getResources().getDimension(R.dimen.acti_dtc_wave_max_radius);
        waveView.setInitialRadius(minRadius);
        waveView.setMaxRadius(maxRadius);
        waveView.setInterpolator(new LinearInterpolator());

        tabIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Tab selection is the only pager event used; it tells the presenter which page is
                // now current.
                presenter.setCurrentPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A presenter can already exist if handleMessage2 or setPresenter ran first; execute() is
        // called only after every view above is bound, so the presenter can safely fill them.
        if (presenter == null) {
            presenter = new DtcActivityPresenter(this, this);
        }
        presenter.execute();
        // The move listener keeps the scan icon and the two labels in step with the slide, and
        // completes a pending scan request.
        slideUpDownLayout.setMoveLisener(new SlideUpDownLayout.MoveListener() {
            @Override
            public void onMove(int rawY, int startY, int currY) {
                scanIconView.setOnMoveWithHeight(rawY, startY, currY);
                // fade the labels while sliding; reload once the layout is back after a scan request
                float faraction = (float) (currY - rawY)/ (float) (startY - rawY);
                tvCleanType.setAlpha(faraction);
                tvScan.setAlpha(faraction);
                // The reload fires only when currY lands exactly on startY; clearing the flag
                // right after keeps later move events at that position from reloading again.
                if(scanRequested && currY == startY){
                    presenter.reloadAfterClear();
                    scanRequested = false;
                }
            }
        });
        Logger.log(TAG,"---DTCActivity---initViewAndEvents---");
    }

    @Override
    public void setPresenter(PagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Used by getPageTag and onDataUpdated, which both expect initViews to have created the
     * presenter.
     */
    public PagerContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the toolbar back icon, so the presenter can
        // consume it.
        onLeftClick();
    }

    @Override
    protected void onResume() {
        // The presenter is resumed before super.onResume and paused before super.onPause; both
        // calls assume initViews has already created it.
        presenter.resume();
        Logger.log(TAG,"---DTCActivity---onResume---");
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        Logger.log(TAG,"---DTCActivity---onPause---");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then the presenter receives onEscPressed.
        super.onDestroy();
        presenter.onEscPressed();
        Logger.log(TAG,"---DTCActivity---onDestroy---");
    }

    @Override
    protected boolean handleMessage2(Message message) {
        // Messages can arrive before initViews, so the presenter is created here too; the result
        // is whatever the presenter's handleMessage returns.
        if(presenter == null) {
            presenter = new DtcActivityPresenter(this, this);
        }
        return presenter.handleMessage(message);
    }

    @Override
    protected String getPageTag() {
        // The page tag is the presenter's name.
        return getPresenter().getPresenterName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> parameterTransToTypeMap) {
        // The base class supplies the parameter-to-type map, which the presenter registers as
        // message types.
        getPresenter().registerMessageTypes(parameterTransToTypeMap);
    }

    @Override
    protected void onLeftClick() {
        // The activity finishes only when the presenter's onBackPressed returns false, letting the
        // presenter consume the back action.
        if (!presenter.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. A scan tap while a request is pending matches no branch
        // and is ignored.
        if(v == ivScan && scanRequested == false) {
            scanRequested = true;
            // Only the slide starts here; the reload happens later in the move listener when the
            // layout is back at its start position.
            slideUpDownLayout.slideBack();
        } else if(v == scanIconView) {
            presenter.onActionClick();
        } else if(v == ivCleanType) {
            presenter.onClearClick();
        } else if(v == tvSelectAll) {
            presenter.toggleSelectAll();
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setVinText(String vinText) {
        if (tvVinTip != null) {
            tvVinTip.setText(vinText);
        }
    }

    @Override
    public void setVinVisibility(int visibility) {
        if (tvVinTip != null) {
            tvVinTip.setVisibility(visibility);
        }
    }

    @Override
    public void setTroubleCodeText(String troubleCodeText) {
        if (tvTroubleCodeTip != null) {
            tvTroubleCodeTip.setText(troubleCodeText);
        }
    }

    @Override
    public void setTroubleCodeVisibility(int visibility) {
        if (tvTroubleCodeTip != null) {
            tvTroubleCodeTip.setVisibility(visibility);
        }
    }

    @Override
    public void setScanItemTip(String tip) {
        if (scanItemTip != null) {
            scanItemTip.setText(tip);
        }
    }

    @Override
    public void setScanItemTipVisibility(int visibility) {
        if (scanItemTip != null) {
            scanItemTip.setVisibility(visibility);
        }
    }

    @Override
    public void setTabTitles(List<Spanned> titles) {
        if (tabIndicator != null) {
            tabIndicator.setTabItemTitlesSpanned(titles);
        }
    }

    @Override
    public void setTabVisibility(int visibility) {
        if (tabIndicator != null) {
            tabIndicator.setVisibility(visibility);
        }
    }

    @Override
    public void setVisibleTabCount(int count) {
        if (tabIndicator != null) {
            tabIndicator.setVisibleTabCount(count);
        }
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void setListVisibility(int visibility) {
        if (listView != null) {
            listView.setVisibility(visibility);
        }
    }

    @Override
    public void scrollToPosition(int scrollPosition) {
        if (listView != null) {
            listView.smoothScrollToPosition(scrollPosition);
        }
    }

    @Override
    public void setPagerAdapter(PagerAdapter adapter, int currentPage) {
        if (pager != null) {
            // The adapter is attached before the indicator is bound with the start page, and the
            // pager then moves to currentPage.
            pager.setAdapter(adapter);
            if (tabIndicator != null) {
                tabIndicator.setViewPager(pager, currentPage);
            }
            pager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void setPagerVisibility(int visibility) {
        if (pager != null) {
            pager.setVisibility(visibility);
        }
    }

    @Override
    public void setProgressVisibility(int visibility) {
        if (progressLayout != null) {
            progressLayout.setVisibility(visibility);
        }
    }

    @Override
    public void setSelectAllVisibility(int visibility) {
        if (tvSelectAll != null) {
            tvSelectAll.setVisibility(visibility);
        }
    }

    @Override
    public void setSelectAllText(@StringRes int textResId) {
        if (tvSelectAll != null) {
            tvSelectAll.setText(textResId);
        }
    }

    @Override
    public void setScanFinished(boolean isScanning) {
        if (scanIconView != null) {
            scanIconView.setScanFinished(isScanning);
        }
    }

    @Override
    public void setScanCompleted(boolean isScanning) {
        if (scanIconView != null) {
            scanIconView.setScanFinished(isScanning);
        }
    }

    @Override
    public void setCleanTypeVisibility(int visibility) {
        // The icon and its label share one visibility; only ivCleanType is checked, so both must
        // be bound together in initViews.
        if (ivCleanType != null) {
            ivCleanType.setVisibility(visibility);
            tvCleanType.setVisibility(visibility);
        }
    }

    @Override
    public void setScanButtonVisibility(int visibility) {
        // Scan icon and scan label are shown or hidden together, keyed on ivScan.
        if (ivScan != null) {
            ivScan.setVisibility(visibility);
            tvScan.setVisibility(visibility);
        }
    }

    @Override
    public void setCleanAllBackground(int bgResId) {
        if(scanIconView != null) {
            scanIconView.setBackgroundResource(bgResId);
        }
    }

    @Override
    public void startScanAnimation() {
        // The scan icon is marked busy, the rotating image is shown with the loaded animation, and
        // the wave starts below it.
        scanIconView.setIsScanning(true);
        ivRotateView.setVisibility(View.VISIBLE);
        ivRotateView.setAnimation(scanAnimation);
        scanAnimation.start();
        // Heights are 0 before layout, in which case the resource radii stay. Otherwise the wave
        // grows from the rotating icon's edge to waveLayout's edge, e.g. heights 121 and 600 give
        // integer halves 60 and 300.
        int minH = ivRotateView.getHeight();
        int maxH = waveLayout.getHeight();
        Logger.log(TAG, "----minH="+minH+"---maxH="+maxH);
        if(maxH != 0 && minH != 0) {
            maxRadius = waveLayout.getHeight() / 2;
            minRadius = ivRotateView.getHeight() / 2;
            waveView.setInitialRadius(minRadius);
            waveView.setMaxRadius(maxRadius);
        }
        waveView.start();
        waveView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopScanAnimation() {
        // Reverses startScanAnimation: the rotation is cancelled and detached so the icon can be
        // hidden, and the wave is stopped and set GONE until the next scan.
        scanIconView.setIsScanning(false);
        scanAnimation.cancel();
        ivRotateView.setAnimation(null);
        ivRotateView.setVisibility(View.INVISIBLE);
        waveView.stop();
        waveView.setVisibility(View.GONE);
    }

    @Override
    public void setSlideUpEnabled(boolean isEnabled) {
        if(slideUpDownLayout != null) {
            slideUpDownLayout.setSlidUpEnable(isEnabled);
        }
    }

    @Override
    public void setGiveUpTouchListener(SlideUpDownLayout.GiveUpTouchListener listener) {
        if(slideUpDownLayout != null) {
            slideUpDownLayout.setGiveUpTouchListen(listener);
        }
    }

    @Override
    public View getContentView() {
        // Returns the base class's root layout as this view's content.
        return rootLayout;
    }
}
