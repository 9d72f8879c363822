package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for barteksc's AndroidPdfViewer (not served; see PDFView): told the page count once the
 * document is read.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
