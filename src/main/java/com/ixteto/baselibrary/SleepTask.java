/*
 * Blocks the thread that handles the request for the requested number of milliseconds, then
 * reports a null response to the callback unless the task was cancelled. handleRequest records its
 * thread under the object lock so that cancel, called from another thread, can interrupt it.
 * finish clears that record and consumes any pending interrupt.
 */
package com.ixteto.baselibrary;

public class SleepTask extends Presenter<SleepTask.SleepParams , SleepTask.SleepResult> {

    private Thread worker;

    private boolean running = false;

     @Override
     protected void handleRequest(SleepParams sleepParams) {
         long sleepTime = sleepParams.getDurationMillis();
         synchronized (this) {
             running = true;
             worker = Thread.currentThread();
         }
         try {
             // Thread.sleep throws IllegalArgumentException for a negative duration, and this
             // method does not catch it.
             Thread.sleep(sleepTime);
             if (!finish()) {
                 getCallback().onResponse(null);
             }
         } catch (InterruptedException e) {
             finish();
             e.printStackTrace();
         }
    }

    /**
     * Thread.interrupted clears the flag as it reads it. A cancel that arrives after the sleep
     * ends but before this call therefore still suppresses the callback, and the thread leaves
     * with its flag cleared.
     */
    private synchronized boolean finish() {
        running = false;
        worker = null;
        return Thread.interrupted();
    }


    /**
     * Interrupt current task.
     */
    public void cancel() {
        // Does nothing when no sleep is in progress.
        synchronized (this) {
            if (running && worker != null) {
                worker.interrupt();
            }
        }
    }

    public static class SleepResult implements Response {
        // empty
    }

    public static class SleepParams implements Request {

        private long durationMillis;

        /**
         * create sleepParams
         *
         * @param durationMillis duration to sleep in milliseconds.
         */
        public SleepParams(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        /**
         * Get duration for sleeping.
         *
         * @return duration to sleep in milliseconds.
         */
        public long getDurationMillis() {
            return durationMillis;
        }
    }
}
