/*
 * Carries one registration record of strings, ints, longs, a short and booleans, converting it to
 * and from JCE tagged binary form with each field bound to a fixed tag from 0 to 68. readFrom
 * decodes the tags in ascending order and writeTo encodes them in the same order, so both methods
 * must keep the same tag for a field or a round trip mixes values up. Only tag 0 is required.
 * writeTo leaves out a numeric field still equal to its initializer and a string that is null,
 * while the four boolean fields are always written.
 */
package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSRegist extends JceStruct {
	
	/**
	 * imei sits at tag 0, the only tag readFrom requires; writeTo emits it unconditionally so
	 * every encoded record carries it.
	 */
	public String imei = "";
	
	public String imsi = "";
	
	public String mac = "";
	
	public String qq = "";
	
	public String phone = "";
	
	/**
	 * product starts at 1, and writeTo omits tag 5 while it equals 1, so the value survives a
	 * round trip into a fresh instance. Example: product 1 writes nothing at tag 5, readFrom
	 * passes 1 as the fallback, and product stays 1.
	 */
	public int product = 1;
	
	public String lc = "";
	
	public int buildno = 0;
	
	public String channelid = "";
	
	public int platform = 0;
	
	public int subplatform = 0;
	
	/**
	 * isbuildin is written even when false, unlike the numeric fields, so the reader always finds
	 * tag 11.
	 */
	public boolean isbuildin = false;
	
	public String pkgname = "";
	
	public String ua = "";
	
	public int sdkver = 0;
	
	public String androidid = "";
	
	/**
	 * lang is a short at tag 16 and, like the ints, is omitted on write when zero.
	 */
	public short lang = (short) 0;
	
	public int simnum = 0;
	
	public String cpu = "";
	
	public String cpufreq = "";
	
	public int cpunum = 0;
	
	public String resolution = "";
	
	/**
	 * ram, rom and sdcard are longs at tags 22 to 24; a zero value is left out of the encoding.
	 */
	public long ram = 0L;
	
	public long rom = 0L;
	
	public long sdcard = 0L;
	
	public String build_brand = "";
	
	public String build_version_incremental = "";
	
	public String build_version_release = "";
	
	public String romname = "";
	
	public String romversion = "";
	
	public String manufactory = "";
	
	public String board_platform = "";
	
	public String screen_pdi = "";
	
	public int cam_pix = 0;
	
	public int front_cam_pix = 0;
	
	/**
	 * isdual, gps and gravity_sensor are booleans written unconditionally at tags 35, 39 and 40.
	 */
	public boolean isdual = false;
	
	public String imsi_op = "";
	
	public String imsi_2 = "";
	
	public String imsi_op_2 = "";
	
	public boolean gps = false;
	
	public boolean gravity_sensor = false;
	
	public String version = "";
	
	/**
	 * extSdkVer follows the same default-1 rule as product, at tag 42.
	 */
	public int extSdkVer = 1;
	
	public String pkgkey = "";
	
	public String product_device = "";
	
	public String product_board = "";
	
	public String build_product = "";
	
	public String cpu_abi2 = "";
	
	public String rom_fingerprint = "";
	
	public String product_lanuage = "";
	
	public String product_region = "";
	
	public String build_radiover = "";
	
	/**
	 * inner_storage, tag 52, is a long omitted on write when zero.
	 */
	public long inner_storage = 0L;
	
	public String board_platform_mtk = "";
	
	public String kernel_ver = "";
	
	public int app_build_type = 0;
	
	public String rom_manufactory_version = "";
	
	public String insideCid = "";
	
	public String outsideCid = "";
	
	/**
	 * registCount defaults to 1 and is omitted at tag 59 while it still equals 1, so a freshly
	 * constructed reader reports 1 when the tag is absent.
	 */
	public int registCount = 1;
	
	public String imei1 = "";
	
	public String imei2 = "";
	
	public String meid = "";
	
	public String deviceId1 = "";
	
	public String deviceId2 = "";
	
	public String deviceId3 = "";
	
	public String deviceId4 = "";
	
	public String token = "";
	
	/**
	 * userId holds tag 68, the highest in use; a new field needs an unused tag added to both
	 * readFrom and writeTo.
	 */
	public String userId = "";
	
	/**
	 * Returns a new CSRegist holding all initial values, independent of this instance.
	 */
	public JceStruct newInit() {
		return new CSRegist ();
	}
	
	/**
	 * Reads tags 0 to 68 in ascending order. Numeric and boolean reads pass the field's current
	 * value as the fallback for an absent tag, so reading into a reused instance keeps earlier
	 * values for tags the record lacks.
	 */
	public void readFrom(JceInputStream _is) {
		this.imei = _is.readString(0, true);
		// String fields use readString, which takes no fallback, so the "" initializer does not
		// act as a default here; the field becomes whatever the stream yields for a missing tag.
		this.imsi = _is.readString(1, false);
		this.mac = _is.readString(2, false);
		this.qq = _is.readString(3, false);
		this.phone = _is.readString(4, false);
		this.product = _is.read(this.product, 5, false);
		this.lc = _is.readString(6, false);
		this.buildno = _is.read(this.buildno, 7, false);
		this.channelid = _is.readString(8, false);
		this.platform = _is.read(this.platform, 9, false);
		this.subplatform = _is.read(this.subplatform, 10, false);
		this.isbuildin = _is.read(this.isbuildin, 11, false);
		this.pkgname = _is.readString(12, false);
		this.ua = _is.readString(13, false);
		this.sdkver = _is.read(this.sdkver, 14, false);
		this.androidid = _is.readString(15, false);
		this.lang = _is.read(this.lang, 16, false);
		this.simnum = _is.read(this.simnum, 17, false);
		this.cpu = _is.readString(18, false);
		this.cpufreq = _is.readString(19, false);
		this.cpunum = _is.read(this.cpunum, 20, false);
		this.resolution = _is.readString(21, false);
		this.ram = _is.read(this.ram, 22, false);
		this.rom = _is.read(this.rom, 23, false);
		this.sdcard = _is.read(this.sdcard, 24, false);
		this.build_brand = _is.readString(25, false);
		this.build_version_incremental = _is.readString(26, false);
		this.build_version_release = _is.readString(27, false);
		this.romname = _is.readString(28, false);
		this.romversion = _is.readString(29, false);
		this.manufactory = _is.readString(30, false);
		this.board_platform = _is.readString(31, false);
		this.screen_pdi = _is.readString(32, false);
		this.cam_pix = _is.read(this.cam_pix, 33, false);
		this.front_cam_pix = _is.read(this.front_cam_pix, 34, false);
		this.isdual = _is.read(this.isdual, 35, false);
		this.imsi_op = _is.readString(36, false);
		this.imsi_2 = _is.readString(37, false);
		this.imsi_op_2 = _is.readString(38, false);
		this.gps = _is.read(this.gps, 39, false);
		this.gravity_sensor = _is.read(this.gravity_sensor, 40, false);
		this.version = _is.readString(41, false);
		this.extSdkVer = _is.read(this.extSdkVer, 42, false);
		this.pkgkey = _is.readString(43, false);
		this.product_device = _is.readString(44, false);
		this.product_board = _is.readString(45, false);
		this.build_product = _is.readString(46, false);
		this.cpu_abi2 = _is.readString(47, false);
		this.rom_fingerprint = _is.readString(48, false);
		this.product_lanuage = _is.readString(49, false);
		this.product_region = _is.readString(50, false);
		this.build_radiover = _is.readString(51, false);
		this.inner_storage = _is.read(this.inner_storage, 52, false);
		this.board_platform_mtk = _is.readString(53, false);
		this.kernel_ver = _is.readString(54, false);
		this.app_build_type = _is.read(this.app_build_type, 55, false);
		this.rom_manufactory_version = _is.readString(56, false);
		this.insideCid = _is.readString(57, false);
		this.outsideCid = _is.readString(58, false);
		this.registCount = _is.read(this.registCount, 59, false);
		this.imei1 = _is.readString(60, false);
		this.imei2 = _is.readString(61, false);
		this.meid = _is.readString(62, false);
		this.deviceId1 = _is.readString(63, false);
		this.deviceId2 = _is.readString(64, false);
		this.deviceId3 = _is.readString(65, false);
		this.deviceId4 = _is.readString(66, false);
		this.token = _is.readString(67, false);
		this.userId = _is.readString(68, false);
	}
	
	/**
	 * Writes fields in tag order, skipping numeric fields that equal their initializer and strings
	 * that are null; an empty string is still written, so "" and null encode differently.
	 */
	public void writeTo(JceOutputStream _os) {
		// There is no null check here, matching the required read of tag 0 in readFrom.
		_os.write(this.imei, 0);
		if (this.imsi != null) {
			_os.write(this.imsi, 1);
		}
		if (this.mac != null) {
			_os.write(this.mac, 2);
		}
		if (this.qq != null) {
			_os.write(this.qq, 3);
		}
		if (this.phone != null) {
			_os.write(this.phone, 4);
		}
		// The comparison is against 1, not 0, because product starts at 1; product 0 is therefore
		// written as an explicit tag 5.
		if (1 != this.product) {
			_os.write(this.product, 5);
		}
		if (this.lc != null) {
			_os.write(this.lc, 6);
		}
		if (this.buildno != 0) {
			_os.write(this.buildno, 7);
		}
		if (this.channelid != null) {
			_os.write(this.channelid, 8);
		}
		if (this.platform != 0) {
			_os.write(this.platform, 9);
		}
		if (this.subplatform != 0) {
			_os.write(this.subplatform, 10);
		}
		// Booleans carry no skip test, so false is encoded too.
		_os.write(this.isbuildin, 11);
		if (this.pkgname != null) {
			_os.write(this.pkgname, 12);
		}
		if (this.ua != null) {
			_os.write(this.ua, 13);
		}
		if (this.sdkver != 0) {
			_os.write(this.sdkver, 14);
		}
		if (this.androidid != null) {
			_os.write(this.androidid, 15);
		}
		if (this.lang != 0) {
			_os.write(this.lang, 16);
		}
		if (this.simnum != 0) {
			_os.write(this.simnum, 17);
		}
		if (this.cpu != null) {
			_os.write(this.cpu, 18);
		}
		if (this.cpufreq != null) {
			_os.write(this.cpufreq, 19);
		}
		if (this.cpunum != 0) {
			_os.write(this.cpunum, 20);
		}
		if (this.resolution != null) {
			_os.write(this.resolution, 21);
		}
		if (this.ram != 0L) {
			_os.write(this.ram, 22);
		}
		if (this.rom != 0L) {
			_os.write(this.rom, 23);
		}
		if (this.sdcard != 0L) {
			_os.write(this.sdcard, 24);
		}
		if (this.build_brand != null) {
			_os.write(this.build_brand, 25);
		}
		if (this.build_version_incremental != null) {
			_os.write(this.build_version_incremental, 26);
		}
		if (this.build_version_release != null) {
			_os.write(this.build_version_release, 27);
		}
		if (this.romname != null) {
			_os.write(this.romname, 28);
		}
		if (this.romversion != null) {
			_os.write(this.romversion, 29);
		}
		if (this.manufactory != null) {
			_os.write(this.manufactory, 30);
		}
		if (this.board_platform != null) {
			_os.write(this.board_platform, 31);
		}
		if (this.screen_pdi != null) {
			_os.write(this.screen_pdi, 32);
		}
		if (this.cam_pix != 0) {
			_os.write(this.cam_pix, 33);
		}
		if (this.front_cam_pix != 0) {
			_os.write(this.front_cam_pix, 34);
		}
		_os.write(this.isdual, 35);
		if (this.imsi_op != null) {
			_os.write(this.imsi_op, 36);
		}
		if (this.imsi_2 != null) {
			_os.write(this.imsi_2, 37);
		}
		if (this.imsi_op_2 != null) {
			_os.write(this.imsi_op_2, 38);
		}
		_os.write(this.gps, 39);
		_os.write(this.gravity_sensor, 40);
		if (this.version != null) {
			_os.write(this.version, 41);
		}
		// This uses the same default-1 test as product; extSdkVer 3 writes tag 42, while extSdkVer
		// 1 writes nothing.
		if (1 != this.extSdkVer) {
			_os.write(this.extSdkVer, 42);
		}
		if (this.pkgkey != null) {
			_os.write(this.pkgkey, 43);
		}
		if (this.product_device != null) {
			_os.write(this.product_device, 44);
		}
		if (this.product_board != null) {
			_os.write(this.product_board, 45);
		}
		if (this.build_product != null) {
			_os.write(this.build_product, 46);
		}
		if (this.cpu_abi2 != null) {
			_os.write(this.cpu_abi2, 47);
		}
		if (this.rom_fingerprint != null) {
			_os.write(this.rom_fingerprint, 48);
		}
		if (this.product_lanuage != null) {
			_os.write(this.product_lanuage, 49);
		}
		if (this.product_region != null) {
			_os.write(this.product_region, 50);
		}
		if (this.build_radiover != null) {
			_os.write(this.build_radiover, 51);
		}
		if (this.inner_storage != 0L) {
			_os.write(this.inner_storage, 52);
		}
		if (this.board_platform_mtk != null) {
			_os.write(this.board_platform_mtk, 53);
		}
		if (this.kernel_ver != null) {
			_os.write(this.kernel_ver, 54);
		}
		if (this.app_build_type != 0) {
			_os.write(this.app_build_type, 55);
		}
		if (this.rom_manufactory_version != null) {
			_os.write(this.rom_manufactory_version, 56);
		}
		if (this.insideCid != null) {
			_os.write(this.insideCid, 57);
		}
		if (this.outsideCid != null) {
			_os.write(this.outsideCid, 58);
		}
		// registCount 2 writes tag 59; the default 1 is left to the reader's fallback.
		if (1 != this.registCount) {
			_os.write(this.registCount, 59);
		}
		if (this.imei1 != null) {
			_os.write(this.imei1, 60);
		}
		if (this.imei2 != null) {
			_os.write(this.imei2, 61);
		}
		if (this.meid != null) {
			_os.write(this.meid, 62);
		}
		if (this.deviceId1 != null) {
			_os.write(this.deviceId1, 63);
		}
		if (this.deviceId2 != null) {
			_os.write(this.deviceId2, 64);
		}
		if (this.deviceId3 != null) {
			_os.write(this.deviceId3, 65);
		}
		if (this.deviceId4 != null) {
			_os.write(this.deviceId4, 66);
		}
		if (this.token != null) {
			_os.write(this.token, 67);
		}
		if (this.userId != null) {
			_os.write(this.userId, 68);
		}
	}
}
