/*
 * Runs presenters on the scheduler's background side and routes their callbacks back through the
 * same scheduler. execute stores the request on the presenter, swaps the caller's callback for a
 * CallbackBridge, then runs start() in the background. Whatever the presenter reports to that
 * bridge is re-posted, so the caller's callback runs on the scheduler's delivery thread, which for
 * ThreadScheduler is the main thread.
 */
package com.ixteto.baselibrary;

public class TaskDispatcher {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * dispatcher.
     */
    private static volatile TaskDispatcher instance = null;
    private Scheduler scheduler = null;

    /**
     * Implements the raw Callback so it can stand in for any presenter's callback type. The casts
     * to V are unchecked and depend on the presenter reporting its own response type.
     */
    private static final class CallbackBridge<V extends Presenter.Response> implements Presenter.Callback {
        private Presenter.Callback<V> callback = null;
        private TaskDispatcher dispatcher = null;

        public CallbackBridge(TaskDispatcher dispatcher, Presenter.Callback<V> callback) {
            this.dispatcher = dispatcher;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            dispatcher.postStart(callback);
        }

        @Override
        public void onResponse(Object response) {
            relayResponse((V) response);
        }

        @Override
        public void onEvent(Object response) {
            relayEvent((V) response);
        }

        @Override
        public void onNotify(Presenter.Notification2 notification) {
            dispatcher.postNotify(notification, callback);
        }

        public void relayResponse(final V response) {
            dispatcher.postResponseOnMain(response, callback);
        }

        public void relayEvent(final V response) {
            dispatcher.postEvent(response, callback);
        }

    }

    private TaskDispatcher(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * The first call creates the single instance with a ThreadScheduler, and later calls return it
     * without locking.
     */
    public static TaskDispatcher getInstance() {
        if(instance == null) {
            synchronized(TaskDispatcher.class) {
                if(instance == null) {
                    instance = new TaskDispatcher(new ThreadScheduler());
                }
            }
        }

        return instance;
    }

    /**
     * A null presenter is ignored. A null callback is still wrapped, and ThreadScheduler skips it
     * when a hook runs. The presenter's model and callback are overwritten, so two overlapping
     * executes of one presenter share the second caller's callback.
     */
    public <Q extends Presenter.Request, P extends Presenter.Response> void execute(final Presenter<Q, P> presenter, Q req, Presenter.Callback<P> callback) {
        if(presenter != null) {
            presenter.setModel(req);
            presenter.setCallback(new CallbackBridge(this, callback));

            scheduler.runInBackground(new Runnable() {
                @Override
                public void run() {
                    presenter.start();
                }
            });
        }
    }

    public <P extends Presenter.Response> void postResponse(P response, Presenter.Callback<P> callback) {
        this.scheduler.postResponse(response, callback);
    }

    public <P extends Presenter.Response> void postResponseDelayed(P response, Presenter.Callback<P> callback, long delayMillis) {
        this.scheduler.postResponseDelayed(response, callback, delayMillis);
    }

    public <P extends Presenter.Response> void postStart(Presenter.Callback<P> callback) {
        this.scheduler.postStart(callback);
    }

    public <P extends Presenter.Response> void postEvent(P response, Presenter.Callback<P> callback) {
        this.scheduler.postEvent(response, callback);
    }

    /**
     * Identical to postResponse: both post at once through the scheduler.
     */
    public <P extends Presenter.Response> void postResponseOnMain(P response, Presenter.Callback<P> callback) {
        this.scheduler.postResponse(response, callback);
    }

    public <P extends Presenter.Response> void postNotify(Presenter.Notification2 notification, Presenter.Callback<P> callback) {
        this.scheduler.postNotify(notification, callback);
    }
}
