/*
 * Supplies the NfcF technology of the intent's tag; without it, every template operation returns
 * false or null.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;

public class NfcFLabel extends AbsNfcLabel {

    public NfcFLabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return NfcF.get(tag);
    }
}
