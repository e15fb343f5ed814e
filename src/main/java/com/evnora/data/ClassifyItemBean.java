/*
 * Data holder whose list starts as an empty ArrayList, so appending needs no null check.
 */
package com.evnora.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册分类：name 为分类名，path 为封面图，total 为数量，list 为该分类下的媒体。
 */
public class ClassifyItemBean {
    public String name;
    public String path;
    public int total;
    public List<MediaItem> list = new ArrayList<>();
}
