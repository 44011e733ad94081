/*
 * Gson payload pairing a user id with a string label map serialized under "lbl".
 */
package com.tencent.tmf.statistics.impl.event2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * user id & labels
 */
public class CustomUser {
	@SerializedName("userId")
	public String userId;
	@SerializedName("lbl")
	public HashMap<String, String> labels;
}
