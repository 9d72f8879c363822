/*
 * Supplies home-screen banners in two steps: the locally stored banners are passed to the callback
 * first, and then, when the network is up, the server is asked whether newer banner images exist.
 * The JSON reply carries "er", "code" and "url"; a download of the url into the image cache folder
 * is queued when the code differs from the one saved in SettingsStore or no banner images are
 * held. The new code is saved as soon as the download is queued, not when it completes.
 */
package com.ixteto.mobvdt.diagnose.fragment.home;

import android.content.Context;

import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.auto_update.DownloadListener;
import com.ixteto.baselibrary.auto_update.DownloadTask;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.netstate.NetworkUtils;
import com.ixteto.basewidget.convenientbanner.BannerItem;
import com.ixteto.basewidget.convenientbanner.BannerView;
import com.ixteto.httpnet.core.HttpClient;
import com.ixteto.httpnet.core.callback.ResponseCallback;
import com.ixteto.httpnet.core.request.HttpRequest;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.api.ServerApi;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBannerView extends BannerView {

    /**
     * Folder under the app download path where downloaded banner images are written, overwriting
     * existing files.
     */
    private String imageCacheDir = AbBaseActivity.DOWNLOAD_PATH + File.separator + "img";

    private List<String> bannerImages = null;

    public HomeBannerView(Context context) {
        super(context);
    }

    @Override
    protected void loadBanners(BannerView.LoadRequest bs) {
        SettingsStore store = SettingsStore.getInstance();
        store.getString("code");
        List<BannerItem> localBanners = getLocalBanners();
        // Local banners are delivered before the request, so the view has content offline and
        // keeps it when the request fails.
        getCallback().onResult(new BannerView.Result(localBanners));
        if (NetworkUtils.isConnected(context)) {
            HttpRequest request = ServerApi.getInstance().buildDefaultRequest();
            HttpClient.getInstance(context).execute(request, new ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((String) o);
                }

                @Override
                public void onFailure(String s) {

                }

                public void handleResponse(String response) {
                    Logger.log("HomePageBannerViewTask", "-----" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only er equal to 0 is acted on; missing keys make getInt or getString
                        // throw JSONException, which is caught below so the local banners remain.
                        int er = object.getInt("er");
                        if (er == 0) {
                            String code = object.getString("code");
                            String url = object.getString("url");

                            // download again unless the stored code matches and images are present
                            boolean exist = true;
                            // For example, a reply code equal to the stored one with two images
                            // held leaves exist true and skips the download; a different code, or
                            // an empty image list, forces it.
                            if (code == null || !code.equals(store.getString("code"))) {
                                exist = false;
                            } else {
                                if (bannerImages == null || bannerImages.size() <= 0) {
                                    exist = false;
                                }
                            }

                            // An empty url never starts a download, even when the code has
                            // changed.
                            if (url != null && !"".equals(url) && !exist) {
                                DownloadTask downloadTask = new DownloadTask();
                                downloadTask.setSaveDir(imageCacheDir);
                                downloadTask.setOverwrite(true);
                                downloadTask.setUrl(url);
                                downloadTask.setFileName("");
                                downloadTask.setListener(autoUpdateListener);
                                store.putString("code", code);
                                TaskDispatcher.getInstance().execute(downloadTask, null, null);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private DownloadListener autoUpdateListener = new DownloadListener() {
        @Override
        public void onStart(long fileSize) {

        }

        @Override
        public void onProgress(long progress, long size) {

        }

        @Override
        public void onSuccess(File file) {

        }

        @Override
        public void onFailure(String error) {

        }
    };
}
