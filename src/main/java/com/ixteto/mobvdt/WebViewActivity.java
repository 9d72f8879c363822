package com.ixteto.mobvdt;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixteto.baselibrary.utils.StringUtils;

import java.io.File;
import java.util.Map;

/**
 * Shows one HTML page: an asset page (file:///android_asset/...), a web address, or an HTML file
 * given by its path (the live-data reports). Extras: "title", "data_path" and "has_share"; with
 * has_share the toolbar offers to send the page's file to another app.
 */
public class WebViewActivity extends AbBaseActivity {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private WebView webView;
    private File shareFile;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        String dataPath = getIntent().getStringExtra("data_path");
        boolean hasShare = getIntent().getBooleanExtra("has_share", false);
        setTitleText(title != null ? title : "");
        setLeftIcon(R.mipmap.tool_return);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (StringUtils.isEmpty(dataPath)) {
            finish();
            return;
        }
        String url = toUrl(dataPath);
        if (hasShare) {
            shareFile = localFile(url);
            if (shareFile != null) {
                setRightIcon(R.mipmap.share_normal);
            }
        }
        webView.loadUrl(url);
    }

    /** A path without a scheme is a local file. */
    private static String toUrl(String dataPath) {
        if (dataPath.contains("://")) {
            return dataPath;
        }
        return Uri.fromFile(new File(dataPath)).toString();
    }

    /** The file behind a file:// URL (not an asset), or null. */
    private static File localFile(String url) {
        if (!url.startsWith("file://") || url.startsWith(ASSET_PREFIX)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new File(path);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        if (shareFile != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/html");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> map) {
    }

    @Override
    protected boolean handleMessage2(Message message) {
        return false;
    }
}
