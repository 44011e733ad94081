package com.tencent.tmf.profile.state;

import com.qq.taf.jce.JceStruct;

/**
 * Names the unit of a profile change.
 */
public interface TagProtocol {
    /**
     * One changed record: response is the record, tags its kind (1 = IndexedProfileRecord, 3 = StringProfileRecord;
     * on the upload path, the action id).
     */
    class TagRequest {
        public JceStruct response;
        /**
         * A single kind or action id, not the upload's map of tags.
         */
        public int tags;
    }
}
