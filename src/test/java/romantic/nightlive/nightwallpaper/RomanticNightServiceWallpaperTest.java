/*
 * Tests the wallpaper engine by calling its drawing and touch methods directly and then inspecting
 * the pixels drawn into an offscreen 480x800 bitmap. The private particle list is read through
 * reflection, so the tests can pin offsets and positions and then check how one frame of drawScene
 * moves them. setUp resets the MainActivity statics that earlier tests may have changed, and it
 * creates the engine from a freshly started service. Timing tests advance the main looper to check
 * that the frame loop runs only while the wallpaper is visible. The sound test checks pop playback
 * through the SoundPool shadow.
 */
package romantic.nightlive.nightwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RomanticNightServiceWallpaperTest {
    RomanticNightServiceWallpaper.MyWallpaperEngine engine;
    /**
     * Stands in for the surface canvas so the pixels of drawScene can be read back.
     */
    Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(frame);

    @Before
    public void setUp() {
        // The engine reads these statics on every frame, so leftovers from other tests would
        // change which sprites and motion it uses.
        MainActivity.rainbowimage = null;
        MainActivity.lantern = false;
        MainActivity.selectedparticle = MainActivity.particles;
        RomanticNightServiceWallpaper service = Robolectric.setupService(RomanticNightServiceWallpaper.class);
        engine = (RomanticNightServiceWallpaper.MyWallpaperEngine) service.onCreateEngine();
        engine.draw(); // an engine with no surface still decodes its sprites
    }

    @SuppressWarnings("unchecked")
    List<AllParticles> particles() throws Exception {
        // Reads the engine's private allParticles field; the tests change its elements in place
        // and need no setter.
        Field field = engine.getClass().getDeclaredField("allParticles");
        field.setAccessible(true);
        return (List<AllParticles>) field.get(engine);
    }

    /**
     * Counts the pixels that equal any of the given colours. With distinct colours each pixel adds
     * at most one, so the result is a pixel count and not a total of matches.
     */
    int count(int... colors) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            for (int color : colors) {
                if (pixel == color) n++;
            }
        }
        return n;
    }

    @Test
    public void engineDrawsBackgroundLayersStarsAndParticles() {
        engine.createBubble(240, 600);
        engine.drawScene(canvas);
        // More than half the frame being the background colour shows that the background is drawn
        // under the smaller layers.
        assertTrue(count(0xFF0D1B4C) > frame.getWidth() * frame.getHeight() / 2);
        assertTrue(count(0xFFB388FF) > 0); // rainbow
        assertTrue(count(0xFFFFF59D) > 0); // moon
        // Any one of the six star colours showing counts as a drawn star.
        assertTrue(count(0xFFFFFFFF, 0xFFFFE57F, 0xFFFFD600, 0xFF80D8FF, 0xFFF8BBD0, 0xFFB9F6CA) > 0);
        // A new particle is drawn centred on its creation point, so that pixel must carry one of
        // the particle sprite colours.
        int particle = frame.getPixel(240, 600);
        assertTrue(particle == 0xFFFF4081 || particle == 0xFFE91E63 || particle == 0xFFFF80AB
                || particle == 0xFFF06292 || particle == 0xFFC2185B || particle == 0xFFFF1744);
    }

    @Test
    public void touchAddsAParticleAndPastThirtyOneIsDropped() throws Exception {
        // An ACTION_DOWN at (120, 340) must add exactly one particle at those coordinates.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0));
        List<AllParticles> list = particles();
        assertEquals(1, list.size());
        assertEquals(120, list.get(0).x);
        assertEquals(340, list.get(0).y);
        for (int i = 0; i < 40; i++) {
            engine.createBubble(i, i);
        }
        // After 1 + 40 creations the list holds 31, so particles beyond that cap are dropped and
        // not added.
        assertEquals(31, list.size());
    }

    @Test
    public void particlesDriftAndRiseInLanternMode() throws Exception {
        engine.createBubble(200, 400);
        AllParticles particle = particles().get(0);
        // Fixed offsets make one frame's movement exact: 200 + 3 = 203 and 400 + 4 = 404.
        particle.offsetX = 3;
        particle.offsetY = 4;
        engine.drawScene(canvas);
        assertEquals(203, particle.x);
        assertEquals(404, particle.y);

        MainActivity.lantern = true;
        engine.drawScene(canvas);
        // In lantern mode x still drifts by offsetX (203 + 3 = 206), but y must fall by at least
        // speed instead of adding offsetY.
        assertEquals(206, particle.x);
        assertTrue(particle.y <= 404 - MainActivity.speed);
    }

    @Test
    public void hidingStopsTheFrameLoop() {
        engine.onVisibilityChanged(true);
        // twinkle1 is cleared so that only a frame running after this point can set it again.
        engine.twinkle1 = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // While visible, the frame loop runs within 300 ms and assigns twinkle1 again.
        assertNotNull(engine.twinkle1);

        engine.onVisibilityChanged(false);
        engine.twinkle1 = null;
        // A full second with no reassignment shows the loop stopped when the wallpaper was hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(engine.twinkle1);
    }

    @Test
    public void aNewOverlapPopsOnceAndParticlesApartMakeNone() throws Exception {
        // Two particles at the same point with zero offsets stay overlapped through both frames.
        engine.createBubble(100, 100);
        engine.createBubble(100, 100);
        for (AllParticles particle : particles()) {
            particle.offsetX = 0;
            particle.offsetY = 0;
        }
        engine.drawScene(canvas);
        engine.drawScene(canvas);
        // Two frames with the same overlap yield one pop, so only a newly started overlap plays
        // the sound.
        assertEquals(1, shadowOf(engine.sp).getResourcePlaybacks(R.raw.pop).size());

        shadowOf(engine.sp).clearPlayed();
        // Moving one particle 300 px away ends the overlap, and with no overlap no pop may play.
        particles().get(1).x = 400;
        engine.drawScene(canvas);
        engine.drawScene(canvas);
        assertTrue(shadowOf(engine.sp).getResourcePlaybacks(R.raw.pop).isEmpty());
    }
}
