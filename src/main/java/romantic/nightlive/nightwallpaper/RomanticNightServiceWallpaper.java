/*
 * Runs a live wallpaper whose engine paints a night scene and schedules the next frame 100 ms
 * after each one while visible: background, rainbow and moonlight layers, randomly placed
 * twinkling stars, and particles added by touch. Touch events go to createBubble, which appends a
 * particle and redraws. draw decodes and scales the star and particle bitmaps, then drawScene
 * paints and moves everything. drawScene and createBubble share the particle list, the collision
 * list and the shift counters under the engine's monitor. A pop sound plays when two tracked
 * particles first come to overlap, and images and settings are read from MainActivity's static
 * members.
 */
package romantic.nightlive.nightwallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RomanticNightServiceWallpaper extends WallpaperService {

    static final String TAG = "NYAN";
    static final Handler mNyanHandler = new Handler();
    int counter = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before onCreateEngine, so whatever MainActivity.loadImages prepares from these
        // resources is in place before any engine draws its first frame.
        MainActivity.loadImages(getResources());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    /**
     * One engine per wallpaper instance; all of its drawing state lives here and is driven by a
     * handler loop on the thread that created it.
     */
    class MyWallpaperEngine extends Engine {

        /**
         * Number of star and particle frames; it sizes both bitmap arrays and bounds imageIndex to
         * 0..5.
         */
        private final int frameCount = 6;
        private Bitmap[] bubbleImageArray = new Bitmap[frameCount];
        private Bitmap[] movie = new Bitmap[frameCount];
        public Bitmap bubbleImage;
        public Bitmap rainbow;
        public Bitmap moonlightimage;
        private final Handler handler = new Handler();
        private ArrayList<AllParticles> allParticles = new ArrayList<>();
        /**
         * Once the list holds more than this, createBubble removes one entry before adding, so
         * with a successful removal the size holds at 31.
         */
        private int bubblesLimit = 30;
        public Bitmap twinkle1;
        public Bitmap twinkle2;
        public Bitmap twinkle3;
        public Bitmap twinkle4;
        public Bitmap twinkle5;
        public Bitmap twinkle6;
        /**
         * Pairs of particle list positions that currently overlap; an entry means the pop for that
         * pair has already played.
         */
        private ArrayList<MyCollision> myCollision = new ArrayList<>();
        private int movieIndex;
        SoundPool sp;
        int soundIdPop;

        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        /**
         * Read by draw to decide whether to post another frame.
         */
        private boolean visible = true;
        private boolean once = false;
        AllParticles oneAllParticles;

        MyWallpaperEngine() {

            // Up to five pops can sound at once; SoundPool loads asynchronously, so a pop
            // requested before loading finishes may be silent.
            sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            soundIdPop = sp.load(getBaseContext(), R.raw.pop, 1);
            bubbleImage = BitmapFactory.decodeResource(getResources(), R.mipmap.star4);
            movieIndex = 0;
            myCollision.clear();

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // After release, playPopSound must not run on this engine again.
            sp.release();
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Starts the frame loop on becoming visible and cancels the pending frame when hidden.
            if (visible) {
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            // Stops the loop so draw is not called against a surface that no longer exists.
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Scrolling between home screens repaints at once; draw cancels and re-posts the
            // pending frame, so this does not start a second loop.
            draw();
        }

        /**
         * These drift the star positions every frame and are reset in drawScene. createBubble also
         * overwrites shiftX.
         */
        int shiftX = 0;
        int shiftY = 0;

        /**
         * Screen height, read once per engine; star and particle bitmaps are scaled to height / 50
         * + 50 square, e.g. 2000 px gives 90 x 90 and a particle radius of 45.
         */
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;

        /**
         * Every call decodes and rescales the twelve star and particle bitmaps from MainActivity's
         * resource ids, so a change to those ids shows on the next frame. drawScene runs only if
         * lockCanvas returned a canvas, and the finally block posts it back even if drawScene
         * throws.
         */
        void draw() {

            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();

                twinkle1 = BitmapFactory.decodeResource(getResources(), MainActivity.twinklinstar[0]);
                twinkle1 = Bitmap.createScaledBitmap(twinkle1, height / 50 + 50, (height / 50) + 50, false);

                twinkle2 = BitmapFactory.decodeResource(getResources(), MainActivity.twinklinstar[1]);
                twinkle2 = Bitmap.createScaledBitmap(twinkle2, height / 50 + 50, (height / 50) + 50, false);

                twinkle3 = BitmapFactory.decodeResource(getResources(), MainActivity.twinklinstar[2]);
                twinkle3 = Bitmap.createScaledBitmap(twinkle3, height / 50 + 50, (height / 50) + 50, false);

                twinkle4 = BitmapFactory.decodeResource(getResources(), MainActivity.twinklinstar[3]);
                twinkle4 = Bitmap.createScaledBitmap(twinkle4, height / 50 + 50, (height / 50) + 50, false);

                twinkle5 = BitmapFactory.decodeResource(getResources(), MainActivity.twinklinstar[4]);
                twinkle5 = Bitmap.createScaledBitmap(twinkle5, height / 50 + 50, (height / 50) + 50, false);

                twinkle6 = BitmapFactory.decodeResource(getResources(), MainActivity.twinklinstar[5]);
                twinkle6 = Bitmap.createScaledBitmap(twinkle6, height / 50 + 50, (height / 50) + 50, false);


                bubbleImageArray[0] = BitmapFactory.decodeResource(getResources(), MainActivity.selectedparticle[0]);
                bubbleImageArray[0] = Bitmap.createScaledBitmap(bubbleImageArray[0], height / 50 + 50, (height / 50) + 50, false);

                bubbleImageArray[1] = BitmapFactory.decodeResource(getResources(), MainActivity.selectedparticle[1]);
                bubbleImageArray[1] = Bitmap.createScaledBitmap(bubbleImageArray[1], height / 50 + 50, (height / 50) + 50, false);

                bubbleImageArray[2] = BitmapFactory.decodeResource(getResources(), MainActivity.selectedparticle[2]);
                bubbleImageArray[2] = Bitmap.createScaledBitmap(bubbleImageArray[2], height / 50 + 50, (height / 50) + 50, false);

                bubbleImageArray[3] = BitmapFactory.decodeResource(getResources(), MainActivity.selectedparticle[3]);
                bubbleImageArray[3] = Bitmap.createScaledBitmap(bubbleImageArray[3], height / 50 + 50, (height / 50) + 50, false);

                bubbleImageArray[4] = BitmapFactory.decodeResource(getResources(), MainActivity.selectedparticle[4]);
                bubbleImageArray[4] = Bitmap.createScaledBitmap(bubbleImageArray[4], height / 50 + 50, (height / 50) + 50, false);

                bubbleImageArray[5] = BitmapFactory.decodeResource(getResources(), MainActivity.selectedparticle[5]);
                bubbleImageArray[5] = Bitmap.createScaledBitmap(bubbleImageArray[5], height / 50 + 50, (height / 50) + 50, false);


                if (canvas != null) {
                    drawScene(canvas);
                }

            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Dropping any pending frame before re-posting keeps a single loop alive even though
            // draw is also called from touches and offset changes.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 100);
            }
        }




        @Override
        public void onTouchEvent(MotionEvent event) {
            // Every touch event, moves included, adds a particle at the touch point.
            createBubble((int) event.getX(), (int) event.getY());

            super.onTouchEvent(event);

        }

        void playPopSound() {
            sp.play(soundIdPop, 1, 1, 0, 0, 1);
        }

        /**
         * Builds a particle at (x, y) with a random frame and a random signed velocity, trims the
         * list when over the limit, appends and redraws. It reads the width from bubbleImageArray,
         * so draw must have run at least once first. Calling draw while holding the lock works
         * because drawScene re-enters the same monitor.
         */
        public void createBubble(int x, int y) {
            // This is the same engine monitor that drawScene locks, so the list is not changed in
            // the middle of a frame.
            synchronized (this) {


                oneAllParticles = new AllParticles();
                oneAllParticles.x = x;
                oneAllParticles.y = y;
                oneAllParticles.imageIndex = (int) (Math.random() * frameCount);
                Log.v(TAG, "image: " + oneAllParticles.imageIndex);

                oneAllParticles.radius = bubbleImageArray[oneAllParticles.imageIndex].getWidth() / 2;
                // Velocity per axis is truncated toward zero, e.g. speed 10 and random 0.37 give
                // 3, then it is negated half the time.
                oneAllParticles.offsetX = (int) (Math.random() * MainActivity.speed);
                if (Math.random() > 0.5) {
                    oneAllParticles.offsetX *= -1;
                }

                oneAllParticles.offsetY = (int) (Math.random() * MainActivity.speed);
                if (Math.random() > 0.5) {
                    oneAllParticles.offsetY *= -1;
                }

                // Drop a random particle once the limit is exceeded
                if (allParticles.size() > bubblesLimit) {
                    try {
                        // With random 0.5 this gives (int)(0.5 * 30 - 1) = 14. shiftX carries the
                        // index into the log line, and the next drawScene adds its drift to that
                        // value.
                        int index = (int) (Math.random() * bubblesLimit - 1);
                        shiftX = index;
                        allParticles.remove(index);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.v(TAG, "size: " + allParticles.size() + "index: " + shiftX);
                    }

                }

                allParticles.add(oneAllParticles);

                draw();
            }
        }

        /**
         * Synchronized so createBubble cannot change the particle list while the iterator below
         * walks it.
         */
        synchronized void drawScene(Canvas canvas) {
            canvas.save();
            int canvasHeight = canvas.getHeight();
            int canvasWidth = canvas.getWidth();

            // Rainbow and moonlight span the canvas width and a third of its height and are drawn
            // 50 px above the top edge; all three layers are rescaled every frame.
            rainbow = Bitmap.createScaledBitmap(MainActivity.rainbowimage, canvas.getWidth(), (canvas.getHeight()) / 3, true);
            Bitmap backgroundimage = Bitmap.createScaledBitmap(MainActivity.finalbackgroundimage, canvas.getWidth(), canvas.getHeight(), true);

            moonlightimage = Bitmap.createScaledBitmap(MainActivity.moonlight, canvas.getWidth(), (canvas.getHeight()) / 3, true);
            canvas.drawBitmap(backgroundimage, 0, 0, null);
            canvas.drawBitmap(rainbow, 0, -50, null);
            canvas.drawBitmap(moonlightimage, 0, -50, null);

            // A fresh Random each frame scatters the 18 star draws below to new spots, which gives
            // the twinkle; shiftX and shiftY push each one further along one of four diagonals.
            Random random = new Random();

            canvas.drawBitmap(twinkle1, random.nextInt(canvasWidth) + shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle2, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) + shiftY, null);
            canvas.drawBitmap(twinkle3, random.nextInt(canvasWidth) + shiftX, random.nextInt(canvasHeight) + shiftY, null);
            canvas.drawBitmap(twinkle4, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) + shiftY, null);
            canvas.drawBitmap(twinkle5, random.nextInt(canvasWidth) + shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle6, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) + shiftY, null);


            canvas.drawBitmap(twinkle1, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle2, random.nextInt(canvasWidth) + shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle3, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) + shiftY, null);
            canvas.drawBitmap(twinkle4, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle5, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle5, random.nextInt(canvasWidth) + shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle1, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) + shiftY, null);
            canvas.drawBitmap(twinkle2, random.nextInt(canvasWidth) + shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle3, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) + shiftY, null);
            canvas.drawBitmap(twinkle4, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) - shiftY, null);
            canvas.drawBitmap(twinkle5, random.nextInt(canvasWidth) + shiftX, random.nextInt(canvasHeight) + shiftY, null);
            canvas.drawBitmap(twinkle6, random.nextInt(canvasWidth) - shiftX, random.nextInt(canvasHeight) - shiftY, null);

            // Shift grows 10 to 19 px per frame; on a 1080 px wide canvas it resets once shiftX
            // passes 540, which takes 29 to 55 frames.
            shiftX += random.nextInt(10) + 10;
            shiftY += random.nextInt(10) + 10;
            if (shiftX > canvasWidth / 2) {
                shiftX = 0;
                shiftY = 0;
            }

            if (allParticles.size() > 0) {
                Iterator<AllParticles> iterator = allParticles.iterator();

                // The full pair scan below sits inside this loop, so with n particles it repeats n
                // times per frame, each time after one more particle has moved.
                while (iterator.hasNext()) {
                    oneAllParticles = iterator.next();
                    // Drawn centred on its point by subtracting the radius, and before moving, so
                    // the frame shows the position from the previous update.
                    canvas.drawBitmap(bubbleImageArray[oneAllParticles.imageIndex], oneAllParticles.x - oneAllParticles.radius, oneAllParticles.y - oneAllParticles.radius, null);

                    // In lantern mode a particle rises by 0..59 plus speed px per frame and
                    // ignores offsetY; otherwise it drifts in a straight line.
                    if (MainActivity.lantern) {
                        oneAllParticles.x += oneAllParticles.offsetX;
                        oneAllParticles.y -= (random.nextInt(60) + MainActivity.speed);
                    } else {
                        oneAllParticles.x += oneAllParticles.offsetX;
                        oneAllParticles.y += oneAllParticles.offsetY;
                    }

                    // Track which particle pairs currently overlap
                    for (int i = 0; i < allParticles.size(); i++) {
                        int j;
                        for (j = i + 1; j < allParticles.size(); j++) {
                            // Overlap means centre distance no greater than the sum of radii:
                            // radii 45 and 45 overlap at distance 80, not at 95.
                            double distance = Math.sqrt(Math.pow(allParticles.get(i).x - allParticles.get(j).x, 2) + Math.pow(allParticles.get(i).y - allParticles.get(j).y, 2));
                            // Apart: forget the pair so its next overlap pops again.
                            if (allParticles.get(i).radius + allParticles.get(j).radius < distance) {
                                int removeIndex = -1;
                                for (int k = 0; k < myCollision.size(); k++) {
                                    if (myCollision.get(k).key1 == i && myCollision.get(k).key2 == j) {
                                        removeIndex = k;
                                    }
                                }
                                if (removeIndex != -1) {
                                    try {
                                        myCollision.remove(removeIndex);
                                        myCollision.trimToSize();
                                    } catch (RuntimeException ex) {
                                    }
                                }
                            } else {
                                // Overlapping: record the pair and pop only if it is not already
                                // tracked, so a lasting overlap sounds once. Keys are list
                                // positions, so a removal from the list shifts which particles a
                                // stored pair refers to.
                                boolean firstCollision = true;
                                for (int k = 0; k < myCollision.size(); k++) {
                                    if (myCollision.get(k).key1 == i && myCollision.get(k).key2 == j) {
                                        firstCollision = false;
                                    }
                                }
                                if (firstCollision) {
                                    MyCollision collision = new MyCollision();
                                    collision.key1 = i;
                                    collision.key2 = j;
                                    myCollision.add(collision);
                                    playPopSound();
                                }
                            }
                        }
                    }
                }
            }
            // Matches the save at the start of drawScene.
            canvas.restore();
        }

    }
}
