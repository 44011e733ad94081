package com.tencent.tmf.profile.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The cursor ProviderDbOperations hands out; the caller closes it.
 */
public class WrappedCursor extends CursorWrapper {
    public WrappedCursor(Cursor cursor) {
        super(cursor);
    }
}
