/*
 * Helpers for the Robolectric tests: reflective reads of private fields, and a wait that pumps the
 * main looper while work on other threads finishes.
 */
package com.yc2010.pokepal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

/** Reads what the app and the stand-ins hold, and runs the main looper as the app's main thread does. */
final class TestSupport {
    private TestSupport() {}

    /** The value of a field of target (a Class for a static field), found up its class hierarchy. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // A Class argument means its own static fields; field.get ignores the target for a static
        // field.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Climbs the superclasses so inherited private fields are found. The first match wins, so
        // a subclass field hides a field of the same name above it.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Runs the main looper while a task works in the background, until it gives the view back. */
    static void idleUntilClickable(View view) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            // Each pass runs the queued main-thread work, then sleeps 20 ms so background threads
            // can progress; the view must be both clickable and enabled.
            shadowOf(Looper.getMainLooper()).idle();
            if (view.isClickable() && view.isEnabled()) {
                return;
            }
            Thread.sleep(20);
        }
        // After 60 s of wall-clock time the test fails with an AssertionError.
        fail("the task did not finish");
    }
}
