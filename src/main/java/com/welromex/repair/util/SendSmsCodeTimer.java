/*
 * Provides a shared 30-second countdown. The observable is cold, so each subscription runs its own
 * countdown, emitting 30 down to 0 once a second, 31 values, then completing.
 */
package com.welromex.repair.util;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class SendSmsCodeTimer {
    private static SendSmsCodeTimer instance;
    private static final byte[] LOCK = new byte[0];
    private static final long TIME_INTERVAL = 30;

    private Observable<Long> timer;

    public static SendSmsCodeTimer getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SendSmsCodeTimer();
                }
            }
        }
        return instance;
    }

    private SendSmsCodeTimer() {
        // take keeps elapsed 0 through 30, and the map turns elapsed 0 into 30 and elapsed 30 into
        // 0.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(TIME_INTERVAL + 1)
            .map(elapsed -> TIME_INTERVAL - elapsed);
    }

    public Observable<Long> register() {
        return timer;
    }
}
