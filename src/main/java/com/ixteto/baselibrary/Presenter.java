/*
 * Base for a unit of work that takes a request model and reports through a Callback. Callers set
 * the model and callback first. start() then passes whatever model was last set, possibly null, to
 * the subclass's handleRequest.
 */
package com.ixteto.baselibrary;

public abstract class Presenter<Q extends Presenter.Request, P extends Presenter.Response> {
    private Q model;
    private Presenter.Callback<P> callback;

    public Presenter() {
    }

    public void setModel(Q model) {
        this.model = model;
    }

    public Q getModel() {
        return this.model;
    }

    public void setCallback(Presenter.Callback<P> callback) {
        this.callback = callback;
    }

    public Presenter.Callback<P> getCallback() {
        return this.callback;
    }

    public void start() {
        this.handleRequest(this.model);
    }

    protected abstract void handleRequest(Q request);

    public interface Notification2 {
    }

    /**
     * The four ways a presenter reports back; TaskDispatcher relays each one through its
     * scheduler.
     */
    public interface Callback<T> {
        void onStart();

        void onNotify(Notification2 notification2);

        void onResponse(T response);

        void onEvent(T event);
    }

    public interface Response {
    }

    public interface Request {
    }
}
