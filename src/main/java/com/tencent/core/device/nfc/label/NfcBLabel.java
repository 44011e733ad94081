/*
 * Gives AbsNfcLabel the NfcB technology of the tag; a null result from get makes the operations
 * fail.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;

public class NfcBLabel extends AbsNfcLabel {

    public NfcBLabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return NfcB.get(tag);
    }
}
