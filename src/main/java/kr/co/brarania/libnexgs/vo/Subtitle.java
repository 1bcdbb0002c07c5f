/*
 * Serializable location of a subtitle file on a server, held by StreamContentInfo: host, port,
 * path, site id, site file id, size and file name. Fields have getters and setters,
 * checkRequireField tests the core ones, and toString prints them one per line.
 */
package kr.co.brarania.libnexgs.vo;

import java.io.Serializable;

public class Subtitle implements Serializable {
	private String serverdomain;
	private String serverfilepath;
	private String siteid;
	private String filename;
	private int serverport;
	private long filesize;
	private long sitefileid;

	public Subtitle() {
		// Uses empty strings and zeros, so checkRequireField returns false until the required
		// fields are set.
		this("", 0, "", "", 0, 0L, "");
	}

	/**
	 * Argument order is domain, port, path, siteid, sitefileid, filesize, and filename last, which
	 * is not the field order.
	 */
	public Subtitle(String serverdomain, int serverport, String serverfilepath, String siteid, long sitefileid, long filesize, String filename) {
		super();
		this.serverdomain = serverdomain;
		this.serverport = serverport;
		this.serverfilepath = serverfilepath;
		this.siteid = siteid;
		this.sitefileid = sitefileid;
		this.filesize = filesize;
		this.filename = filename;
	}

	/**
	 * Returns true only when filename, serverdomain, serverfilepath and siteid are non-null and
	 * non-empty, and serverport and filesize are above zero. sitefileid is not checked at all.
	 */
	public boolean checkRequireField() {
		if (filename != null && filename.length() > 0) {
			if (serverdomain != null && serverdomain.length() > 0) {
				if (serverport > 0) {
					if (serverfilepath != null && serverfilepath.length() > 0) {
						if (siteid != null && siteid.length() > 0) {
							if (filesize > 0L) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * The accessors spell FileName and SiteFileId with capitals, while the fields are all lower
	 * case.
	 */
	public String getFileName() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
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

	public long getSiteFileId() {
		return sitefileid;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setFileName(String fileName) {
		filename = fileName;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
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

	public void setSiteFileId(long sitefileid) {
		this.sitefileid = sitefileid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String toString() {
		return "serverdomain : " + serverdomain + System.getProperty("line.separator") +
		"serverport : " + serverport + System.getProperty("line.separator") +
		"serverfilepath : " + serverfilepath + System.getProperty("line.separator") +
		"siteid : " + siteid + System.getProperty("line.separator") +
		"sitefileid : " + sitefileid + System.getProperty("line.separator") +
		"filesize : " + filesize + System.getProperty("line.separator") +
		"filename : " + filename + System.getProperty("line.separator");
	}
}
