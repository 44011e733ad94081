/*
 * Holds a place name and address with boxed latitude and longitude that stay null until set.
 */
package com.tencent.core.bean.jsbean;

public  class JsResMapBean {
        public String name;
        public Double latitude;
        public Double longitude;
        public String address;

        public JsResMapBean() {
        }
}
