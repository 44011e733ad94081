/*
 * Defines the callback that receives a batch of failed tag settings, each reported as a TagResult
 * that holds the tag key, its value and an error code.
 */
package com.tencent.tmf.profile.api;

import java.util.List;

public interface ITagErrorListener {
    /**
     * 标签错误加监听
     *
     * @param results 表示标签错误的结果列表
     */
    public void onError(List<TagResult> results);

    public static class TagResult {
        public String mTagKey;
        public String mTagValue;
        public int mErrorCode;
        public TagResult(String key, String value, int errorCode) {
            this.mTagKey = key;
            this.mTagValue = value;
            this.mErrorCode = errorCode;
        }
    }
}
