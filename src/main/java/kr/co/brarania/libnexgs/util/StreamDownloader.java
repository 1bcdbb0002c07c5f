/*
 * Wraps the native download calls of JNICall behind one shared current id. startDownload picks
 * either the local start or the file-system start, and either path skips the native call when the
 * id is unchanged. Before the local start, files next to filePath that fall outside a window
 * around the new id are deleted. Media bytes are then read with requestMediaData, or with
 * requestMediaDataOrNull where a failure should become null. All public methods are synchronized
 * on the instance, so a start and a read never overlap.
 */
package kr.co.brarania.libnexgs.util;

import java.io.File;

import kr.co.brarania.mnat.util.JNICall;

/**
 * Tracks which id is currently downloading, so that repeated requests for the same id do not
 * restart the download.
 */
public final class StreamDownloader {
	private final long bufferSize = 0x400000L;
	private boolean libLoaded = false;

	/**
	 * Set to -1 only after loadLibrary returns; otherwise it keeps Java's default 0, and a request
	 * for id 0 then counts as already current.
	 */
	private int currentId;
	/**
	 * When set, non-audio downloads go through the local path and prune old files next to
	 * filePath; audio always uses StartDownloadFS.
	 */
	public boolean localMode = false;
	public String filePath;
	public String secondaryPath;

	public StreamDownloader() {
		try {
			System.loadLibrary("mnat");
			currentId = -1;
			libLoaded = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 without calling native code when id is already current. Otherwise it records id
	 * before pruning, so the kept range is centred on the new id.
	 */
	private int startLocalDownload(int id, int offset) {
		if (id == currentId) {
			return 0;
		}

		currentId = id;
		// An id of 0 skips pruning entirely.
		if (currentId != 0) {
			String path = filePath;
			// The parent of filePath is the folder that is pruned, and every file in it is a
			// candidate for deletion, not only downloads.
			File folder = new File(path).getParentFile();
			if (folder.exists()) {
			    try {
					File[] list = folder.listFiles();
					// listFiles returns null when the folder cannot be listed, which leaves
					// nothing to prune.
					if (list != null) {
						for (File file : list) {
							// Keeps a file by the text after its last "_". A name with no "_" is
							// compared whole, because lastIndexOf returns -1 and substring(0) is
							// the full name.
							if (!isKeptFile(currentId, file.getName().substring(file.getName().lastIndexOf("_") + 1))) {
								// A failed delete is ignored and leaves the file in place.
								file.delete();
							}
						}
					}
				}
			    catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The native start still runs when pruning threw, because the catch only logs.
		return JNICall.StartDownload(id, offset);
	}

	/**
	 * Keeps part "0" and ids currentId-4 through currentId+1; e.g. currentId 10 keeps "6" to "11".
	 * The comparison is on text, so "07" never matches 7.
	 */
	private static boolean isKeptFile(int currentId, String part) {
		if (part.equals("0")) {
			return true;
		} else {
			for (int i = currentId - 4; i < currentId + 2; ++i) {
				if (String.valueOf(i).equals(part)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Synchronized because both download paths read and write the same currentId, so an audio
	 * start also changes what counts as current for the local path.
	 */
	public final synchronized int startDownload(int id, int offset, boolean isAudio) {
		if (localMode && !isAudio) {
			return startLocalDownload(id, offset);
		}

		if (id == currentId) {
			return 0;
		}

		currentId = id;
		// Audio, and every id when localMode is off, takes this file-system start and never
		// prunes.
		return JNICall.StartDownloadFS(id, offset);
	}

	/**
	 * Exceptions from the native read reach the caller unchanged.
	 */
	public final synchronized byte[] requestMediaData(long offset, boolean firstRead) {
		return JNICall.RequestMediaData(offset, firstRead);
	}

	/**
	 * Same native call as requestMediaData, but an Exception is printed and turned into a null
	 * return.
	 */
	public final synchronized byte[] requestMediaDataOrNull(long offset, boolean firstRead) {
		try {
			return JNICall.RequestMediaData(offset, firstRead);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
