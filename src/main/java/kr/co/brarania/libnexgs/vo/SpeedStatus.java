/*
 * Mutable pair of a speed, kept as a long, and a remaining time, kept as an int. toString prints
 * each on its own line.
 */
package kr.co.brarania.libnexgs.vo;

public class SpeedStatus {
	private long speed = 0L;
	private int remainTime = 0;

	public SpeedStatus() {
	}

	/**
	 * Takes remainTime first, then speed.
	 */
	public SpeedStatus(int remainTime, long speed) {
		this.remainTime = remainTime;
		this.speed = speed;
	}

	public int getRemainTime() {
		return remainTime;
	}

	public long getSpeed() {
		return speed;
	}

	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	@Override
	public String toString() {
		return "Speed : " + speed + System.getProperty("line.separator") +
		"RemainTime : " + remainTime + System.getProperty("line.separator");
	}
}
