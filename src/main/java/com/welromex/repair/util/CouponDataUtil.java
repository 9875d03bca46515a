/*
 * Process-wide holder that shares coupon detail between screens. emit pushes a value into a
 * BehaviorSubject and register hands out that subject. A new subscriber therefore gets the most
 * recent value first, then every later one.
 */
package com.welromex.repair.util;

import com.welromex.repair.payload.CouponDetailInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class CouponDataUtil {
    private static volatile CouponDataUtil instance;
    private static byte[] LOCK = new byte[0];
    private BehaviorSubject<CouponDetailInfo> behaviorSubject = BehaviorSubject.create();

    public static CouponDataUtil getInstance() {
        // Double-checked locking; the volatile field lets other threads see only a fully built
        // instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CouponDataUtil();
                }
            }
        }
        return instance;
    }

    private CouponDataUtil() {

    }

    public Observable<CouponDetailInfo> register() {
        return behaviorSubject;
    }

    public void emit(CouponDetailInfo couponDetailInfo) {
        behaviorSubject.onNext(couponDetailInfo);
    }
}
