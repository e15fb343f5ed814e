/*
 * Subclasses get mActivity, mContext and mApp once attached. They override only the EventBus
 * handler for the thread they need, because the four handlers here do nothing. The fields are
 * unset before onAttach.
 */
package com.braredex.uhouzz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import events.BaseEvent;
import events.EventListener;

/**
 * Base for the app's plain (non-Weex) fragments. The host activity, context and application are
 * set in onAttach; the fragment is on the default EventBus from onCreate to onDestroy.
 */
public abstract class BaseFragment extends Fragment implements EventListener {

    public Activity mActivity;
    public Context mContext;
    public ZZApplication mApp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // requireActivity cannot throw here, because onAttach runs once the fragment has a host.
        mActivity = requireActivity();
        mContext = context;
        mApp = ZZApplication.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps each registration paired with one
        // unregistration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events reaching the fragment while it tears
        // down, and drops the bus's reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 首次请求数据
     */
    public abstract void firstRequest(int loadType);

    /**
     * The four handlers are empty, so a subclass overrides only the delivery thread it needs.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
    }

    @Override
    public void onEvent(BaseEvent event) {
    }

    @Override
    public void onEventBackgroundThread(BaseEvent event) {
    }

    @Override
    public void onEventAsync(BaseEvent event) {
    }
}
