/*
 * Carries one frame buffer as a boxed Integer list plus a last-frame flag.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsCreateRecordframeBuffBean {

    public boolean isLastFrame;

    public List<Integer> frameBuffer;

}
