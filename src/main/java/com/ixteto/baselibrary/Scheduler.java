/*
 * runInBackground runs a Runnable as background work, and each post method delivers one Callback
 * hook, with postResponseDelayed waiting first; TaskDispatcher uses ThreadScheduler as its
 * implementation.
 */
package com.ixteto.baselibrary;

public interface Scheduler {
    void runInBackground(Runnable runnable);

    <P extends Presenter.Response> void postStart(Presenter.Callback<P> callback);

    <P extends Presenter.Response> void postEvent(final P response, Presenter.Callback<P> callback);

    <P extends Presenter.Response> void postResponseDelayed(P response, Presenter.Callback<P> callback, long delayMillis);

    <P extends Presenter.Response> void postResponse(P response, Presenter.Callback<P> callback);

    <P extends Presenter.Response> void postNotify(Presenter.Notification2 notification, Presenter.Callback<P> callback);
}
