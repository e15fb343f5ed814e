package com.braredex.uhouzz.flutter;

/**
 * WeakObservable 的观察者
 */
public interface ValueObserver {

    void onValueChanged(int value);
}
