/*
 * Backs the data-stream screen as a passive view that a presenter drives through its setter
 * methods. The presenter is looked up lazily from the HomePageActivity's fragment controller 2 and
 * bound with setView. After that the fragment forwards start, resume, pause and destroy to it. The
 * presenter shows or hides the tips and the probe-wait animation, puts extra views into a
 * full-screen container, and supplies the RecyclerView adapter and scroll listeners. Each setter
 * first checks that its view exists, so a call made before onCreateView changes nothing.
 */
package com.ixteto.mobvdt.diagnose.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteto.baselibrary.BaseFragment;
import com.ixteto.baselibrary.Executable;
import com.ixteto.baselibrary.widget.view.LoadingDrawable;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.HomePageActivity;
import com.ixteto.mobvdt.diagnose.fragment.presenter.DataStreamContract;

/**
 * 数据流的view层
 */
public class DataStreamFragment extends BaseFragment implements DataStreamContract.DataStreamView {

    /**
     * Cached presenter, filled either by setPresenter or by the first successful lookup in
     * getPresenter.
     */
    private DataStreamContract.DataStreamPresenter presenter;

    private TextView tipText;
    private Button vciManagerButton;
    private ImageView waitingImage;
    private TextView probTip;
    private ListView datastreamList;
    private RecyclerView datastreamRecycler;
    private LinearLayout fullscreenLayout;
    private View probWaitLayout;
    private TextView dialogTip;
    /** 等待动画. */
    private LoadingDrawable progressDrawable;
    /**
     * Kept as a field so the presenter can read scroll positions through getLayoutManager.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the inflated view is not attached here; the fragment manager
        // adds the returned view to its container.
        View view = inflater.inflate(R.layout.fragment_datastream, null);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        vciManagerButton = (Button) view.findViewById(R.id.bt_vci_manger_tip);

        waitingImage = (ImageView) view.findViewById(R.id.prob_waiting);
        probTip = (TextView) view.findViewById(R.id.tv_prob_tip);
        dialogTip = (TextView) view.findViewById(R.id.tv_dialog_tip);
        fullscreenLayout = (LinearLayout) view.findViewById(R.id.llyt_fullscreen);
        probWaitLayout = view.findViewById(R.id.ielyt_prob_wait);
        datastreamList = (ListView) view.findViewById(R.id.lv_datastream);
        datastreamRecycler = (RecyclerView) view.findViewById(R.id.rv_datastream);
        layoutManager = new LinearLayoutManager(getActivity());
        datastreamRecycler.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
        // The two-argument getDrawable with a theme exists only from API 21; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT < 21) {
            itemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.divider_bg));
        } else {
            itemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.divider_bg, getActivity().getTheme()));
        }

        datastreamRecycler.addItemDecoration(itemDecoration);
        // The spinner is drawn into waitingImage in one colour at full opacity; it only runs
        // between the start and stop calls in setProbTipVisibility.
        progressDrawable = new LoadingDrawable(getContext(), waitingImage);
        progressDrawable.setColors(new int[] {getContext().getResources().getColor(R.color.datastream_status_bar_color)});
        progressDrawable.setAlpha(255);
        progressDrawable.updateSizes(0);
        waitingImage.setImageDrawable(progressDrawable);


        // A click made before any presenter can be found is dropped.
        vciManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenter() != null) {
                    getPresenter().onVciManagerClick();
                }
            }
        });

        // This runs on every view creation, so start is called again whenever the view is rebuilt,
        // for example after the fragment comes back from the back stack.
        if (getPresenter() != null) {
            getPresenter().start();
        }

        // The top padding equals the home page's navigation bar height, so the content begins
        // below that bar.
        view.setPadding(0, getResources().getDimensionPixelSize(R.dimen.acti_homepage_top_nav_height), 0, 0);
        return view;
    }

    @Override
    public void onResume() {
        // The presenter is told before super.onResume; onPause and onDestroy keep the same order.
        if (getPresenter() != null) {
            getPresenter().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (getPresenter() != null) {
            getPresenter().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(DataStreamContract.DataStreamPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVciManagerTipVisibility(int visibility) {
        if (vciManagerButton != null) {
            vciManagerButton.setVisibility(visibility);
        }
    }

    @Override
    public void setTipVisibility(int visibility) {
        if (tipText != null) {
            tipText.setVisibility(visibility);
        }
    }

    @Override
    public void setProbTipText(String tip) {
        if (probTip != null) {
            probTip.setText(tip);
        }
    }

    @Override
    public void setProbTipVisibility(int visibility) {
        if (probTip != null && probWaitLayout != null) {
            probTip.setVisibility(visibility);
            // The waiting animation around the tip comes and goes with it.
            probWaitLayout.setVisibility(visibility);
            // Only VISIBLE starts the animation; INVISIBLE and GONE both stop it, so it does not
            // keep running while hidden.
            if (visibility == View.VISIBLE) {
                progressDrawable.start();
            } else {
                progressDrawable.stop();
            }
        }
    }

    /**
     * Not part of the view contract; addFullscreenView uses it to reveal the container.
     */
    public void setFullscreenVisibility(int visibility) {
        if (fullscreenLayout != null) {
            fullscreenLayout.setVisibility(visibility);
        }
    }

    /**
     * Returns true once the view has been added and the container shown and redrawn; returns false
     * when called before onCreateView.
     */
    @Override
    public boolean addFullscreenView(View view) {
        if (fullscreenLayout != null) {
            fullscreenLayout.addView(view);
            if (fullscreenLayout.getChildCount() > 0) {
                setFullscreenVisibility(View.VISIBLE);
                fullscreenLayout.invalidate();
            }

            return true;
        }

        return false;
    }


    /**
     * Removes every child and uses GONE, so the empty container takes no layout space.
     */
    @Override
    public void clearFullscreen() {
        if (fullscreenLayout != null) {
            fullscreenLayout.removeAllViews();
            fullscreenLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (datastreamRecycler != null) {
            datastreamRecycler.addOnScrollListener(listener);
        }
    }

    @Override
    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (datastreamRecycler != null) {
            datastreamRecycler.removeOnScrollListener(listener);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return datastreamRecycler;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Fragment.isVisible is true only while the fragment is added, not hidden, and its view is
     * attached and shown.
     */
    @Override
    public boolean isFragmentVisible() {
        return isVisible();
    }

    @Override
    public void setDatastreamAdapter(RecyclerView.Adapter adapter) {
        if (datastreamRecycler != null) {
            datastreamRecycler.setAdapter(adapter);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Lazy lookup: when no presenter is cached, asks HomePageActivity for controller 2 and binds
     * this view with setView on success. Returns null when the fragment is detached, the host is
     * another activity, or the controller is missing or has another type; in each of these cases
     * the lookup is tried again on the next call.
     */
    private DataStreamContract.DataStreamPresenter getPresenter() {
        if (presenter == null) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                return null;
            }

            if (fragmentActivity instanceof HomePageActivity) {
                HomePageActivity homePageActivity = (HomePageActivity) fragmentActivity;
                Executable executable = homePageActivity.getFragmentController(2);
                if ((executable != null) && (executable instanceof DataStreamContract.DataStreamPresenter)) {
                    presenter = (DataStreamContract.DataStreamPresenter) executable;
                    presenter.setView(this);
                }
            }
        }
        return presenter;
    }
}
