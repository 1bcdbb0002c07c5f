/*
 * Describes one download as it passes between the download service and its clients: identity and
 * paths, speed limit, size and progress, state and last error. writeToParcel and the Parcel
 * constructor carry the same fields in the same order. downType, fileIndex and idx are not among
 * them, so a copy read from a parcel has them at their defaults (NOMAL, empty, empty).
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {
	
	/**
	 * Both enums cross the parcel by constant name and are rebuilt with valueOf. Each side
	 * therefore needs the same constants, or reading fails with IllegalArgumentException.
	 */
	public enum ERROR_TYPE {
		NO_ERROR,
		SAVE_PATH_ERROR,
		STORAGE_NOT_ENOUGH,
		FILE_NOT_FOUND,
		NETWORK_MISSING,
        LTE_BLOCK_ERROR,
		UNKNOWN_ERROR
	}
	public enum DOWNLOAD_FILE_STATE {
		WAIT,
		WAIT_RETRY,
		DOWNLOADING,
		STOPPING,
		STOPED,
		COMPLETE,
		ERROR,
		UNKNOWN
	}

	private DownloadService.DOWN_TYPE downType = DownloadService.DOWN_TYPE.NOMAL;

	private String fileIndex = "";

	private String idx = "";
	private String filename = "";
	private String orgFilename = "";
	private String md5sum = "";
	private String downloadUrl = "";
	private String savePath = "";
	private String tempDownloadPath = "";
	private String limitSpeed = "0"; //제한속도
	private String lastError = "";		// 오류 발생시 텍스트
	private Long fileSize = (long) 0;			// Byte단위(KB X 1024)
	private Long currentSize = (long) 0;		// Byte단위(KB X 1024)
	private Double currentSpeed = (double) 0;	// KB단위(Byte / 1024)
	private Long setUrlTime = (long) 0;	// URL 받은 시간

	private DOWNLOAD_FILE_STATE state = DOWNLOAD_FILE_STATE.WAIT;
	private ERROR_TYPE errorType = ERROR_TYPE.NO_ERROR;
	
	public DownloadItem() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side only shifts every later read.
	 */
	public DownloadItem(Parcel in) {
		filename = in.readString();
		orgFilename = in.readString();
		md5sum = in.readString();
		downloadUrl = in.readString();
		savePath = in.readString();
		tempDownloadPath = in.readString();
		limitSpeed = in.readString();
		lastError = in.readString();
		fileSize = in.readLong();
		currentSize = in.readLong();
		currentSpeed = in.readDouble();
		setUrlTime = in.readLong();
		state = DOWNLOAD_FILE_STATE.valueOf(in.readString());
		errorType = ERROR_TYPE.valueOf(in.readString());
	}
	
	public DownloadService.DOWN_TYPE getDownType() {
		return downType;
	}

	public void setDownType(DownloadService.DOWN_TYPE downType) {
		this.downType = downType;
	}

	public String getFileIndex() {
		return fileIndex;
	}

	public void setFileIndex(String aFileIndex) {
		fileIndex = aFileIndex;
	}

	synchronized public void setIdx(String aIdx) {
		idx = aIdx;
	}
	
	synchronized public void setFilename(String aFilename) {
		filename = aFilename;
	}
	
	synchronized public void setOrgFilename(String aOrgFilename) {
		orgFilename = aOrgFilename;
	}

	synchronized public void setMD5SUM(String aMD5SUM) {
		md5sum = aMD5SUM;
	}
	
	synchronized public void setDownloadUrl(String aUrl) {
		downloadUrl = aUrl;
	}

	synchronized public void setSavePath(String aSavePath) {
		savePath = aSavePath;
	}
	
	synchronized public void setTempDownloadPath(String aTempSavePath) {
		tempDownloadPath = aTempSavePath;
	}
	
	synchronized public void setLimitSpeed(String aLimitSpeed) {
		limitSpeed = aLimitSpeed;
	}
	
	synchronized public void setFileSize(long aFileSize) {
		fileSize = aFileSize;
	}
	
	synchronized public void setCurrentSize(long aCurrentSize) {
		currentSize = aCurrentSize;
	}
	
	synchronized public void setSpeed(double aSpeed) {
		currentSpeed = aSpeed;
	}

	synchronized public void setState(DOWNLOAD_FILE_STATE aState) {
		state = aState;
	}

	synchronized public void setError(ERROR_TYPE aError) {
		errorType = aError;
	}

	synchronized public void setErrorString(String aErrorString) {
		lastError = aErrorString;
	}
	
	synchronized public void setUrlTime(long aTime) {
		setUrlTime = aTime;
	}
	
	public String getIdx() {
		return idx;
	}
	
	public String getFilename() {
		return filename;
	}

	public String getOrgFilename() {
		return orgFilename;
	}
	
	public String getMD5SUM() {
		return md5sum;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public String getSavePath() {
		return savePath;	
	}
	
	/**
	 * Returns the temporary path set by setTempDownloadPath, not savePath.
	 */
	public String getDownloadPath() {
		return tempDownloadPath;	
	}

	public String getLimitSpeed() {
		return limitSpeed;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public long getCurrentSize() {
		return currentSize;
	}
	
	public double getSpeed() {
		return currentSpeed;
	}
	
	public long getUrlTime() {
		return setUrlTime;
	}
	
	/**
	 * Formats the KB/s speed for display. Above 1024 it divides by 1024 and keeps one decimal,
	 * e.g. 2048.0 gives 2.0MB/s. At or below 1024 the raw double is printed, e.g. 512.0 gives
	 * 512.0KB/s. String.format uses the default locale, so the decimal mark can be a comma.
	 */
	public String getSpeedtoString() {
		if (currentSpeed > 1024) {
			return String.format("%.1f", currentSpeed / 1024) + "MB/s"; 
		} else {
			return currentSpeed + "KB/s"; 
		}
	}

	public String getErrorString() {
		return lastError;
	}
	
	public DOWNLOAD_FILE_STATE getState() {
		return state;	
	}
	
	public ERROR_TYPE getError() {
		return errorType;
	}
	 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeString(orgFilename);
		dest.writeString(md5sum);
		dest.writeString(downloadUrl);
		dest.writeString(savePath);
		dest.writeString(tempDownloadPath);
		dest.writeString(limitSpeed);
		dest.writeString(lastError);
		dest.writeLong(fileSize);
		dest.writeLong(currentSize);
		dest.writeDouble(currentSpeed);
		dest.writeLong(setUrlTime);
		dest.writeString(state.name());
		dest.writeString(errorType.name());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Lets Android rebuild items from a parcel, including inside DownloadItemList's readList.
	 */
	public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
		public DownloadItem createFromParcel(Parcel in) {
			return new DownloadItem(in);
		}

		public DownloadItem[] newArray(int size) {
			return new DownloadItem[size];
		}
	};

}
