/*
 * Holds one shared Int and notifies weakly held observers on every set, even when the value is
 * unchanged. Observers can therefore be garbage-collected without unregistering.
 */
package com.braredex.uhouzz.flutter

import java.lang.ref.WeakReference

class WeakObservable {
    private val observers = mutableListOf<WeakReference<ValueObserver>>()
    private var value: Int = 0

    companion object {
        val instance = WeakObservable()
    }

    fun addObserver(observer: ValueObserver) {
        observers.add(WeakReference(observer))
    }

    fun getValue(): Int = value

    fun removeObserver(observer: ValueObserver) {
        // Also prunes references whose observers were already collected.
        observers.removeIf { it.get() == observer || it.get() == null }
    }

    fun setValue(value: Int) {
        this.value = value
        for (ref in observers) {
            ref.get()?.onValueChanged(value)
        }
    }
}
