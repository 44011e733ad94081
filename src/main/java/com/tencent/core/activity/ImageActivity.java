/*
 * Builds a ViewPager in code with a TouchImageAdapter made for the intent's type and handed both
 * lists, and passes each newly selected position to the adapter's showMediaController.
 */
package com.tencent.core.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.base.activity.BaseActivity;
import com.tencent.core.adapter.TouchImageAdapter;

/**
 * Full-screen preview, paged: "extra_type" "previewImage" shows the urls of "extra_list",
 * "previewMedia" the items of "extra_parcelable_list"; "extra_index" is the first page shown.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TouchImageAdapter adapter = new TouchImageAdapter(this, intent.getStringExtra("extra_type"));
        adapter.setPreviewImageList(intent.getStringArrayListExtra("extra_list"));
        adapter.setPreviewMediaList(intent.getParcelableArrayListExtra("extra_parcelable_list"));
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(adapter);
        // Added before setCurrentItem so that the jump to the start page can reach the listener as
        // well.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.showMediaController(position);
            }
        });
        // Without an "extra_index" extra the pager opens on item 0.
        pager.setCurrentItem(intent.getIntExtra("extra_index", 0));
        setContentView(pager);
    }

    /**
     * Horizontal drags page through the items.
     */
    @Override
    public boolean isSwipeBack() {
        return false;
    }
}
