/*
 * Mutable cue that holds its start and end both as text and as seconds. The setters do not keep
 * the two forms in step, so each form has to be set separately.
 */
package com.braredex.uhouzz.model.bean;

/**
 * 一条 VTT 字幕
 */
public class Subtitle {

	private String startTime;
	private String endTime;
	private double startSecond;
	private double endSecond;
	/**
	 * Starts as an empty string, so getText returns null only after setText(null).
	 */
	private String text = "";

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public double getStartSecond() {
		return startSecond;
	}

	public void setStartSecond(double startSecond) {
		this.startSecond = startSecond;
	}

	public double getEndSecond() {
		return endSecond;
	}

	public void setEndSecond(double endSecond) {
		this.endSecond = endSecond;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
