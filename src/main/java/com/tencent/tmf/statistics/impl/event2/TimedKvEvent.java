/*
 * Gson payload with the same eventId, "lbl" and "map" keys as the custom key/value event, plus an
 * int duration field.
 */
package com.tencent.tmf.statistics.impl.event2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Custom event with duration: eventId, labels, k/v, duration
 */
public class TimedKvEvent {
	@SerializedName("eventId")
	public String eventId;
	@SerializedName("lbl")
	public HashMap<String,String> labels;
	@SerializedName("map")
	public HashMap<String,String> properties;
	@SerializedName("duration")
	public int duration;
}
