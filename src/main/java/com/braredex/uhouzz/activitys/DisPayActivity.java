/*
 * The payment start and its reply are linked only through the EventBus registration, which lasts
 * from onCreate to onDestroy. A thrown prompt, or any PayResultEvent, ends the screen.
 */
package com.braredex.uhouzz.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.braredex.uhouzz.utils.PayUtils;

import de.greenrobot.event.EventBus;

import events.BaseEvent;
import events.PayResultEvent;

/**
 * 支付页 for the pay types FlutterBridge.handlePay does not pay directly: hands the "payJson" extra
 * to PayUtils.pay and stays until the payment reports back (PayResultEvent: its message is shown
 * and the page closes). A payment app that can't be used (PayUtils throws with the prompt) is
 * shown the same way.
 */
public class DisPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before PayUtils.pay means a result posted during the pay call is not missed.
        EventBus.getDefault().register(this);
        try {
            PayUtils.pay(getIntent().getStringExtra("payJson"), this);
        } catch (RuntimeException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The method name follows EventBus's convention, so it runs on the main thread. BaseEvents
     * other than PayResultEvent are ignored.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof PayResultEvent) {
            Toast.makeText(this, ((PayResultEvent) event).message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from keeping a closed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
