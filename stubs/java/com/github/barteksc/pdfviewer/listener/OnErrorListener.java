package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for barteksc's AndroidPdfViewer (not served; see PDFView): told when the document
 * cannot be read.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
