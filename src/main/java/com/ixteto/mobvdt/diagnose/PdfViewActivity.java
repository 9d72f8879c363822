/*
 * Shows a PDF from the path in the "filepath" extra and reopens it at the page saved in
 * SettingsStore for that path. Each page change is saved again under the same path. The title
 * comes from "activity_title", or a default string when it is empty. A share icon is shown unless
 * "has_share" is false. The right icon sends the file through an ACTION_SEND chooser. A missing or
 * empty path, or a file that does not exist, closes the activity at once.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.Map;

public class PdfViewActivity extends AbBaseActivity implements com.github.barteksc.pdfviewer.listener.OnErrorListener,
        com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener, com.github.barteksc.pdfviewer.listener.OnPageChangeListener {
    private PDFView pdfView;
    /**
     * Used both to open the document and as the key for the saved page number, so the same file
     * reopens where it was left.
     */
    private String filePath;
    private String pdfTitle;

    @Override
    protected boolean handleMessage2(Message message) {
        return false;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> handlers) {

    }


    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdfviewt;
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        this.finish();
    }


    @Override
    protected void initViews() {
        pdfTitle = getResources().getString(R.string.pdf_review);
        filePath = getIntent().getStringExtra("filepath");
        String title = getIntent().getStringExtra("activity_title");
        if (!StringUtils.isEmpty(title)) {
            pdfTitle = title;
        }
        boolean hasShare = getIntent().getBooleanExtra("has_share", true);
        setTitleText(pdfTitle);
        setLeftIcon(R.mipmap.tool_return);
        if (hasShare) {
            setRightIcon(R.mipmap.share_normal);
        }
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                int savePage = SettingsStore.getInstance().getSavedPage(filePath);
                loadPdf(file, savePage);
                return;
            }
        }
        // Reached only when there is no path or the file does not exist, so the screen never stays
        // open empty.
        finish();
    }

    /**
     * Opens the PDF at savePage, scrolling vertically. Load and error events go to this activity.
     * Page changes go to the anonymous listener, which saves the page for filePath. That is why
     * the activity's own onPageChanged stays empty.
     */
    public void loadPdf(File file, int savePage) {
        pdfView.fromFile(file)
                .defaultPage(savePage)
                .onLoad((com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener) this)
                .onError((com.github.barteksc.pdfviewer.listener.OnErrorListener) this)
                .swipeHorizontal(false)
                .onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        SettingsStore.getInstance().savePage(filePath, page);
                    }
                })
                .load();
        pdfView.setVerticalScrollBarEnabled(true);
    }

    /**
     * Load errors are only printed. The screen stays open with nothing shown.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int pageCount) {

    }
}
