package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for barteksc's AndroidPdfViewer (not served; see PDFView): told the page shown (from
 * 0) and the page count whenever the page changes, and once after loading.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
