/*
 * Wraps a list of DownloadItem objects so the whole list can be written to and rebuilt from a
 * Parcel. writeToParcel writes the list, and CREATOR rebuilds it through the Parcel constructor in
 * the same order.
 */
package kr.co.torvotro.webhard.filecitystreaming4.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;

public class DownloadItemParcel implements Parcelable {
    public ArrayList<DownloadItem> mItems = null;

    public DownloadItemParcel() {

    }

    public DownloadItemParcel(Parcel in) {
        if (mItems == null) mItems = new ArrayList<DownloadItem>();
        // Uses this class's loader so the DownloadItem elements can be resolved when read; each
        // element must be a type Parcel.writeValue supports.
        in.readList(mItems, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(mItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadItemParcel> CREATOR = new Parcelable.Creator<DownloadItemParcel>() {
        @Override
        public DownloadItemParcel createFromParcel(Parcel source) {
            return new DownloadItemParcel(source);
        }

        @Override
        public DownloadItemParcel[] newArray(int size) {
            return new DownloadItemParcel[size];
        }
    };
}
