/*
 * Supplies the MifareClassic technology of the tag; when get returns null, the template's
 * operations all report failure.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;

public class MifareClassicLabel extends AbsNfcLabel {

    public MifareClassicLabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return MifareClassic.get(tag);
    }
}
