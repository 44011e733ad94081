/*
 * Media-pick result: one type for the whole batch and a list of temp files, each with a file path,
 * a thumbnail path, size, width, height and duration.
 */
package com.tencent.core.bean.jsbean;

import java.util.ArrayList;

public class JsCreateChooseMediaBean {
    /**
     * type : image
     * tempFiles : [{"tempFilePath":"wxfile://tmp_w8Pe6HO0d2Hy748fc97040da66c99617131cc2ba777f.jpg","thumbTempFilePath":"wxfile://tmp_w8Pe6HO0d2Hy748fc97040da66c99617131cc2ba777f.jpg","size":34567,"width":34.5,"height":34}]
     */
    public String type;
    public ArrayList<TempFilesBean> tempFiles;

    public static class TempFilesBean {
        /**
         * tempFilePath : wxfile://tmp_w8Pe6HO0d2Hy748fc97040da66c99617131cc2ba777f.jpg
         * thumbTempFilePath : wxfile://tmp_w8Pe6HO0d2Hy748fc97040da66c99617131cc2ba777f.jpg
         * size : 34567
         * width : 34.5
         * height : 34
         * duration: 100
         */
        public String tempFilePath;
        public String thumbTempFilePath;
        /**
         * size and duration are long, so values beyond the int range still fit; width and height
         * are int.
         */
        public long size;
        public int width;
        public int height;
        public long duration;
    }
}
