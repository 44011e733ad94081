/*
 * File-pick result: temp files, each with name, path, type and time as text and a long size; the
 * list is null until set.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsCreateChooseMessageFileBean {
    /**
     * tempFiles : []
     */

    public ArrayList<TempFilesBean> tempFiles;

    public static class TempFilesBean {
        public String name;
        public long size;
        public String path;
        public String type;
        public String time;
    }
}
