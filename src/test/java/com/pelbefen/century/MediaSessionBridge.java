/*
 * Robolectric shadows that pass MediaController.TransportControls calls into the callback stub of
 * the last MediaSession that had setCallback called on it. The Session shadow stores that session
 * in a static field and still runs the framework's own setCallback through a direct reflector. The
 * Controls shadow turns each transport call into a stub method name and passes it to send. send
 * reads the stub by reflection and invokes the matching method, putting the caller's package, pid
 * and uid in front of the arguments. Transport calls made before any callback is set are dropped.
 */
package com.pelbefen.century;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test helper: Robolectric has no media session service, so a controller's transport controls reach no session.
 * This hands them to the session's own callback stub, as the system's session service would.
 */
public class MediaSessionBridge {
    /**
     * Shared by every shadow instance in the process. The last session whose callback was set
     * receives all later transport calls, and only setCallback assigns it.
     */
    private static MediaSession session;

    /**
     * Shadow of MediaSession that records the session whose callback is being set, so send has a
     * stub to reach.
     */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession real;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            session = real;
            // The @Direct reflector runs MediaSession's own setCallback, so the callback is still
            // installed. Calling real.setCallback here would re-enter this shadow.
            reflector(SessionReflector.class, real).setCallback(callback, handler);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    /**
     * Each transport call becomes the name of a stub method on the recorded session;
     * skipToQueueItem, for example, maps to onSkipToTrack.
     */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void play() { send("onPlay"); }

        @Implementation
        protected void pause() { send("onPause"); }

        @Implementation
        protected void stop() { send("onStop"); }

        @Implementation
        protected void seekTo(long position) { send("onSeekTo", position); }

        @Implementation
        protected void skipToQueueItem(long id) { send("onSkipToTrack", id); }

        @Implementation
        protected void setPlaybackSpeed(float speed) { send("onSetPlaybackSpeed", speed); }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) { send("onPlayFromMediaId", mediaId, extras); }
    }

    private static void send(String name, Object... args) {
        // No session has had a callback set yet, so the call does nothing instead of failing.
        if (session == null) return;
        try {
            Field stubField = MediaSession.class.getDeclaredField("mCbStub");
            stubField.setAccessible(true);
            Object stub = stubField.get(session);
            // Three slots go before the caller's arguments. For seekTo(5000) the array is
            // [package, pid, uid, 5000L], four entries, so only a four-parameter onSeekTo matches.
            Object[] all = new Object[args.length + 3];
            all[0] = "com.pelbefen.century";
            all[1] = android.os.Process.myPid();
            all[2] = android.os.Process.myUid();
            System.arraycopy(args, 0, all, 3, args.length);
            // Matches on name and parameter count only. Among same-count overloads, the first one
            // getMethods yields is invoked, and invoke unboxes the boxed arguments.
            for (Method m : stub.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == all.length) {
                    m.invoke(stub, all);
                    return;
                }
            }
            throw new IllegalStateException("no " + name);
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including an InvocationTargetException thrown by the stub
            // method itself, surface as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
