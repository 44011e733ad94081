/*
 * Gson payload holding a page name and a long timestamp serialized as "ts".
 */
package com.tencent.tmf.statistics.impl.event2;

import com.google.gson.annotations.SerializedName;

/**
 * page name & ts
 */
public class PageEvent {
	@SerializedName("pageName")
	public String pageName;
	@SerializedName("ts")
	public long ts;
}
