/*
 * Holds a callback string and, unlike its siblings, a bare string list as data.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsStartHCEBean {
    public String callback;
    public List<String> data;
}
