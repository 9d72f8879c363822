/*
 * Implements Scheduler with a thread pool for background work and a Handler on the main looper for
 * every callback hook. Each post method wraps the hook in a Runnable that checks the callback for
 * null only when it runs. Hooks are therefore delivered on the main thread, the undelayed ones in
 * posting order.
 */
package com.ixteto.baselibrary;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadScheduler implements Scheduler {
    private Handler mainHandler = null;
    private ThreadPoolExecutor executor = null;

    public ThreadScheduler() {
        // Six core threads with an unbounded queue: ThreadPoolExecutor adds threads beyond the
        // core only when its queue is full, so at most six tasks run at once and the rest wait in
        // order. The 30-second keep-alive applies only to threads above the core.
        this.executor = new ThreadPoolExecutor(6, 2147483647, 30L, TimeUnit.SECONDS, new LinkedBlockingDeque());
        // Bound to the main looper, so every hook runs on the UI thread whichever thread posted
        // it.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void runInBackground(Runnable r) {
        // A null Runnable is dropped here rather than handed to the executor, which rejects null.
        if(r != null) {
            this.executor.execute(r);
        }
    }

    @Override
    public <P extends Presenter.Response> void postStart(final Presenter.Callback<P> callback) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onStart();
                }

            }
        });
    }

    @Override
    public <P extends Presenter.Response> void postEvent(final P response, final Presenter.Callback<P> callback) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onEvent(response);
                }

            }
        });
    }

    @Override
    public <P extends Presenter.Response> void postResponse(final P response, final Presenter.Callback<P> callback) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onResponse(response);
                }

            }
        });
    }

    @Override
    public <P extends Presenter.Response> void postNotify(final Presenter.Notification2 notification, final Presenter.Callback<P> callback) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onNotify(notification);
                }

            }
        });
    }

    @Override
    public <P extends Presenter.Response> void postResponseDelayed(final P response, final Presenter.Callback<P> callback, long delayMillis) {
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onResponse(response);
                }

            }
        }, delayMillis);
    }
}
