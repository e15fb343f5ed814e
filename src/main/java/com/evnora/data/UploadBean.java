package com.evnora.data;

/**
 * 当前上传任务（ZZApplication.uploadBean）。
 */
public class UploadBean {
}
