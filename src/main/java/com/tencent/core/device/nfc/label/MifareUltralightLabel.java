/*
 * Supplies the MifareUltralight technology of the intent's tag; a null result from get leaves
 * every template operation failing.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;

public class MifareUltralightLabel extends AbsNfcLabel {

    public MifareUltralightLabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return MifareUltralight.get(tag);
    }
}
