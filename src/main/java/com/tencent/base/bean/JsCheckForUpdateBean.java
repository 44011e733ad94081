/*
 * Plain holder for an update-check result; every text field starts as an empty string, not null.
 */
package com.tencent.base.bean;

public class JsCheckForUpdateBean {
    public boolean forceUpdate = false;
    public String title = "";
    public String url = "";
    public String version = "";
    public String description = "";
}
