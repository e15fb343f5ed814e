/*
 * Base activity for screens built from a layout resource. onCreate fills the shared fields,
 * registers with the default EventBus, and calls setContentView with getLayoudId(). The overridden
 * setContentView binds views with ButterKnife and then runs initData and initView, so both run
 * inside onCreate before any subclass code that follows super.onCreate. onDestroy unregisters from
 * the bus and releases the bindings, and the four event handlers are empty defaults that
 * subclasses may override.
 */
package com.braredex.uhouzz.weexbase;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.braredex.uhouzz.ZZApplication;

import de.greenrobot.event.EventBus;

import events.EventListener;
import events.BaseEvent;

public abstract class WxBaseActivity extends AppCompatActivity implements EventListener {

    public WxBaseActivity activity;
    public LayoutInflater layoutInflater;
    public Resources resources;
    public ZZApplication application;
    public Unbinder unbinder;
    public EventBus eventBus;
    public String className = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.application = ZZApplication.instance;
        this.layoutInflater = LayoutInflater.from(this);
        this.resources = this.getResources();
        eventBus = EventBus.getDefault();
        // Registration here is paired with the unregister in onDestroy.
        eventBus.register(this);
        className = getClass().getSimpleName();
        setContentView(getLayoudId());
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
        // unbinder is assigned only in setContentView(int); the unbind runs after super.onDestroy.
        unbinder.unbind();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding comes before initData and initView so bound views are already set when they run.
        unbinder = ButterKnife.bind(this);
        initData();
        initView();
    }

    public void gone(View... views) {
        // Null or empty arrays do nothing, and null entries are skipped; visible follows the same
        // rule.
        if (views == null || views.length <= 0) {
            return;
        }
        for (View v : views) {
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    public void visible(View... views) {
        if (views == null || views.length <= 0) {
            return;
        }
        for (View v : views) {
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }
    }

    //初始化数据
    public abstract void initData();

    //初始化界面
    public abstract void initView();

    @Override
    public void onEventBackgroundThread(BaseEvent event) {

    }

    @Override
    public void onEventAsync(BaseEvent event) {

    }

    @Override
    public void onEventMainThread(BaseEvent event) {

    }

    @Override
    public void onEvent(BaseEvent event) {

    }

    //获取当前布局
    public abstract int getLayoudId();
}
