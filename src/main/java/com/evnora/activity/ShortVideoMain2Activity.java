/*
 * Hosts PhotoAlbumFragment in a container built in code and forwards the caller's isNewAdd extra,
 * which defaults to false.
 */
package com.evnora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evnora.fragment.PhotoAlbumFragment;

/**
 * 发布入口：选择要发布的图片或视频（PhotoAlbumFragment，fromType 0）。
 * extra "isNewAdd" 为 true 时是发布页回来追加，选中的视频以结果码 102 交回发布页。
 */
public class ShortVideoMain2Activity extends AppCompatActivity {
    /** 是否开放直播（配置 release_live_switch） */
    public static boolean isShowTab0;
    /** 直播身份：0 非合作方，1 合作方未审核，2 主播，3 合作方审核中或其他状态（由用户信息设置） */
    public static int userState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A generated id lets the transaction target the container and lets restoration find it
        // again.
        container.setId(View.generateViewId());
        setContentView(container);
        // Only on first creation: after recreation the FragmentManager restores the fragment
        // itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            PhotoAlbumFragment fragment = PhotoAlbumFragment.newInstance(getIntent().getBooleanExtra("isNewAdd", false), null, true);
            fragment.setFromType(0);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
