/*
 * Holds a callback string plus url, file path, name, a timeout string and nested header and form
 * data objects.
 */
package com.tencent.core.bean.jsbean;

public class JsUploadFileBean {
    public String callback;
    public DataBean data;

    public static class DataBean {
        public String url;
        public String filePath;
        public String name;
        public HeaderBean header;
        public FormDataBean formData;
        public String timeout;

        /**
         * Declares no fields, as does FormDataBean below.
         */
        public static class HeaderBean {
        }

        public static class FormDataBean {
        }
    }
}
