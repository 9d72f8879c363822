/*
 * Builds the home screen: a swipeable banner carousel above a grid menu. A presenter is looked up
 * lazily from HomePageActivity's controller 1, bound with setView and handed the activity. Grid
 * taps go to that presenter, which is started once the view exists. An adapter set before
 * onCreateView is stored and applied when the grid is created, and the banner is paused and
 * resumed along with the fragment.
 */
package com.ixteto.mobvdt.diagnose.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixteto.baselibrary.BaseFragment;
import com.ixteto.baselibrary.Executable;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.basewidget.convenientbanner.BannerHelper;
import com.ixteto.basewidget.convenientbanner.BannerWrapper;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.HomePageActivity;
import com.ixteto.mobvdt.diagnose.fragment.presenter.HomeMenuContract;
import com.ixteto.mobvdt.diagnose.fragment.presenter.HomeMenuPresenterImpl;
import com.ixteto.mobvdt.diagnose.fragment.adapter.MenuAdapter;
import com.ixteto.mobvdt.diagnose.fragment.home.HomeBannerView;

/**
 * home menu fragment
 */
public class HomeMenuFragment extends BaseFragment implements HomeMenuContract.HomeMenuView {

    private HomeMenuContract.HomeMenuPresenter presenter;

    private BannerWrapper banner;
    private BannerHelper bannerHelper;
    /**
     * Kept so an adapter that arrives before onCreateView can be applied once the grid exists.
     */
    private ListAdapter menuAdapter;
    private GridView menuGrid;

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
        View view = inflater.inflate(R.layout.fragment_home_menu, null);
        banner = new BannerWrapper(getActivity(), view, R.id.convenientBanner);
        // 指示器位置
        banner.setIndicatorAlign(2);
        // true 可以滑动，false 不能滑动
        banner.setManualPageable(true);
        // BannerHelper links the banner to the shared TaskDispatcher, with a HomeBannerView as its
        // holder.
        bannerHelper = new BannerHelper(TaskDispatcher.getInstance(),banner);
        bannerHelper.setHolder(new HomeBannerView(getActivity()),"");

        menuGrid = (GridView) view.findViewById(R.id.gv_menu);
        // A tap made while no presenter can be found is ignored.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getPresenter() != null) {
                    getPresenter().onMenuItemClick(view, position);
                }
            }
        });

        // Re-runs setMenuAdapter now that menuGrid is not null, so the stored adapter is attached
        // to the new grid.
        if (menuAdapter != null) {  //adapter may be set before the view is created
            setMenuAdapter(menuAdapter);
        }

        // Started last, after the banner, the click listener and any stored adapter are in place.
        if (getPresenter() != null) {
            getPresenter().start();
        }
        return view;
    }

    @Override
    public void onResume() {
        // Unlike DataStreamFragment, super runs first; then the presenter is told and then the
        // banner resumes. onPause keeps the same order.
        super.onResume();
        if (getPresenter() != null) {
            getPresenter().onResume();
        }
        if (banner!=null) {
            banner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPresenter() != null) {
            getPresenter().onPause();
        }
        if (banner!=null) {
            banner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(HomeMenuContract.HomeMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setMenuAdapter(ListAdapter adapter) {
        // A null adapter is ignored and does not clear the stored one.
        if (adapter != null) {
            this.menuAdapter = adapter;
            if (menuGrid != null) {
                // setAdapter is posted, so it runs later on the UI thread rather than inside this
                // call.
                menuGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        menuGrid.setAdapter(menuAdapter);
                    }
                });
                // The MenuAdapter gets the grid at once, before the posted setAdapter has run.
                if (adapter instanceof MenuAdapter) {
                    ((MenuAdapter) adapter).setGridView(menuGrid);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Like the data-stream lookup, but it uses controller 1 and also passes the activity to the
     * presenter. The cast to HomePeMenuPresenterImpl throws ClassCastException if the controller
     * implements the contract but is another class.
     */
    private HomeMenuContract.HomeMenuPresenter getPresenter(){
        if (presenter==null){
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                return null;
            }

            if (fragmentActivity instanceof HomePageActivity) {
                HomePageActivity homePageActivity = (HomePageActivity) fragmentActivity;
                Executable executable = homePageActivity.getFragmentController(1);
                if ((executable != null) && (executable instanceof HomeMenuContract.HomeMenuPresenter)) {
                    presenter = (HomeMenuContract.HomeMenuPresenter) executable;
                    presenter.setView(this);
                    ((HomeMenuPresenterImpl)presenter).setActivity(getActivity());
                }
            }
        }
        return presenter;
    }

}
