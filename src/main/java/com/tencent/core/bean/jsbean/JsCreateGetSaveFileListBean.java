/*
 * Saved-file listing: each entry has a path, a long size and a createTime kept as a string, e.g.
 * "1434188320"; the list itself starts null.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateGetSaveFileListBean {
    /**
     * fileList : [{"filePath":"/path/to/a.png","size":123,"createTime":"1434188320"},{"filePath":"/path/to/b.png","size":321,"createTime":"1434188280"}]
     */
    public List<FileListBean> fileList;
    public static class FileListBean {
        /**
         * filePath : /path/to/a.png
         * size : 123
         * createTime : 1434188320
         */
        public String filePath;
        public long size;
        public String createTime;
    }
}
