/*
 * Update check result: the four strings default to empty and forceUpdate to false, so a new
 * instance has no null fields.
 */
package com.tencent.core.bean.jsbean;

public class JsCheckForUpdateBean {
    public String url = "";
    public String version = "";
    public String title = "";   //标题
    public String description = "";  //更新信息
    public boolean forceUpdate = false;  // 是否强制更新
}
