// Stand-in for the Polyv live SDK class PolyvRxBus (not served by any registry): an in-process event bus; posted events reach every subscriber of their type.
package com.easefun.polyv.foundationsdk.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class PolyvRxBus {

    private static final PolyvRxBus INSTANCE = new PolyvRxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private PolyvRxBus() {
    }

    public static PolyvRxBus get() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
