/*
 * Describes one HTTP request in final public fields, filled only through NetWorkParamBuilder. The
 * builder gathers values with chained setters, and createNetWorkParam copies them into a new
 * NetWorkParam. Fields never set stay null or false, except the method, which defaults to GET.
 */
package com.tencent.could.component.common.eventreport.entry;

import com.tencent.could.component.common.net.HttpMethod;

import java.util.Map;

/**
 * One HTTP request: address, method, body, headers, and whether the answer is gzip-compressed.
 */
public class NetWorkParam {
    public final String url;
    public final HttpMethod httpMethod;
    public final String requestData;
    /**
     * The map reference is stored as passed through the builder, so later changes the caller makes
     * to that map show through here.
     */
    public final Map<String, String> requestHeaders;
    public final boolean gzip;

    private NetWorkParam(NetWorkParamBuilder builder) {
        url = builder.url;
        httpMethod = builder.httpMethod;
        requestData = builder.requestData;
        requestHeaders = builder.requestHeaders;
        gzip = builder.gzip;
    }

    public static class NetWorkParamBuilder {
        private String url;
        /**
         * GET applies when setHttpMethod is never called, and passing null replaces it with null.
         */
        private HttpMethod httpMethod = HttpMethod.GET;
        private String requestData;
        private Map<String, String> requestHeaders;
        private boolean gzip;

        public static NetWorkParamBuilder newBuilder() {
            return new NetWorkParamBuilder();
        }

        public NetWorkParamBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetWorkParamBuilder setHttpMethod(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public NetWorkParamBuilder setRequestData(String requestData) {
            this.requestData = requestData;
            return this;
        }

        public NetWorkParamBuilder setRequestHeaders(Map<String, String> requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        public NetWorkParamBuilder setGzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        /**
         * Each call makes a new NetWorkParam from the builder's current values, so one builder can
         * produce several requests.
         */
        public NetWorkParam createNetWorkParam() {
            return new NetWorkParam(this);
        }
    }
}
