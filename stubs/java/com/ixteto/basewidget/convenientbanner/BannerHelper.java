package com.ixteto.basewidget.convenientbanner;

import android.os.Handler;
import android.os.Looper;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;

/**
 * Stand-in for the maker's banner widget (com.ixteto.basewidget), which can't be had: joins a
 * banner source to the view. The source loads on the dispatcher's pool; its banners reach the
 * wrapper on the main thread.
 */
public class BannerHelper {
    private final TaskDispatcher dispatcher;
    private final BannerWrapper wrapper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BannerHelper(TaskDispatcher dispatcher, BannerWrapper wrapper) {
        this.dispatcher = dispatcher;
        this.wrapper = wrapper;
    }

    /**
     * localDir: the assets folder holding the local banner images; empty means "banner".
     */
    public void setHolder(final BannerView holder, String localDir) {
        holder.setLocalDir(localDir);
        holder.setCallback(new BannerView.Callback() {
            @Override
            public void onResult(final BannerView.Result result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapper.setItems(result.getItems());
                    }
                });
            }
        });
        dispatcher.execute(new LoadTask(holder), new BannerView.LoadRequest(localDir), null);
    }

    private static class LoadTask extends Presenter<BannerView.LoadRequest, BannerView.Result> {
        private final BannerView holder;

        LoadTask(BannerView holder) {
            this.holder = holder;
        }

        @Override
        protected void handleRequest(BannerView.LoadRequest request) {
            holder.loadBanners(request);
        }
    }
}
