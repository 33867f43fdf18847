package com.bravavo.mercury;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * The app under test. Between tests it drops what one test's screens leave in the libraries'
 * statics: running animations and the event bus with its subscribers (screens of earlier tests are
 * never destroyed).
 */
public class TestMercuryApplication extends MercuryApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ValueAnimator.clearAllAnimations();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
