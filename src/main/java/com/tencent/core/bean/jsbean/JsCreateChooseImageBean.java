/*
 * Image-pick result: tempFilePaths lists the chosen paths, and tempFiles pairs each path with a
 * size.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateChooseImageBean {
    /**
     * tempFilePaths : ["wxfile://tmp_w8Pe6HO0d2Hy748fc97040da66c99617131cc2ba777f.jpg"]
     * tempFiles : [{"path":"wxfile://tmp_w8Pe6HO0d2Hy748fc97040da66c99617131cc2ba777f.jpg","size":74577}]
     */
    public List<String> tempFilePaths;
    public List<TempFilesBean> tempFiles;

    public static class TempFilesBean {
        /**
         * path : wxfile://tmp_w8Pe6HO0d2Hy748fc97040da66c99617131cc2ba777f.jpg
         * size : 74577
         */
        public String path;
        /**
         * size is a String although the sample shows a number, so callers must parse it before
         * doing arithmetic.
         */
        public String size;
    }
}
