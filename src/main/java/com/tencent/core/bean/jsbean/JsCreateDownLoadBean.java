/*
 * Download result: temp and saved file paths, a status code such as 200, and profile held as JSON
 * text that defaults to "{}".
 */
package com.tencent.core.bean.jsbean;

public class JsCreateDownLoadBean {
    /**
     * tempFilePath : xxxx
     * statusCode : 200
     * profile : {"remote":{"id":100000,"url":"https://download.example/live/flv/sample_release","size":27446},"local":{"id":23,"url":"/sdcard/download/sample_file","size":45444}}
     */

    public String tempFilePath;
    public int statusCode;
    public String profile = "{}";
    public String filePath;
}
