/*
 * Supplies the NfcA technology of the intent's tag; a null result makes every template operation
 * fail.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

public class NfcALabel extends AbsNfcLabel {

    public NfcALabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return NfcA.get(tag);
    }
}
