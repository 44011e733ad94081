/*
 * Holds just an int status code and a string of data.
 */
package com.tencent.core.bean.jsbean;

public class JsCreateUploadBean {

    public int statusCode;
    public String data;

}
