package com.ixteto.baselibrary.utils.session;

/**
 * The gate between the diagnosis engine and the screens. The engine thread calls block() inside a
 * controller's Show and stays there until a UI action (a button, Esc, a menu choice, the app
 * coming back to the foreground...) calls releaseBlocking() after telling the native side what
 * happened. isSessionValid() tells the UI whether the engine is waiting there now.
 *
 * releaseBlocking() only wakes a thread that is waiting at that moment: with no waiter it does
 * nothing, so calling it twice for one event is safe and no release is kept for a later block().
 */
public final class CheckSessionManager {

    private static final CheckSessionManager INSTANCE = new CheckSessionManager();

    private boolean waiting;

    private CheckSessionManager() {
    }

    public static CheckSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Parks the calling thread until releaseBlocking(). An interrupt also ends the wait (the
     * thread's interrupt flag is set again).
     */
    public synchronized void block() {
        waiting = true;
        try {
            while (waiting) {
                wait();
            }
        } catch (InterruptedException e) {
            waiting = false;
            Thread.currentThread().interrupt();
        }
    }

    /** True while a thread is parked in block(). */
    public synchronized boolean isSessionValid() {
        return waiting;
    }

    /** Wakes the thread parked in block(), if there is one. */
    public synchronized void releaseBlocking() {
        if (waiting) {
            waiting = false;
            notifyAll();
        }
    }
}
