/*
 * Lets callers show and hide a loading indicator around a server request.
 */
package com.ixteto.mobvdt.api;

/**
 * 加载进度条的回调接口.
 */
public interface LoadingCallback {
    void showLoading();
    void hideLoading();
}
