/*
 * Patch description as sent on the wire: a JCE struct with tags 0 to 8, all read as optional.
 * writeTo leaves out null strings, while numbers are always written. display appends a readable
 * block to the caller's StringBuilder. HotPatchInfo and HotPatchPushInfo copy from this type.
 */
package com.tencent.tmf.hotpatch.api.Protocol.MHotFix;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.hotpatch.impl.utils.DateUtil;

public final class AndroidHotfixInfo extends JceStruct {
	
	
	public String sourceID = "";//补丁母包ID

	public int version = 0;//补丁版本号

	public String url = "";//补丁URL

	/**
	 * The values match Elimit: 1 for mobile network or WiFi, 2 for WiFi only.
	 */
	public int limit = 0;//下载模式（1：移动网络or wifi，2：仅wifi）

	public String md5 = "";//md5

	public int size = 0;//大小

	public long taskid = 0;//补丁任务ID

	public long revokedTaskid = 0;//撤销的补丁任务ID

	/**
	 * Held in seconds: display multiplies it by 1000L before formatting.
	 */
	public int expiredtime = 0;//补丁过期时间


    public AndroidHotfixInfo()
    {
    }

    /**
     * The indent argument i is ignored; the block is always appended flush left.
     */
    @Override
    public void display(StringBuilder out, int i)
    {
		out.append("AndroidHotfixInfo---------------------------\n");
		out.append("补丁母包ID=" + sourceID + "\n");
		out.append("补丁版本号=" + version + "\n");
		out.append("补丁URL=" + url + "\n");
		out.append("Limit=" + limit + "\n");
		out.append("补丁文件MD5=" + md5 + "\n");
		out.append("补丁大小（字节）=" + size + "\n");
		out.append("任务ID =" + taskid + "\n");
		out.append("revokedTaskid =" + revokedTaskid + "\n");
		out.append("补丁过期时间=" + expiredtime + "("+ DateUtil.getMillsSpanString(expiredtime*1000L) +")\n");
		out.append("---------------------------\n");
    }

	@Override
	public void readFrom(JceInputStream _is) {
		this.sourceID = _is.readString(0, false);
		// Each numeric read falls back to the field's current value when its tag is absent.
		this.version = _is.read(version, 1, false);
		this.url = _is.readString(2, false);
		this.limit = _is.read(limit, 3, false);
		this.md5 = _is.readString(4, false);
		this.size = _is.read(size, 5, false);
		this.taskid = _is.read(taskid, 6, false);
		this.revokedTaskid = _is.read(revokedTaskid, 7, false);
		this.expiredtime = _is.read(expiredtime, 8, false);

	}
	

	/**
	 * A null string's tag is skipped, so a reader gets no value for that tag instead of hitting a
	 * null.
	 */
	@Override
	public void writeTo(JceOutputStream _os) {

		if (null != sourceID) {
			_os.write(sourceID, 0);
		}
		_os.write(version, 1);
		if (null != url) {
			_os.write(url, 2);
		}
		_os.write(limit, 3);
		if (null != md5) {
			_os.write(md5, 4);
		}
		_os.write(size, 5);
		_os.write(taskid, 6);
		_os.write(revokedTaskid, 7);
		_os.write(expiredtime, 8);
	}
	
	
	public static int cache_limit;

	/**
	 * Sets all nine wire fields directly; the no-argument constructor leaves them at "" and 0.
	 */
	public AndroidHotfixInfo(String sourceID, int version, String url, int limit, String md5, int size, long taskid, long revokedTaskid, int expiredtime) {
		super();
		this.sourceID = sourceID;
		this.version = version;
		this.url = url;
		this.limit = limit;
		this.md5 = md5;
		this.size = size;
		this.taskid = taskid;
		this.revokedTaskid = revokedTaskid;
		this.expiredtime = expiredtime;

	}
}
