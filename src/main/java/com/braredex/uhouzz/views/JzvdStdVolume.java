/*
 * Extends the JzvdStd player with a volume toggle and switchable subtitle tracks. Fullscreen
 * always plays at full volume, while normal screen follows volumeOn, and each screen change or
 * entry into the playing state reapplies the volume. showSubtitles receives the track list, puts a
 * "close" entry at index 0 and loads the entry at index 1 at once; the subtitle button opens a
 * popup to pick another. Each load finds a file through the subtitlePaths cache, then the Download
 * folder on disk, then a download. loadSubtitles parses it into subtitles and sets
 * subtitleVisible, and onProgress then shows the cue for the current second.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.model.bean.SubTitleBean;
import com.braredex.uhouzz.model.bean.Subtitle;
import com.braredex.uhouzz.utils.FileUtils2;
import com.braredex.uhouzz.utils.PopWindosUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.utils.SubtitleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video player view that adds a volume toggle and subtitle tracks. volumeOn starts false, so
 * outside fullscreen playback is muted until the user taps the volume button.
 */
public class JzvdStdVolume extends JzvdStd {

    /**
     * Fullscreen forces full volume without changing this flag, so leaving fullscreen through
     * setScreenNormal brings back the user's own choice.
     */
    boolean volumeOn;

    public JzvdStdVolume(Context context) {
        super(context);
    }

    public JzvdStdVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public int getLayoutId() {
        // init looks up volume, replay_text, iv_subtitle, ll_subtitle, tv_subtitle_content,
        // surface_container and ll_shadow_bottom in this layout, so every one of those ids must
        // exist in it.
        return R.layout.layout_std_with_volume_button;
    }

    ImageView volumeIcon;
    TextView replayText;
    ImageView subtitleIcon;
    /**
     * Replaced as a whole by loadSubtitles and read on each onProgress tick to find the active
     * cue.
     */
    private List<Subtitle> subtitles = new ArrayList<>();//字幕列表
    /**
     * Maps a track's url to a local subtitle file path that has already been found or downloaded,
     * so later picks of that track skip the disk check and the download.
     */
    private Map<String, String> subtitlePaths = new HashMap<>();
    private LinearLayout subtitleLayout;
    private TextView subtitleContent;
    /**
     * Index into subtitleBeans, where 0 is the "close" entry that showSubtitles adds, so 1 is the
     * first real track. It is passed to the popup as the current choice and updated with the
     * user's pick.
     */
    private int selectedSubtitleIndex = 1;
    private boolean subtitleVisible = false;//是否显示字幕
    private FrameLayout surfaceContainer;
    private LinearLayout bottomShadow;
    /**
     * After showSubtitles runs, this is the caller's own list object, with the "close" entry added
     * at 0.
     */
    List<SubTitleBean> subtitleBeans;

    @Override
    public void init(Context context) {
        super.init(context);
        // Created empty so the subtitle popup gets a non-null list even before showSubtitles is
        // called.
        subtitleBeans = new ArrayList<>();
        volumeIcon = findViewById(R.id.volume);
        replayText = findViewById(R.id.replay_text);
        volumeIcon.setOnClickListener(this);
        replayText.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        subtitleIcon = findViewById(R.id.iv_subtitle);
        subtitleLayout = findViewById(R.id.ll_subtitle);
        subtitleContent = findViewById(R.id.tv_subtitle_content);
        subtitleIcon.setOnClickListener(this);
        surfaceContainer = findViewById(R.id.surface_container);
        bottomShadow = findViewById(R.id.ll_shadow_bottom);
        // Runs once at build time and again on every switch between fullscreen and normal screen.
        adjustLayoutForOrientation();
    }

    /**
     * 根据屏幕方向动态调整布局
     */
    private void adjustLayoutForOrientation() {
        // Returns early if the views are not yet bound.
        if (surfaceContainer == null) return;
        Context context = getContext();
        if (context == null) return;
        int orientation = context.getResources().getConfiguration().orientation;
        // The cast needs surfaceContainer's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // 清除之前的边距设置
        params.topMargin = 0;
        params.bottomMargin = 0;
        // Both branches set MATCH_PARENT height, so orientation changes only whether the bottom
        // shadow is shown.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏：surfaceContainer 全屏，隐藏底部阴影
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (bottomShadow != null) {
                bottomShadow.setVisibility(GONE);
            }
        } else {
            // 竖屏：surfaceContainer 全屏，显示底部阴影
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (bottomShadow != null) {
                bottomShadow.setVisibility(VISIBLE);
            }
        }
        // The edited params take effect only once they are set back on the view.
        surfaceContainer.setLayoutParams(params);
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
        if (mediaInterface != null) {
            // Sets full volume without touching volumeOn, so a muted user gets sound in fullscreen
            // and is muted again on return.
            mediaInterface.setVolume(1.0f, 1.0f);
        }
        volumeIcon.setImageResource(R.drawable.ic_volume_open);
        adjustLayoutForOrientation();
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        // When volumeOn is true nothing is set here, so the full volume left by fullscreen stays.
        if (mediaInterface != null && !volumeOn) {
            mediaInterface.setVolume(0.0f, 0.0f);
        }
        volumeIcon.setImageResource(volumeOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
        adjustLayoutForOrientation();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // 全屏时始终打开声音
        if (screen == SCREEN_FULLSCREEN) {
            mediaInterface.setVolume(1.0f, 1.0f);
            volumeIcon.setImageResource(R.drawable.ic_volume_open);
        } else {
            mediaInterface.setVolume(volumeOn ? 1.0f : 0f, volumeOn ? 1.0f : 0f);
            volumeIcon.setImageResource(volumeOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
        }
    }

    @Override
    public void onClick(View v) {
        // The base player handles its own buttons first; the checks below only add behaviour for
        // the two extra ids.
        super.onClick(v);
        if (v.getId() == R.id.volume) {
            // Flips the flag and applies it at once, with the same level on both channels.
            // Requires mediaInterface to be non-null.
            volumeOn = !volumeOn;
            mediaInterface.setVolume(volumeOn ? 1.0f : 0f, volumeOn ? 1.0f : 0f);
            volumeIcon.setImageResource(volumeOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
        }
        if (v.getId() == R.id.iv_subtitle) {
            // The popup is shown on the activity that ZZApplication reports as current. The
            // callback gets the chosen bean and its position.
            PopWindosUtils.showSubtitlePopup(ZZApplication.getInstance().getCurrentActivity(), subtitleBeans, selectedSubtitleIndex, (subtitle, position) -> {
                selectedSubtitleIndex = position;
                // An empty url marks the "close" entry. It only hides the layout, and the parsed
                // subtitles stay in memory.
                if (StringUtils2.isEmpty(subtitle.url)) {
                    subtitleVisible = false;
                    updateSubtitleVisibility();
                } else {
                    // Lookup order: path cached in memory, then a file already under the external
                    // files dir's Download folder, then a download. Each hit is cached by url.
                    if (StringUtils2.isEmpty(subtitlePaths.get(subtitle.url))) {
                        // A track maps to a fixed name built from the MD5 of its url and its
                        // locale. A file downloaded earlier for the same url and locale is
                        // therefore found here, and no second download is made.
                        if (FileUtils2.isFileExists(jzvdContext.getExternalFilesDir(null) + "/Download/" + SubtitleUtils.buildSubtitlePath(EncryptUtils.encryptMD5ToString(subtitle.url), subtitle.locale))) {
                            String savedFile = jzvdContext.getExternalFilesDir(null) + "/Download/" + SubtitleUtils.buildSubtitlePath(EncryptUtils.encryptMD5ToString(subtitle.url), subtitle.locale);
                            loadSubtitles(savedFile);
                            subtitlePaths.put(subtitle.url, savedFile);
                        } else {
                            // Loading and caching happen only when the callback fires, so
                            // subtitles appear some time after the pick.
                            SubtitleUtils.downloadSubtitle(jzvdContext, subtitle.url, SubtitleUtils.buildSubtitlePath(EncryptUtils.encryptMD5ToString(subtitle.url), subtitle.locale), path -> {
                                loadSubtitles(path);
                                subtitlePaths.put(subtitle.url, path);
                            });
                        }
                    } else {
                        // Cache hit: the file is parsed again from the stored path.
                        loadSubtitles(subtitlePaths.get(subtitle.url));
                    }
                }
            });
        }
    }

    @Override
    public void onStateAutoComplete() {
        // subtitleVisible is not cleared, so the next onProgress call with subtitles loaded shows
        // the layout again.
        super.onStateAutoComplete();
        // Null checks cover the case where this runs before init has bound the views.
        if (replayText != null) {
            replayText.setVisibility(GONE);
        }
        if (subtitleLayout != null) {
            subtitleLayout.setVisibility(GONE);
        }
    }


    /**
     * 更新字幕可见性
     * 根据字幕开关显示或隐藏字幕布局
     */
    private void updateSubtitleVisibility() {
        // Only the container's visibility changes here; the text view inside is shown or hidden by
        // setSubtitleContent.
        if (subtitleVisible) {
            subtitleLayout.setVisibility(VISIBLE);
        } else {
            subtitleLayout.setVisibility(GONE);
        }
    }

    /**
     * 加载字幕文件
     * 从字幕文件路径解析字幕内容并开启字幕显示
     */
    private void loadSubtitles(String subtitlePath) {
        // Sets subtitleVisible but does not touch the views. The layout appears on the next
        // onProgress call. If parsing yields an empty list, onProgress returns before showing
        // anything.
        if (subtitles != null) {
            // The old list is emptied and then dropped, and subtitles now points at the list that
            // parseVtt returns.
            subtitles.clear();
            subtitles = SubtitleUtils.parseVtt(subtitlePath);
            subtitleVisible = true;
        }
    }

    /**
     * 设置字幕内容
     */
    private void setSubtitleContent(String text) {
        // An empty text, as between cues, hides only the text view and leaves subtitleLayout
        // visible.
        if (StringUtils2.isEmpty(text)) {
            subtitleContent.setVisibility(GONE);
        } else {
            subtitleContent.setText(text);
            subtitleContent.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置字幕
     *
     * @param subtitles 字幕串
     */
    public void showSubtitles(List<SubTitleBean> subtitles) {
        // A null or empty list only hides the subtitle button and leaves the current subtitle
        // state as it is.
        if (subtitles != null && subtitles.size() > 0) {
            subtitleIcon.setVisibility(VISIBLE);
            SubTitleBean subTitleBeans = new SubTitleBean();
            subTitleBeans.select = false;
            subTitleBeans.locale = "";
            subTitleBeans.text = getResources().getString(R.string.str_live_replay_subtitle_close);
            subTitleBeans.url = "";
            // Adds the "close" entry to the caller's list itself. For example, [en, fr] becomes
            // [close, en, fr], and position 1, en, is loaded at once.
            subtitles.add(0, subTitleBeans);
            selectedSubtitleIndex = 1;//选择第二个
            subtitleBeans = subtitles;
            SubTitleBean subTitle = subtitleBeans.get(1);
            //缓存路径没有字幕文件
            if (StringUtils2.isEmpty(subtitlePaths.get(subTitle.url))) {
                LogUtils.v("去下载字幕文件");
                if (FileUtils2.isFileExists(jzvdContext.getExternalFilesDir(null) + "/Download/" + SubtitleUtils.buildSubtitlePath(EncryptUtils.encryptMD5ToString(subTitle.url), subTitle.locale))) {
                    LogUtils.v("已经下载过了字幕文件 直接用");
                    String savedFile = jzvdContext.getExternalFilesDir(null) + "/Download/" + SubtitleUtils.buildSubtitlePath(EncryptUtils.encryptMD5ToString(subTitle.url), subTitle.locale);
                    loadSubtitles(savedFile);
                    subtitlePaths.put(subTitle.url, savedFile);
                    // A disk hit ends the method here. The download branch loads later through its
                    // callback.
                    return;
                } else {
                    SubtitleUtils.downloadSubtitle(jzvdContext, subTitle.url, SubtitleUtils.buildSubtitlePath(EncryptUtils.encryptMD5ToString(subTitle.url), subTitle.locale), new SubtitleUtils.SubtitleCallback() {
                        @Override
                        public void onSuccess(String path) {
                            loadSubtitles(path);
                            subtitlePaths.put(subTitle.url, path);
                        }
                    });
                }
            } else {
                loadSubtitles(subtitlePaths.get(subTitle.url));
            }
        } else {
            subtitleIcon.setVisibility(GONE);
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // While subtitles are on, every progress tick looks up the cue again and refreshes both
        // the text and the container.
        if (subtitleVisible) {
            if (subtitles == null || subtitles.size() <= 0) {
                return;
            }
            // position is in milliseconds and is cut to whole seconds, so 65,432 ms becomes 65.
            // Cue lookup therefore works in steps of one second.
            Subtitle subtitle = SubtitleUtils.findSubtitleAt(subtitles, position / 1000L);
            // When no cue covers that second the text is empty, and setSubtitleContent hides it.
            setSubtitleContent(subtitle != null ? subtitle.getText() : "");
            updateSubtitleVisibility();
        }
    }
}
