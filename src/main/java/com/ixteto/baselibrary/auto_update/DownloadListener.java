/*
 * Callbacks for a download's start size, byte progress, finished file or failure.
 */
package com.ixteto.baselibrary.auto_update;

import java.io.File;

public interface DownloadListener {

    void onStart(long max);

    void onProgress(long doneBytes, long max);

    void onSuccess(File file);

    void onFailure(String error);
}
