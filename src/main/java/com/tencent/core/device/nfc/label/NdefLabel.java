/*
 * Gives AbsNfcLabel the Ndef technology of the tag; without it, every template operation returns
 * false or null.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;

public class NdefLabel extends AbsNfcLabel {

    public NdefLabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return Ndef.get(tag);
    }
}
