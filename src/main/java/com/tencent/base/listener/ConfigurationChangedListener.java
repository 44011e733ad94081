/*
 * Single callback that delivers the new Configuration after a configuration change.
 */
package com.tencent.base.listener;

import android.content.res.Configuration;

public interface ConfigurationChangedListener {
    void onChange(Configuration newConfig);
}
