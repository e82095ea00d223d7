/*
 * For four refreshing screens, finds the "Timer-" threads each one starts by comparing live
 * threads before and after setup. It waits until exactly one of them is alive, then runs pause,
 * stop and destroy and waits until none is. TrackActivity's plus button is clicked three times
 * first, so timers replaced by a new period must also end.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valteria.suveechivehicletracking.activities.FleetDetailsActivity;
import com.valteria.suveechivehicletracking.activities.MapActivity;
import com.valteria.suveechivehicletracking.activities.PanicInsertActivity;
import com.valteria.suveechivehicletracking.activities.TrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The screens that refresh on a java.util.Timer stop its thread when they are left, however that happens. */
public class TimersTest extends AppTest {

    /**
     * java.util.Timer names its thread "Timer-" plus a number unless it is given a name, so this
     * collects the live timer threads that were left unnamed.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive()) out.add(t);
        return out;
    }

    private static long alive(Set<Thread> threads) {
        return threads.stream().filter(Thread::isAlive).count();
    }

    @Test
    public void refreshTimersStopWithANewPeriodAndWhenTheScreenIsDestroyed() {
        signIn("admin");
        Class<?>[] screens = {TrackActivity.class, MapActivity.class, FleetDetailsActivity.class, PanicInsertActivity.class};
        for (Class<?> screen : screens) {
            Set<Thread> before = timerThreads();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    new Intent(context(), screen).putExtra("unitno", "101")).setup();
            if (screen == TrackActivity.class) {
                for (int i = 0; i < 3; i++) controller.get().findViewById(R.id.track_button_plus).performClick();
            }
            Set<Thread> started = timerThreads();
            // Leaves only the threads this screen started; timers from earlier screens or tests
            // drop out.
            started.removeAll(before);
            assertTrue(screen.getSimpleName(), !started.isEmpty());
            // Exactly one alive means that any timer a click replaced has already stopped.
            waitUntil(() -> alive(started) == 1);
            controller.pause().stop().destroy();
            waitUntil(() -> alive(started) == 0);
        }
    }
}
