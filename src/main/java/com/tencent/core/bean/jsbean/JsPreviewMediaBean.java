/*
 * Makes a media preview request Parcelable at three levels. The outer bean writes its callback and
 * then its DataBean; DataBean writes the current index, the menu string and the SourcesData list;
 * each SourcesData writes url, type and poster. Each level reads back through its static CREATOR
 * in the same order it writes, so moving one write without its read shifts every later field.
 */
package com.tencent.core.bean.jsbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JsPreviewMediaBean implements Parcelable {

    public String callback;
    public DataBean data;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callback);
        // Stores DataBean with its class name, so the reader needs DataBean's class loader; a null
        // data is written and read back as null.
        dest.writeParcelable(this.data, flags);
    }

    /**
     * The only constructor takes a Parcel, so none of these three types has a no-arg constructor.
     */
    public JsPreviewMediaBean(Parcel in) {
        this.callback = in.readString();
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    public static class DataBean implements Parcelable {
        public int current;
        public String showmenu;
        public ArrayList<SourcesData> sources;


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.current);
            dest.writeString(this.showmenu);
            // A typed list stores no class names, so the reader must pass SourcesData.CREATOR; a
            // null list comes back null.
            dest.writeTypedList(this.sources);
        }

        public DataBean(Parcel in) {
            this.current = in.readInt();
            this.showmenu = in.readString();
            this.sources = in.createTypedArrayList(SourcesData.CREATOR);
        }

        /**
         * Lets Parcel readers rebuild DataBean; newArray only allocates an empty array of the
         * given size.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so the contents flag stays zero here and in the
            // other two types.
            return 0;
        }
    }

    public static class SourcesData implements Parcelable {

        public String url;
        public String type;
        public String poster;
        public SourcesData(Parcel in) {
            url = in.readString();
            type = in.readString();
            poster = in.readString();
        }

        public static final Creator<SourcesData> CREATOR = new Creator<SourcesData>() {
            @Override
            public SourcesData createFromParcel(Parcel in) {
                return new SourcesData(in);
            }

            @Override
            public SourcesData[] newArray(int size) {
                return new SourcesData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(type);
            dest.writeString(poster);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JsPreviewMediaBean> CREATOR = new Creator<JsPreviewMediaBean>() {
        @Override
        public JsPreviewMediaBean createFromParcel(Parcel source) {
            return new JsPreviewMediaBean(source);
        }

        @Override
        public JsPreviewMediaBean[] newArray(int size) {
            return new JsPreviewMediaBean[size];
        }
    };
}
