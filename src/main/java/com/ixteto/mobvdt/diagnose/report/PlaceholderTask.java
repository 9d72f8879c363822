package com.ixteto.mobvdt.diagnose.report;

import com.ixteto.baselibrary.Presenter;

public class PlaceholderTask extends Presenter<PlaceholderTask.PlaceholderParams, PlaceholderTask.PlaceholderResult> {

    public static class PlaceholderParams implements Request {
        String key;
        boolean enabled = true;

        public PlaceholderParams(String paramKey, boolean paramEnabled) {
            key = paramKey;
            enabled = paramEnabled;
        }
    }

    public static class PlaceholderResult implements Response {
        String name;

        public String getName() {
            return name;
        }
    }


    /**
     * This does nothing and never calls the callback, so a caller waiting on the result receives
     * nothing.
     */
    @Override
    protected void handleRequest(PlaceholderParams params) {

    }


}
