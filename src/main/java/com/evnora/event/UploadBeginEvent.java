package com.evnora.event;

import events.BaseEvent;

/**
 * 发布开始上传：首页切回第一个 tab，相册页关闭。
 */
public class UploadBeginEvent extends BaseEvent {
}
