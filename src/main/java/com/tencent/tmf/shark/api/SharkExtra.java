/*
 * Carries a single trace id across processes as a Parcelable. writeToParcel writes only that
 * string, and CREATOR reads it back in the same order. putTraceId returns this, so it can be
 * chained after new.
 */
package com.tencent.tmf.shark.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data that travels with a request or push; today its trace id.
 */
public class SharkExtra implements Parcelable {
    /**
     * May be null; Parcel's writeString and readString carry null through unchanged.
     */
    private String traceId;

    public SharkExtra() {
    }

    public SharkExtra putTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceId);
    }

    public static final Creator<SharkExtra> CREATOR = new Creator<SharkExtra>() {
        @Override
        public SharkExtra createFromParcel(Parcel in) {
            return new SharkExtra().putTraceId(in.readString());
        }

        @Override
        public SharkExtra[] newArray(int size) {
            return new SharkExtra[size];
        }
    };

    @Override
    public String toString() {
        return "SharkExtra{traceId=" + traceId + "}";
    }
}
