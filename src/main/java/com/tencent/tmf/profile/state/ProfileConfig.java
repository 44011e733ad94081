/*
 * Keeps profile bookkeeping in a key-value store named prfle_cnfg_dao. It stores the last enqueued
 * request digest per slot, a running task id, and today's delete-failure count and first failed
 * task id. Digests are ProfileCodec.encodeStruct output turned into a string, so requests with
 * equal copied fields give equal digests. Day-scoped values are stored as todayKey() followed by
 * the number, and a value with another day's prefix reads as absent.
 */
package com.tencent.tmf.profile.state;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.profile.cache.AppContext;
import com.tencent.tmf.profile.cache.StringEncoder;
import com.tencent.tmf.profile.db.KeyValueStore;
import com.tencent.tmf.profile.db.SharedPrefsStore;

import protocol.profile.ProfileRequest;

import java.util.Date;

public class ProfileConfig {

	private KeyValueStore store;
	
    public static class Holder {
    	/**
    	 * Created when Holder is first initialized, so AppContext must already hold a context by
    	 * the first getInstance call.
    	 */
    	private static ProfileConfig INSTANCE = new ProfileConfig();
    	
		public static ProfileConfig get() {
			return INSTANCE;
		}
    }
	
	private ProfileConfig() {
		store = new SharedPrefsStore(AppContext.getContext(),"prfle_cnfg_dao");
	}
	
	public static ProfileConfig getInstance() {
		return Holder.get();
	}
	
	/**
	 * Copies only actionId and tags into a fresh request so other fields never change the digest;
	 * two requests with equal actionId and tags give equal strings.
	 */
	public static String digest(TagRequest aReq) {
		TagRequest msg = new TagRequest();
		msg.actionId = aReq.actionId;
		msg.tags = aReq.tags;
		byte[] buff = ProfileCodec.encodeStruct(msg);
		return StringEncoder.encodeToString(buff);
	}
	
	/**
	 * Only profileId, records and actionId take part in the digest.
	 */
	public static String digest(ProfileRequest aReq) {
		ProfileRequest msg = new ProfileRequest();
		msg.profileId = aReq.profileId;
		msg.records = aReq.records;
		msg.actionId = aReq.actionId;
		byte[] buff = ProfileCodec.encodeStruct(msg);
		return StringEncoder.encodeToString(buff);
	}
	
	/**
	 * getYear counts years since 1900 and getMonth starts at zero. The three numbers are joined
	 * without padding, and the trailing underscore separates them from the stored value.
	 */
	private String todayKey() {
		StringBuffer sb = new StringBuffer();
		Date date = new Date();
		sb.append(date.getYear()).append(date.getMonth()).append(date.getDate())
			.append("_");
		return sb.toString();
	}
	
	public String getLastEnqueueMd5(int type) {
		return store.getStringOrDefault("profile_last_enqueue_md5" + type, "");
	}
	
	public void setLastEnqueueMd5(int type, String md5) {
		store.setString("profile_last_enqueue_md5" + type, md5);
	}
	
	public boolean matchesLastEnqueue(TagRequest aReq) {
		if (aReq == null)
			return false;
		
		// Tag requests always share slot 10, while profile requests use their profileId, so profileId 10 shares
		// this slot.
		String lastMd5 = getLastEnqueueMd5(10);
		// An empty stored digest means nothing was recorded for this slot, so no request counts as
		// a repeat.
		if (TextUtils.isEmpty(lastMd5)) 
			return false;
		
		String md5 = digest(aReq);
		return lastMd5.equals(md5);
	}
	
	public boolean matchesLastEnqueue(ProfileRequest aReq) {
		if (aReq == null)
			return false;
		
		String lastMd5 = getLastEnqueueMd5(aReq.profileId);
		if (TextUtils.isEmpty(lastMd5)) 
			return false;
		
		String md5 = digest(aReq);
		return lastMd5.equals(md5);
	}
	
	public int getTaskId() {
		return store.getInt("profile_task_id", 0);
	}
	
	public void recordFirstFailedTaskId(int taskID) {
		String key = this.todayKey();
		String firstFailTaskId = store.getString("today_del_fail_first_taskid");
		// Writes only when nothing is stored or the stored value is from another day, so each day
		// keeps its first failure and ignores later ones.
		if (TextUtils.isEmpty(firstFailTaskId) || !firstFailTaskId.startsWith(key)) 
			store.setString("today_del_fail_first_taskid", key + taskID);
	}
	
	public void incrementTaskId() {
		int id = getTaskId();
		// A negative stored id restarts the sequence, so the next stored id is 1, the same as from
		// the default 0.
		if (id < 0)
			id = 0;
		store.setInt("profile_task_id", ++id);
	}
	
	public int getTodayDeleteFailCount() {
		String detailStr = store.getString("today_del_fail_detail");
		String key = todayKey();
		int cnt = 0;
		if (TextUtils.isEmpty(detailStr) || !detailStr.startsWith(key)) 
			return cnt;
		
		try {
			// The count is the text after the day prefix. If parsing fails, the error is logged
			// and 0 is returned.
			cnt = Integer.parseInt(detailStr.substring(key.length()));
		} catch (Throwable e) {
			Log.e("pluginProfileService", e.getMessage());
		}
		return cnt;
	}
	
	public void incrementTodayDeleteFail() {
		StringBuffer sb = new StringBuffer();
		// Reads the current count first, so on a new day the old prefix reads as 0 and the count
		// starts again at 1.
		sb.append(todayKey())
			.append(getTodayDeleteFailCount() + 1);
		store.setString("today_del_fail_detail", sb.toString());
	}
	
	public int getTodayFirstFailedTaskId() {
		String firstFailTaskId = store.getString("today_del_fail_first_taskid");
		// Returns -1 when nothing was recorded today or the stored id can't be parsed.
		int taskID = -1;
		if (TextUtils.isEmpty(firstFailTaskId)) 
			return taskID;
		
		String key = todayKey();
		if (!firstFailTaskId.startsWith(key.toString())) 
			return taskID;
		
		try {
			taskID = Integer.parseInt(firstFailTaskId.substring(key.length())); 
		} catch (Throwable e) {
			Log.e("pluginProfileService", e.getMessage());
		}
		return taskID;
	}
}
