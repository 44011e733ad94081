/*
 * Converts profile structs to byte arrays and back. Encoding serializes a JceStruct to UTF-8
 * bytes, compresses them with ZlibCompressor.compress2 and encrypts them with TeaCipher. Decoding
 * decrypts, runs decompress2 and parses, in that reverse order. The one-argument wrappers pass a
 * null key. It also builds TagRequest and ProfileRequest objects from item lists. Any thrown
 * exception or null step yields null.
 */
package com.tencent.tmf.profile.state;

import protocol.profile.ProfileRequest;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.cache.TeaCipher;
import com.tencent.tmf.profile.cache.ZlibCompressor;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileCodec {
	
	/**
	 * Only StringProfileRecord items become tags, with key as the tag name and stringValue as its
	 * value. Other struct types are skipped, and a repeated key keeps the last item's value.
	 */
	public static TagRequest fromItems(int type, ArrayList<JceStruct> items) {
		TagRequest request = new TagRequest();
		request.actionId = type;
		// Null items leave tags null, unlike an empty list, which gives an empty map.
		if (items != null) {
			request.tags = new HashMap<String, String>();
			for (JceStruct struct : items) {
				if (struct instanceof StringProfileRecord) {
					StringProfileRecord item = (StringProfileRecord) struct;
					request.tags.put(item.key, item.stringValue);	
				}
			}
		}
		
		return request;
	}
	
	/**
	 * Each non-null struct is serialized on its own into one records entry. Nulls and structs
	 * whose serialization gives null are dropped, so three inputs with one null give two entries.
	 */
	public static ProfileRequest buildTaskStruct(int id, int type, 
			ArrayList<JceStruct> value) {
		ProfileRequest task = new ProfileRequest();
		task.profileId = id;
		task.actionId = type;

		if (value == null)
			task.records = null;
		else {
			task.records = new ArrayList<byte[]>();
			for (JceStruct s : value) {
				if (s == null)
					continue;
				
				byte[] by = JceStructUtil.jceStructToUTF8ByteArray(s);
				if (by != null) 
					task.records.add(by);
			}
		}
		return task;
	} 

	
	public static final ProfileRequest decodeTaskStruct(byte[] buff) {
		if (buff == null)
			return null;
		
		ProfileRequest value = (ProfileRequest) decodeEncryptedStruct(null, buff, new ProfileRequest());
		return value;
	}
	
	public static final JceStruct decodeStruct(byte[] buff, JceStruct value) {
		if (buff == null)
			return null;
		
		return decodeEncryptedStruct(null, buff, value);
	}
	
	/**
	 * 根据加密过的数据还原成结构体
	 */
	public static JceStruct decodeEncryptedStruct(byte[] encryptKey, byte[] data, 
			JceStruct value) {
		if (data == null || data.length == 0)
			return null;
		
		try {
			byte[] buff;
			// Decryption comes first because encodeEncryptedStruct encrypts last, and a null from
			// any step ends the chain with null.
			buff = TeaCipher.decrypt(data, encryptKey);
			if (buff == null)
				return null;
			
			buff = ZlibCompressor.decompress2(buff);
			if (buff == null)
				return null;
			
			return JceStructUtil.getJceStruct(buff, value, false);
		} catch (Exception e) {
			return null;
		}
	}

	public static final byte[] encodeStruct(JceStruct value) {
		if (value == null) 
			return null;
		
		return encodeEncryptedStruct(null, value);
	}
	
	/**
	 * 将 struct 转换成字节数组，然后压缩、加密
	 */
	public static byte[] encodeEncryptedStruct(byte[] encryptKey, 
			JceStruct value) {
		if (value == null) {
			return null;
		}
		
		try {
			byte[] buff = JceStructUtil.jceStructToUTF8ByteArray(value);
			if (buff == null)
				return null;
			
			buff = ZlibCompressor.compress2(buff);
			if (buff == null)
				return null;
			
			buff = TeaCipher.encrypt(buff, encryptKey);
			return buff;
		} catch (Exception e) {
			return null;
		}
	}
}
