/*
 * Gives AbsNfcLabel the NfcV technology of the tag; a null result makes every template operation
 * fail.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;

public class NfcVLabel extends AbsNfcLabel {

    public NfcVLabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return NfcV.get(tag);
    }
}
