/*
 * Forwards lifecycle events to an AppOpenManager. ON_START calls onStart and then
 * onAppForegrounded, ON_STOP calls onAppBackgrounded, and any other event does nothing. When a
 * MethodCallsLogger is passed, its approveCall decides whether each call runs.
 */
package com.mitetro.taiwanmrt;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager mReceiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                               boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no ON_ANY handlers, so the any-event pass returns before any event
        // checks.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // The two ON_START calls are approved separately, so the logger can let one run and
            // block the other.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                this.mReceiver.onAppForegrounded();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                this.mReceiver.onAppBackgrounded();
            }
            return;
        }
    }
}
