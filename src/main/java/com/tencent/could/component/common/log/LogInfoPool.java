/*
 * Singleton ObjectPool of LogInfo records, created with size argument 30 when InstanceHolder is
 * first accessed.
 */
package com.tencent.could.component.common.log;

import com.tencent.could.component.common.utils.ObjectPool;

public class LogInfoPool{
    public ObjectPool<LogInfo> pool = new ObjectPool<>(30, "LogInfoPool");

    public static final class InstanceHolder{
        public static final LogInfoPool instance = new LogInfoPool();
    }
}
