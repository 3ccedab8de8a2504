// Stand-in for the Polyv live SDK class PolyvSingleRelayBus (not served by any registry): an in-process bus that keeps the last posted event and hands it to each new subscriber of its type.
package com.easefun.polyv.commonui.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public final class PolyvSingleRelayBus {

    private static final PolyvSingleRelayBus INSTANCE = new PolyvSingleRelayBus();

    private final Subject<Object> relay = BehaviorSubject.create().toSerialized();

    private PolyvSingleRelayBus() {
    }

    public static PolyvSingleRelayBus get() {
        return INSTANCE;
    }

    public void post(Object event) {
        relay.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return relay.ofType(eventType);
    }
}
