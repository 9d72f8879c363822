package com.ixteto.httpnet.core.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's HTTP library (com.ixteto.httpnet), which can't be had: one request, an
 * address, its parameters and its method. The parameters go in the query string for GET and in a
 * form body for POST.
 */
public class HttpRequest {
    public static final int GET = 0;
    public static final int POST = 1;

    private final String url;
    private final Map<String, String> params;
    private final int method;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.params = builder.params;
        this.method = builder.method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getMethod() {
        return method;
    }

    public static class Builder {
        private String url;
        private Map<String, String> params = new HashMap<String, String>();
        private int method = GET;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params != null ? params : new HashMap<String, String>();
            return this;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
