/*
 * Preview settings holding a start index, a share flag and an untyped image list; it has no error
 * fields.
 */
package com.braredex.uhouzz.model;

import java.util.ArrayList;

/**
 * 图片预览参数
 */
public class ImageResult {

	public int index;
	public boolean showShare;
	public ArrayList<Object> images;
}
