/*
 * Relays Bundle messages through one PublishSubject per bus instance. Subscribers receive only the
 * messages posted after they subscribe.
 */
package com.dordetia.myflight.Utils;

import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxEventBus {

    private PublishSubject<Object> bus = PublishSubject.create();

    public void post(Bundle o) {//传递Bundle，作为信息内容
        bus.onNext(o);
    }

    public Observable<Object> getBusObservable() {
        return bus;
    }
}
