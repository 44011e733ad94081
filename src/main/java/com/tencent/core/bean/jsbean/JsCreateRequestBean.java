/*
 * Holds an int status code, string data, header and profile, and a cookie list of unspecified
 * element type.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateRequestBean {

    public int statusCode;
    public String data;
    public String header;
    public String profile;
    public List<?> cookies;
}
