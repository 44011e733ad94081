package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;

/**
 * One technology of the tag delivered in a tag intent; without a tag (or when the tag lacks the
 * technology) its operations fail.
 */
public abstract class AbsNfcLabel {

    protected final Tag tag;
    private AbsNfcLabelTemplate template;

    public AbsNfcLabel(Intent intent) {
        // No intent or no EXTRA_TAG leaves tag null.
        tag = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    /**
     * The technology of tag (not null).
     */
    protected abstract TagTechnology getTechnology(Tag tag);

    /**
     * The same technology object for every call, so that its connection lasts.
     */
    public AbsNfcLabelTemplate getAbsNfcLabelSimple() {
        if (template == null) {
            // Made once. Without a tag it holds no technology and every operation fails.
            template = new AbsNfcLabelTemplate(tag == null ? null : getTechnology(tag));
        }
        return template;
    }
}
