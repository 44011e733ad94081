/*
 * Gson payload for a custom event: id, a label map under "lbl" and a property map under "map".
 */
package com.tencent.tmf.statistics.impl.event2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Custom event: eventId, labels, k/v
 */
public class CustomKvEvent {
	@SerializedName("eventId")
	public String eventId;
	@SerializedName("lbl")
	public HashMap<String,String> labels;
	@SerializedName("map")
	public HashMap<String,String> properties;
}
