/*
 * Mutable counts and speeds for servers and peers. Each value defaults to zero and has a plain
 * getter and setter.
 */
package kr.co.brarania.libnexgs.vo;

public class PeerStatus {
	private int serverCount = 0;
	private int serverSpeed = 0;
	private int peerCount = 0;
	private int peerSpeed = 0;

	public PeerStatus() {
	}

	/**
	 * Parameter order is server count, server speed, peer count, peer speed.
	 */
	public PeerStatus(int serverCount, int serverSpeed,
                      int peerCount, int peerSpeed) {
		this.serverCount = serverCount;
		this.serverSpeed = serverSpeed;
		this.peerCount = peerCount;
		this.peerSpeed = peerSpeed;
	}

	public int getPeerCount() {
		return peerCount;
	}

	public int getPeerSpeed() {
		return peerSpeed;
	}

	public int getServerCount() {
		return serverCount;
	}

	public int getServerSpeed() {
		return serverSpeed;
	}

	public void setPeerCount(int peerCount) {
		this.peerCount = peerCount;
	}

	public void setPeerSpeed(int peerSpeed) {
		this.peerSpeed = peerSpeed;
	}

	public void setServerCount(int serverCount) {
		this.serverCount = serverCount;
	}

	public void setServerSpeed(int serverSpeed) {
		this.serverSpeed = serverSpeed;
	}

	@Override
	public String toString() {
		// Builds one "Name : value" line per field in that same order. Each line ends with the
		// platform's line separator, so the text also ends with a separator.
		return "ServerCount : " + serverCount + System.getProperty("line.separator") +
		"ServerSpeed : " + serverSpeed + System.getProperty("line.separator") +
		"PeerCount : " + peerCount + System.getProperty("line.separator") +
		"PeerSpeed : " + peerSpeed + System.getProperty("line.separator");
	}
}
