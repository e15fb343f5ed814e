/*
 * Hosts MessageFragment in a bare container built in code.
 */
package com.braredex.uhouzz.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braredex.uhouzz.fragments.MessageFragment;

/**
 * 消息 as a screen of its own (MsgView, in communicate mode or for message types other than 1):
 * the message page of the main tabs, MessageFragment.
 */
public class CoMsgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The fragment transaction needs a container id, so one is generated at run time.
        root.setId(View.generateViewId());
        setContentView(root);
        getSupportFragmentManager().beginTransaction().add(root.getId(), new MessageFragment()).commit();
    }
}
