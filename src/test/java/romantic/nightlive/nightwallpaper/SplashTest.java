/*
 * Runs the splash activity and checks the whole launch path: the GIF view is shown with the action
 * bar hidden, the animation loads, and after a delay MainActivity starts and the splash finishes.
 * The started intent is then used to build MainActivity itself. That last step checks that the
 * bitmaps reset at the start are decoded again once the settings screen opens.
 */
package romantic.nightlive.nightwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashShowsTheGifThenOpensMainActivity() throws InterruptedException {
        // Clears both statics so the final assertion can only pass if MainActivity decodes the
        // background itself.
        MainActivity.rainbowimage = MainActivity.finalbackgroundimage = null;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ImageView gif = splash.findViewById(R.id.gifLoad);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertFalse(splash.getSupportActionBar().isShowing());
        // The drawable arrives asynchronously, so the loop sleeps in real time and drains the
        // looper, for at most 50 tries of 100 ms each.
        for (int i = 0; i < 50 && gif.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(gif.getDrawable());

        // Advances 2000 ms of looper time so that the delayed start of MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Launching with the recorded intent shows that the splash really leads to a working
        // MainActivity.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertNotNull(MainActivity.finalbackgroundimage);
    }
}
