/*
 * Callback taking an int action code, such as the WXClickAction constants the title bar sends.
 */
package com.tencent.base.wxstyle;

public interface WXClickListener {

    void onClick(int action);
}
