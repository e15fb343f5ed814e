/*
 * Checks that WakeLockController sets and clears keep-screen-on through an ApplyMessage and
 * reports it through getState(), and that it refuses to work before it has an activity.
 * Robolectric builds a real Activity and takes it through setup(), under a plain Application.
 */
package gartaro.wakelockforus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeLockControllerTest {

    @Test
    public void keepsTheScreenOnAndLetsItGo() throws Exception {
        WakeLockController controller = new WakeLockController();
        // The activity must be set before applyMessage or getState; the second test shows getState
        // alone throws WakeLockException.
        controller.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Messages.ApplyMessage message = new Messages.ApplyMessage();
        message.setKeepScreenOn(true);
        controller.applyMessage(message);
        assertTrue(controller.getState().getKeepScreenOn());
        // The same message object is reused; applying it with false after true must clear the
        // state again.
        message.setKeepScreenOn(false);
        controller.applyMessage(message);
        assertFalse(controller.getState().getKeepScreenOn());
    }

    @Test(expected = WakeLockException.class)
    public void refusesWithoutAnActivity() throws Exception {
        new WakeLockController().getState();
    }
}
