/*
 * Keeps one shared reporter, created on first access to the holder class, holding its Context
 * weakly plus the event to report.
 */
package com.tencent.could.component.common.eventreport.api;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 事件上报类
 *
 */

public class EventReporter {

    public WeakReference<Context> contextRef;
    public EventInfo eventInfo;

    public static final class SingletonHolder {
        public static final EventReporter instance = new EventReporter();
    }

}
