package com.ixteto.basewidget.convenientbanner;

import android.content.Context;
import android.util.Log;

import com.ixteto.baselibrary.Presenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's banner widget (com.ixteto.basewidget), which can't be had: the source
 * of a banner's images. BannerHelper runs loadBanners off the main thread; the subclass reports
 * the banners through getCallback().onResult, and BannerWrapper shows them. getLocalBanners lists
 * the images shipped in the assets folder given to BannerHelper.setHolder ("banner" when empty).
 */
public abstract class BannerView {
    public static final String LOCAL_BANNER_DIR = "banner";
    private static final String TAG = "BannerView";

    protected Context context;
    private Callback callback;
    private String localDir = LOCAL_BANNER_DIR;

    public BannerView(Context context) {
        this.context = context;
    }

    protected abstract void loadBanners(LoadRequest request);

    public Callback getCallback() {
        return callback;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    void setLocalDir(String localDir) {
        this.localDir = (localDir == null || localDir.length() == 0) ? LOCAL_BANNER_DIR : localDir;
    }

    protected List<BannerItem> getLocalBanners() {
        List<BannerItem> items = new ArrayList<BannerItem>();
        try {
            String[] names = context.getAssets().list(localDir);
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    String lower = name.toLowerCase();
                    if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                        items.add(new BannerItem(localDir + "/" + name));
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "no local banners in " + localDir + ": " + e);
        }
        return items;
    }

    public interface Callback {
        void onResult(Result result);
    }

    public static class LoadRequest implements Presenter.Request {
        private final String localDir;

        public LoadRequest(String localDir) {
            this.localDir = localDir;
        }

        public String getLocalDir() {
            return localDir;
        }
    }

    public static class Result implements Presenter.Response {
        private final List<BannerItem> items;

        public Result(List<BannerItem> items) {
            this.items = items != null ? items : new ArrayList<BannerItem>();
        }

        public List<BannerItem> getItems() {
            return items;
        }
    }
}
