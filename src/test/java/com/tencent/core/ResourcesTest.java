/*
 * Checks that resources merge: a layout of com.tencent.base inflates in the app's context with
 * both ImageViews found.
 */
package com.tencent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build joins: the project's own layouts and strings reach the app through the generated R classes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void inflatesOwnLayoutAndReadsString() {
        Context context = RuntimeEnvironment.getApplication();
        View header = LayoutInflater.from(context).inflate(com.tencent.base.R.layout.refresh_layout, null);
        assertTrue(header.findViewById(com.tencent.base.R.id.iv_view) instanceof ImageView);
        assertTrue(header.findViewById(com.tencent.base.R.id.iv_view3) instanceof ImageView);
        // Equal ids show the app's and the base module's R classes share one entry in the merged
        // table.
        assertEquals(R.string.app_name, com.tencent.base.R.string.app_name);
        assertEquals("Web App", context.getString(R.string.app_name));
    }
}
