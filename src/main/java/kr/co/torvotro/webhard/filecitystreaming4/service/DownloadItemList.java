/*
 * Wraps a list of DownloadItem so a batch can travel through a parcel. After clear the list is
 * null, yet size returns 0, get returns null and add starts a new list, so callers can keep using
 * the object.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DownloadItemList implements Parcelable {
	private ArrayList<DownloadItem> mList = null;
	
	public DownloadItemList() {
		mList = new ArrayList<DownloadItem>();
	}
	
	/**
	 * mList is always null here, so a new list is made. readList uses this class's loader to find
	 * DownloadItem's CREATOR.
	 */
	public DownloadItemList(Parcel in) {
		if (mList == null) {
			mList = new ArrayList<DownloadItem>();
		}
		in.readList(mList, getClass().getClassLoader());
	}
	
	public int size() {
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}
	
	public void add(DownloadItem aItem) {
		if (mList == null) {
			mList = new ArrayList<DownloadItem>();
		}
		mList.add(aItem);
	}
	
	/**
	 * Returns null rather than throwing for an index at or past the end.
	 */
	public DownloadItem get(int aIndex) {
		if (mList != null && mList.size() > aIndex) {
			return mList.get(aIndex);
		}
		return null;
	}

	public void clear() {
		if (mList != null) {
			mList.clear();
		}
		mList =null ;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(mList);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<DownloadItemList> CREATOR = new Parcelable.Creator<DownloadItemList>() {
		public DownloadItemList createFromParcel(Parcel in) {
			return new DownloadItemList(in);
		}

		public DownloadItemList[] newArray(int size) {
			return new DownloadItemList[size];
		}
	};
}
