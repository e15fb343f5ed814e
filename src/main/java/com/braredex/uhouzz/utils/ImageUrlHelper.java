/*
 * Builds image URLs with x-oss-process query suffixes, but only for URLs that contain IMAGE_HOST.
 * resizeUrl appends resize parameters chosen by a mode constant, and applyStyle appends one fixed
 * style suffix per style constant. Both are reached through the eagerly created singleton.
 * preloadImage is static and uses Glide to download the file and report it through an
 * ImageLoadCallback.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import callback.ImageLoadCallback;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 这个类用于处理图片的 url，所有用 {@link #getInstance()} 获取ImageUrlHelper的实例，再进行后续操作
 */
public class ImageUrlHelper {

    /**
     * Created when the class loads; with the private constructor, this is the only instance.
     */
    private static ImageUrlHelper instance = new ImageUrlHelper();

    /**
     * resizeUrl and applyStyle return a URL unchanged unless it contains this host.
     */
    public static final String IMAGE_HOST = "pic.imagecdn.example";

    /** 列表头像的样式 */
    public final static String STYLE_SUFFIX_AVATAR = "?x-oss-process=style/avatar";
    /** 笔记列表封面的样式 */
    public final static String STYLE_SUFFIX_NOTE_ITEM = "?x-oss-process=style/noteitem-cell";
    /** 房源首页滑动栏的显示样式 */
    public final static String STYLE_SUFFIX_HOME_TOP = "?x-oss-process=style/home-top";
    /** 房源周边栏的显示样式 */
    public final static String STYLE_SUFFIX_HOUSE_AROUND = "?x-oss-process=style/house-around";
    /** 房源列表的显示样式 */
    public final static String STYLE_SUFFIX_HOME_ITEM = "?x-oss-process=style/home-item";
    /** 房源列表的显示样式 */
    public final static String STYLE_SUFFIX_HOUSE_LIST = "?x-oss-process=style/house-list";
    /** 自动方向转为WEBP */
    public final static String STYLE_SUFFIX_AUTO_ORIENT_WEBP = "?x-oss-process=image/auto-orient,0/format,webp";


    /**
     * @see #STYLE_AVATAR
     * @see #STYLE_NOTE_ITEM
     * @see #STYLE_HOME_TOP
     * @see #STYLE_HOUSE_AROUND
     * @see #STYLE_HOME_ITEM
     * @see #STYLE_HOUSE_LIST
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageStyle{}
    /**
     * Style codes read by applyStyle's switch. Each of 0–6 appends its matching STYLE_SUFFIX
     * constant. ImageStyle has source retention, so it is kept only in source.
     */
    public static final int STYLE_AVATAR = 0;
    public static final int STYLE_NOTE_ITEM = 1;
    public static final int STYLE_HOME_TOP = 2;
    public static final int STYLE_HOUSE_AROUND = 3;
    public static final int STYLE_HOME_ITEM = 4;
    public static final int STYLE_HOUSE_LIST = 5;
    /** 自动方向转为WEBP */
    public static final int STYLE_AUTO_ORIENT_WEBP = 6;
    /**
     * STYLE_NONE appends nothing, while any value outside 0–7 falls to applyStyle's default and
     * gets the auto-orient WEBP suffix.
     */
    public static final int STYLE_NONE = 7;

    private ImageUrlHelper() {}

    public static ImageUrlHelper getInstance() {
        return instance;
    }


    /**
     * downloadOnly fetches the file without decoding it into a bitmap, and preload starts the
     * request without a view. callback must be non-null, because both listener methods call it
     * directly.
     */
    public static void preloadImage(Context context, String url, ImageLoadCallback callback){
        Glide.with(context)
                .downloadOnly()
                .load(url).listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        callback.fail();
                        // Returning false leaves the event unconsumed, so Glide carries on with
                        // its normal handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                        callback.onSuccess(resource);
                        return false;
                    }
                }).preload();
    }


    /** 按高度缩放 */
    public static final int RESIZE_HEIGHT_ONLY = 0;
    /** 按固定宽高 */
    public static final int RESIZE_FIXED = 1;     
    /**
     * Mapped in resizeUrl to m_lfit, m_mfit and m_fill; NONE and ORIGINAL both leave the URL as it
     * is.
     */
    public static final int RESIZE_LFIT = 2;
    public static final int RESIZE_MFIT = 3;
    public static final int RESIZE_FILL = 4;
    public static final int RESIZE_NONE = 5;
    public static final int RESIZE_ORIGINAL = 6;

    /**
     * 阿里云 resize，不在以下 mode 中的取值不追加处理参数
     * @see #RESIZE_FIXED
     * @see #RESIZE_LFIT
     * @see #RESIZE_MFIT
     * @see #RESIZE_FILL
     * @see #RESIZE_NONE
     * @see #RESIZE_ORIGINAL
     * @see #RESIZE_HEIGHT_ONLY
     */
    public String resizeUrl(String url, Integer height, Integer width, Integer mode) {
        // An empty url returns an empty string instead of the input.
        if (StringUtils2.isEmpty(url)) {
            return "";
        }

        // The buffer is only turned back into the result when the host matches.
        StringBuffer oriUrl = new StringBuffer(url);
        if (url.contains(IMAGE_HOST)) {
            // mode is an Integer unboxed by the switch, so it must be non-null here. Values that
            // match no case return the URL unchanged.
            switch (mode) {
                case RESIZE_ORIGINAL:
                    break;
                case RESIZE_NONE:
                    break;
                case RESIZE_FILL:
                    // Example: ".../a.jpg" with height 200 and width 300 becomes
                    // ".../a.jpg?x-oss-process=image/resize,m_fill,h_200,w_300/format,webp". A
                    // null Integer is written as "null".
                    oriUrl.append("?x-oss-process=image/resize,m_fill,h_");
                    oriUrl.append(String.valueOf(height));
                    oriUrl.append(",w_");
                    oriUrl.append(String.valueOf(width));
                    oriUrl.append("/format,webp");
                    break;
                case RESIZE_MFIT:
                    oriUrl.append("?x-oss-process=image/resize,m_mfit,h_");
                    oriUrl.append(String.valueOf(height));
                    oriUrl.append(",w_");
                    oriUrl.append(String.valueOf(width));
                    oriUrl.append("/format,webp");
                    break;
                case RESIZE_LFIT:
                    oriUrl.append("?x-oss-process=image/resize,m_lfit,h_");
                    oriUrl.append(String.valueOf(height));
                    oriUrl.append(",w_");
                    oriUrl.append(String.valueOf(width));
                    oriUrl.append("/format,webp");
                    break;
                case RESIZE_FIXED:
                    oriUrl.append("?x-oss-process=image/resize,m_fixed,h_");
                    oriUrl.append(String.valueOf(height));
                    oriUrl.append(",w_");
                    oriUrl.append(String.valueOf(width));
                    oriUrl.append("/format,webp");
                    break;
                case RESIZE_HEIGHT_ONLY:
                    // Only the height is sent; width is ignored and no WEBP format step is added.
                    oriUrl.append("?x-oss-process=image/resize,h_");
                    oriUrl.append(String.valueOf(height));
                    break;
            }
            // For ORIGINAL and NONE, the buffer still equals the input, so the result is the same
            // text.
            url = oriUrl.toString();
        }
        return url;
    }

    /**
     * 应用阿里云 style 样式到 url 上
     * @see #STYLE_AVATAR
     * @see #STYLE_NOTE_ITEM
     * @see #STYLE_HOME_TOP
     * @see #STYLE_HOUSE_AROUND
     * @see #STYLE_HOME_ITEM
     */
    public String applyStyle(String url, @ImageStyle int style) {
        // Only null becomes ""; unlike resizeUrl, an empty string passes through unchanged.
        if (url == null) {
            return "";
        }
        if (url.contains(IMAGE_HOST)) {
            switch (style) {
                case STYLE_AVATAR:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_AVATAR).toString();
                    break;
                case STYLE_NOTE_ITEM:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_NOTE_ITEM).toString();
                    break;
                case STYLE_HOME_TOP:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_HOME_TOP).toString();
                    break;
                case STYLE_HOUSE_AROUND:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_HOUSE_AROUND).toString();
                    break;
                case STYLE_HOUSE_LIST:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_HOUSE_LIST).toString();
                    break;
                case STYLE_HOME_ITEM:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_HOME_ITEM).toString();
                    break;
                case STYLE_AUTO_ORIENT_WEBP:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_AUTO_ORIENT_WEBP).toString();
                    break;
                case STYLE_NONE:
                    break;
                // Example: style 9 is treated the same as STYLE_AUTO_ORIENT_WEBP.
                default:
                    url = new StringBuffer(url).append(STYLE_SUFFIX_AUTO_ORIENT_WEBP).toString();
            }
        }
        return url;
    }

}
