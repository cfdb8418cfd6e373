/*
 * Checks two startup facts of MainActivity under Robolectric: its theme resolves AppCompat
 * attributes with the title bar off and no support action bar, and once setup has run, an uncaught
 * exception on the main thread reaches the process's default handler. Each test builds its own
 * activity.
 */
package com.calnovex.obstacleflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheAppCompatThemeWithoutAnActionBar() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TypedValue value = new TypedValue();
        // colorAccent is an AppCompat attribute, so it resolves only if an AppCompat theme is
        // applied.
        assertTrue(activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true));
        assertTrue(activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.windowNoTitle, value, true));
        // value now holds windowNoTitle, the second attribute resolved, and -1 is the data a true
        // boolean resolves to.
        assertEquals(-1, value.data);
        assertNull(activity.getSupportActionBar());
        assertEquals("Obstacle Flight", activity.getString(R.string.app_name));
    }

    @Test
    public void anExceptionOnTheMainThreadGoesOnToTheDefaultHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] reported = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> reported[0] = exception);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            final RuntimeException exception = new RuntimeException("on the main thread");
            // The thread's own handler is called directly, so any handler set during setup is the
            // one tested.
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
            assertSame(exception, reported[0]);
        } finally {
            // Both handlers are restored so that later tests in the same JVM do not report into
            // this array.
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }
}
