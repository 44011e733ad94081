/*
 * Gives AbsNfcLabel the IsoDep technology of the intent's tag; a null result makes every template
 * operation fail.
 */
package com.tencent.core.device.nfc.label;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;

public class IsoDepLabel extends AbsNfcLabel {

    public IsoDepLabel(Intent intent) {
        super(intent);
    }

    @Override
    protected TagTechnology getTechnology(Tag tag) {
        return IsoDep.get(tag);
    }
}
