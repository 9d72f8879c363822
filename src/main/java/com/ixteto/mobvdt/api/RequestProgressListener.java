package com.ixteto.mobvdt.api;

/**
 * What a screen hears from ServerApi.submitCustomerInfo (sign-in, cmd 4000).
 */
public interface RequestProgressListener {

    /**
     * The reply (or the failure) has arrived: the screen drops its progress dialog.
     */
    void hideLoading();

    /**
     * The server accepted the account and password.
     */
    void onSignInSuccess();
}
