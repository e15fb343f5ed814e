/*
 * Reads WebVTT subtitles into Subtitle cues in file order and finds the cue that covers a playback
 * position by binary search. It also builds the relative path of a video's subtitle file and
 * downloads subtitles through DownloadHelper, passing the saved file path on to the caller. The
 * search relies on the cues being sorted by start time and not overlapping, as cues read in file
 * order normally are.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.model.bean.Subtitle;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubtitleUtils {
    private static final String SUBTITLES_DIR = "Subtitles/";
    private static final String SUBTITLE_FILE_NAME = "/subtitle.vtt";

    public interface SubtitleCallback {
        void onSuccess(String filePath);
    }

    /**
     * Binary search with inclusive bounds. currentPos must use the same unit as getStartSecond.
     * For example, with cues [0-2] and [3-5] and position 4: mid=0 gives 4>2, so left becomes 1;
     * mid=1 then matches. Position 2.5 falls in the gap and returns null, and so does an empty
     * list.
     */
    public static Subtitle findSubtitleAt(List<Subtitle> subtitles, long currentPos) {
        int left = 0;
        int right = subtitles.size() - 1;

        while (left <= right) {
            int mid = (left + right) / 2;
            Subtitle subtitle = subtitles.get(mid);
            if (currentPos >= subtitle.getStartSecond() && currentPos <= subtitle.getEndSecond()) {
                return subtitle;
            } else if (currentPos < subtitle.getStartSecond()) {
                right = mid - 1;
            } else {
                left = mid + 1;
            }
        }
        return null;
    }

    public static List<Subtitle> parseVtt(String vttFilePath) {
        LogUtils.v("文件路径：" + vttFilePath);
        List<Subtitle> subtitles = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(vttFilePath))) {
            String line;
            String startTime = "";
            String endTime = "";
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Blank lines, NOTE blocks and the WEBVTT header carry no cue text and are
                // skipped.
                if (line.isEmpty() || line.startsWith("NOTE") || line.startsWith("WEBVTT")) {
                    continue;
                }
                // Only minutes:seconds.millis timings match. Timing lines with an hour field or
                // trailing cue settings fall through to the text branch.
                if (line.matches("\\d{2}:\\d{2}\\.\\d{3} --> \\d{2}:\\d{2}\\.\\d{3}")) {
                    String[] times = line.split(" --> ");
                    startTime = times[0];
                    endTime = times[1];

                    Subtitle subtitle = new Subtitle();
                    subtitle.setStartTime(startTime);
                    subtitle.setEndTime(endTime);
                    subtitle.setStartSecond(TimeUtils.timeToSeconds(startTime));
                    subtitle.setEndSecond(TimeUtils.timeToSeconds(endTime));
                    subtitles.add(subtitle);
                } else {
                    // Text that appears before the first timing line has no cue to attach to and
                    // is dropped.
                    if (subtitles.size() >= 1) {
                        Subtitle currentSubtitle = subtitles.get(subtitles.size() - 1);
                        // Continuation lines are joined to the cue's text with single spaces, e.g.
                        // "Hello" and "world" become "Hello world".
                        currentSubtitle.setText((currentSubtitle.getText() + " " + line).trim()); // Add space between lines
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.v(e.toString());
        }
        return subtitles;
    }

    /**
     * 构建字幕文件路径
     */
    public static String buildSubtitlePath(String videoId, String language) {
        // For example, videoId "v1" and language "en" give "Subtitles/en/v1/subtitle.vtt".
        return SUBTITLES_DIR + language + "/" + videoId + SUBTITLE_FILE_NAME;
    }

    /**
     * 下载并处理字幕文件
     */
    public static void downloadSubtitle(Context context, String url, String videoId,
                                        SubtitleUtils.SubtitleCallback callback) {
        // Failures and progress are ignored, so the callback fires only when a download succeeds
        // with a non-null path.
        DownloadHelper downloadHelper = new DownloadHelper(context, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                if (filePath != null) {
                    callback.onSuccess(filePath);
                }
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(int progress) {

            }
        });

        downloadHelper.download(context, url, videoId);
    }
}
