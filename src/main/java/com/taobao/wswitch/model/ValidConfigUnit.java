package com.taobao.wswitch.model;

/**
 * One config item. With a timer (startTime, stopTime: epoch milliseconds, either may be null) its
 * value holds only inside [startTime, stopTime]; outside it restoreValue holds.
 */
public class ValidConfigUnit {

	private String key;
	private String value;
	private String restoreValue;
	private Long startTime;
	private Long stopTime;

	public ValidConfigUnit() {

	}

	public ValidConfigUnit(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String selectValidValue() {
		long now = System.currentTimeMillis();
		if ((startTime != null && now < startTime.longValue())
				|| (stopTime != null && now > stopTime.longValue())) {
			return restoreValue;
		}
		return value;
	}

	public void setRestoreValue(String restoreValue) {
		this.restoreValue = restoreValue;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setStopTime(Long stopTime) {
		this.stopTime = stopTime;
	}

	@Override
	public String toString() {
		return "ValidConfigUnit [key=" + key + ", value=" + value + ", restoreValue="
				+ restoreValue + ", startTime=" + startTime + ", stopTime=" + stopTime + "]";
	}
}
