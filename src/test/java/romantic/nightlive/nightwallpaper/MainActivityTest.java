/*
 * Drives the real MainActivity under Robolectric and checks its effects through the static fields
 * it writes, not through its views. Each test clicks one control, either the background grid, the
 * lantern checkbox or the set-wallpaper button, then asserts the matching static state or the
 * started intent. Because those statics outlive a single activity, setUp clears rainbowimage so
 * each test starts from freshly decoded bitmaps.
 */
package romantic.nightlive.nightwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void setUp() {
        // Without this reset, a background picked in an earlier test would survive, because
        // loadImages skips decoding when rainbowimage is set.
        MainActivity.rainbowimage = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tappingACellPicksThatBackgroundAndTheServiceKeepsIt() {
        GridView grid = activity.findViewById(R.id.backgrounds);
        View cell = grid.getAdapter().getView(1, null, grid);
        // Passing cell as convertView must return the same view, which shows the adapter reuses
        // views instead of building new ones.
        assertSame(cell, grid.getAdapter().getView(2, cell, grid));
        grid.performItemClick(cell, 1, 1);
        // Expects the top-left pixel of the second background, not of the default first one.
        assertEquals(0xFF2E0B3F, MainActivity.finalbackgroundimage.getPixel(0, 0));

        // Starting the service must not reset the picked background, since loadImages leaves it
        // alone once rainbowimage is set.
        Robolectric.setupService(RomanticNightServiceWallpaper.class);
        assertEquals(0xFF2E0B3F, MainActivity.finalbackgroundimage.getPixel(0, 0));
    }

    @Test
    public void lanternBoxSwitchesTheParticleSet() {
        CheckBox box = activity.findViewById(R.id.lantern);
        // Each click toggles the box, so two clicks check that both switch directions update both
        // fields.
        box.performClick();
        assertTrue(MainActivity.lantern);
        assertSame(MainActivity.lanterns, MainActivity.selectedparticle);
        box.performClick();
        assertFalse(MainActivity.lantern);
        assertSame(MainActivity.particles, MainActivity.selectedparticle);
    }

    @Test
    public void setWallpaperAsksForThisLiveWallpaper() {
        activity.findViewById(R.id.setWallpaper).performClick();
        // Robolectric records the intent instead of opening the picker, so the test inspects its
        // action and component extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, RomanticNightServiceWallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
