package com.ixteto.baselibrary;

/**
 * Interface to dispatcher commands(tasks).
 * 
 */
public interface Dispatcher<T extends Executable>{

    /**
     * post a task to dispatch
     * 
     * @param command
     *            command to be dispatched
     */
    public void setPresenter(T command);

}
