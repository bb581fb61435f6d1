/*
 * An event bus built on an RxJava subject: post pushes a Bundle to every current subscriber of
 * getBusObservable.
 */
package com.lannovan.rxeventbus;

import android.os.Bundle;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Using RxJava to implement EventBus
 */
public class RxEventBus {
    /**
     * SerializedSubject serializes onNext calls from several threads, and PublishSubject gives
     * subscribers only events posted after they subscribe.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public void post(Bundle bundle) {
        bus.onNext(bundle);
    }

    public Observable<Object> getBusObservable() {
        return bus;
    }
}
