/*
 * Mutable snapshot of a download's progress: current speed, three-second speed, amount downloaded,
 * a speed limit, a state code and an error message. The no-arg constructor leaves the numbers at
 * zero and the message empty. Every field has a plain getter and setter.
 */
package kr.co.brarania.libnexgs.vo;

public class HttpDownStatus {
	private String ErrMsg = "";

	private int Speed = 0;
	private int State = 0;
	private int DownSize = 0;
	private int Speed3s = 0;
	private int LimSpeed = 0;

	public HttpDownStatus() {

	}

	/**
	 * Arguments come in the order speed, downSize, state, errMsg, speed3s, limSpeed, which is not
	 * the field order.
	 */
	public HttpDownStatus(int speed, int downSize, int state, String errMsg, int speed3s, int limSpeed) {
		Speed = speed;
		State = state;
		ErrMsg = errMsg;
		DownSize = downSize;
		Speed3s = speed3s;
		LimSpeed = limSpeed;
	}

	public int getDownSize() {
		return DownSize;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public int getLimSpeed() {
		return LimSpeed;
	}

	public int getSpeed() {
		return Speed;
	}

	public int getSpeed3s() {
		return Speed3s;
	}

	public int getState() {
		return State;
	}

	public void setDownSize(int downsize) {
		DownSize = downsize;
	}

	public void setErrMsg(String error) {
		ErrMsg = error;
	}

	public void setLimSpeed(int limspeed) {
		LimSpeed = limspeed;
	}

	public void setSpeed(int speed) {
		Speed = speed;
	}

	public void setSpeed3s(int speed) {
		Speed3s = speed;
	}

	public void setState(int state) {
		State = state;
	}
}
