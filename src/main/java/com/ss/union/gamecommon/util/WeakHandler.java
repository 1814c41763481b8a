package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes its messages to a weakly held IHandler, so a pending message does not keep
 * the receiver alive.
 */
public class WeakHandler extends Handler {
    private final WeakReference<IHandler> handlerRef;

    public interface IHandler {
        void handleMsg(Message msg);
    }

    public WeakHandler(Looper looper, IHandler handler) {
        // Messages are handled on the thread of the given looper.
        super(looper);
        handlerRef = new WeakReference<IHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = handlerRef.get();
        // A message that arrives after the receiver has been collected is dropped.
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }
}
