/*
 * Holds the command numbers for a patch pull request, its reply and a pushed patch.
 */
package com.tencent.tmf.hotpatch.api;

public class Constanst {

    public static final int CS_CMD = 0x270c; // 拉取补丁指令
    public static final int SC_CMD = 0x4e1c; // 拉取补丁返回指令
    public static final int SC_PUSH = 0x4e1b; // push补丁指令
}
