/*
 * Serializable description of one file to stream from a server. It holds the host, port, path,
 * site and file ids, size, the mk, rtime and etime values, an optional Subtitle, and an encoded
 * flag with its URL. Each shorter constructor passes defaults down to the widest one, which only
 * stores the values. Callers can use checkRequireField to ask whether the core fields are filled
 * in before using the object. toString dumps those core fields one per line.
 */
package kr.co.brarania.libnexgs.vo;

import java.io.Serializable;

public class StreamContentInfo implements Serializable {
	private String filename;
	private String serverdomain;
	private String serverfilepath;
	private String siteid;
	private String downloadFileName;
	private String mk;
	private String rtime;
	private String encodedurl;
	/**
	 * No constructor sets this field, so it stays null until setStreamFileName is called.
	 */
	private String streamFileName;
	private Subtitle subtitle;
	private int serverport;
	private int etime;
	private boolean encoded;
	private long fileid;
	private long filesize;

	/**
	 * The empty strings and zero numbers make checkRequireField return false for this instance.
	 * Here encodedurl starts as "", but the other shorter constructors leave it null.
	 */
	public StreamContentInfo() {
		this("", "", 0, "", "", 0, "", 0, "", "", 0, null, false, "");
	}

	public StreamContentInfo(String filename, String serverdomain,int serverport, String serverfilepath, String siteid, long fileid, String downloadFileName, long filesize, String mk, String rtime, int etime) {
		// Same as the next constructor, with no subtitle.
		this(filename, serverdomain, serverport, serverfilepath, siteid, fileid, downloadFileName, filesize, mk, rtime, etime, null);
	}

	public StreamContentInfo(String filename, String serverdomain, int serverport, String serverfilepath, String siteid, long fileid, String downloadFileName, long filesize, String mk, String rtime, int etime, Subtitle subtitle) {
		// Marks the content as not encoded and leaves encodedurl null.
		this(filename, serverdomain, serverport, serverfilepath, siteid, fileid, downloadFileName, filesize, mk, rtime, etime, subtitle, false, null);
	}

	/**
	 * Stores every argument as given, without validation. The port comes third and fileid sixth,
	 * not in field order.
	 */
	public StreamContentInfo(String filename, String serverdomain, int serverport, String serverfilepath, String siteid, long fileid, String downloadFileName, long filesize, String mk, String rtime, int etime, Subtitle subtitle, boolean encoded, String encodedUrl) {
		super();
		this.filename = filename;
		this.serverdomain = serverdomain;
		this.serverport = serverport;
		this.serverfilepath = serverfilepath;
		this.siteid = siteid;
		this.fileid = fileid;
		this.filesize = filesize;
		this.downloadFileName = downloadFileName;
		this.mk = mk;
		this.rtime = rtime;
		this.etime = etime;
		this.subtitle = subtitle;
		this.encoded = encoded;
		this.encodedurl = encodedUrl;
	}

	/**
	 * Returns true only when all of these hold: filename, serverdomain, serverfilepath, siteid, mk
	 * and rtime are non-null and non-empty; serverport, filesize and etime are above zero; fileid
	 * is not negative. For example, a serverport of 0 fails the third test. downloadFileName,
	 * subtitle, the encoded pair and streamFileName are not checked. A present subtitle's own
	 * checkRequireField is not called.
	 */
	public boolean checkRequireField() {
		if (filename != null && filename.length() > 0) {
			if (serverdomain != null && serverdomain.length() > 0) {
				if (serverport > 0) {
					if (serverfilepath != null && serverfilepath.length() > 0) {
						if (siteid != null && siteid.length() > 0) {
							// Unlike the other numbers, a fileid of 0 passes.
							if (fileid >= 0) {
								if (filesize > 0L) {
									if (mk != null && mk.length() > 0) {
										if (rtime != null && rtime.length() > 0) {
											if (etime > 0) {
												return true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public boolean getEncoded() {
		return encoded;
	}

	public String getEncodedurl() {
		return encodedurl;
	}

	public int getEtime() {
		return etime;
	}

	public long getFileid() {
		return fileid;
	}

	public String getFilename() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public String getMk() {
		return mk;
	}

	public String getRtime() {
		return rtime;
	}

	public String getServerdomain() {
		return serverdomain;
	}

	public String getServerfilepath() {
		return serverfilepath;
	}

	public int getServerport() {
		return serverport;
	}

	public String getSiteid() {
		return siteid;
	}

	public String getStreamFileName() {
		return streamFileName;
	}

	public Subtitle getSubtitle() {
		return subtitle;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public void setEncoded(boolean encoded) {
		this.encoded = encoded;
	}

	public void setEncodedurl(String encodedurl) {
		this.encodedurl = encodedurl;
	}

	public void setEtime(int etime) {
		this.etime = etime;
	}

	public void setFileid(long fileid) {
		this.fileid = fileid;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public void setMk(String mk) {
		this.mk = mk;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public void setServerdomain(String serverdomain) {
		this.serverdomain = serverdomain;
	}

	public void setServerfilepath(String serverfilepath) {
		this.serverfilepath = serverfilepath;
	}

	public void setServerport(int serverport) {
		this.serverport = serverport;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setStreamFileName(String streamFileName) {
		this.streamFileName = streamFileName;
	}

	public void setSubtitle(Subtitle subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Leaves out subtitle, encoded, encodedurl and streamFileName. Null strings print as "null".
	 */
	public String toString() {
		return "filename : " + filename + System.getProperty("line.separator") +
		"serverdomain : " + serverdomain + System.getProperty("line.separator") +
		"serverport : " + serverport + System.getProperty("line.separator") +
		"serverfilepath : " + serverfilepath + System.getProperty("line.separator") +
		"siteid : " + siteid + System.getProperty("line.separator") +
		"fileid : " + fileid + System.getProperty("line.separator") +
		"filesize : " + filesize + System.getProperty("line.separator") +
		"downloadfilename : " + downloadFileName + System.getProperty("line.separator") +
		"mk : " + mk + System.getProperty("line.separator") +
		"rtime : " + rtime + System.getProperty("line.separator") +
		"etime : " + etime + System.getProperty("line.separator");
	}
}
