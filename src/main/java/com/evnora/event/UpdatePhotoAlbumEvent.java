/*
 * The item is sent as-is; nothing here copies or validates it.
 */
package com.evnora.event;

import com.evnora.data.MediaItem;

import events.BaseEvent;

/**
 * 切换相册里某一项（按 path 匹配）的选中状态，mediaItem.isSelected 为切换前的状态。
 */
public class UpdatePhotoAlbumEvent extends BaseEvent {
    public MediaItem mediaItem;
}
