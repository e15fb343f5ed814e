package com.braredex.uhouzz.model.bean;

public class UiucOpenShareBean {

	public Object msg;
	public int hide_web;
	public Object webConfig;
}
