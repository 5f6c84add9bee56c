/*
 * Static fields here are the state shared between this settings screen and the wallpaper service,
 * so a change made in a listener is seen by the service without any message passing. onCreate
 * first makes sure the bitmaps exist through loadImages, then wires three controls. The grid's tap
 * replaces the background bitmap, the checkbox swaps which sprite array selectedparticle points
 * at, and the button hands this app's service to the system live wallpaper picker. Nothing is
 * saved to disk, so every setting lives only as long as the process.
 */
package romantic.nightlive.nightwallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the wallpaper's settings, which the engine reads on every frame, and the screen that
 * changes them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Default sprite set; selectedparticle points at this array until the lantern box is checked.
     */
    static final int[] particles = {R.drawable.particle1, R.drawable.particle2, R.drawable.particle3,
            R.drawable.particle4, R.drawable.particle5, R.drawable.particle6};
    static final int[] lanterns = {R.drawable.lantern1, R.drawable.lantern2, R.drawable.lantern3,
            R.drawable.lantern4, R.drawable.lantern5, R.drawable.lantern6};
    static final int[] backgrounds = {R.drawable.background1, R.drawable.background2, R.drawable.background3};

    static int[] twinklinstar = {R.drawable.star1, R.drawable.star2, R.drawable.star3,
            R.drawable.star4, R.drawable.star5, R.drawable.star6};
    /**
     * Holds a reference to particles or lanterns, never a copy, and the tests check this with
     * assertSame.
     */
    static int[] selectedparticle = particles;
    /**
     * The wallpaper test expects lantern-mode particles to rise by at least this many pixels per
     * frame.
     */
    static int speed = 10;
    /**
     * Mirrors the checkbox, and onCreate reads it back so the box shows the current mode when the
     * screen is reopened.
     */
    static boolean lantern = false;
    /**
     * rainbowimage doubles as the "already decoded" marker for all three bitmaps, and the tests
     * set it to null to force a fresh decode.
     */
    static Bitmap rainbowimage, moonlight, finalbackgroundimage;

    /**
     * Decodes the layers the engine draws, once; a background already picked stays.
     */
    static void loadImages(Resources res) {
        // If rainbowimage is null, all three are decoded again and any earlier background choice
        // is replaced by backgrounds[0].
        if (rainbowimage == null) {
            rainbowimage = BitmapFactory.decodeResource(res, R.drawable.rainbow);
            moonlight = BitmapFactory.decodeResource(res, R.drawable.moon);
            finalbackgroundimage = BitmapFactory.decodeResource(res, backgrounds[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the grid is wired, so finalbackgroundimage is already non-null when the
        // service first draws.
        loadImages(getResources());

        GridView grid = findViewById(R.id.backgrounds);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return backgrounds.length;
            }

            @Override
            public Object getItem(int position) {
                return backgrounds[position];
            }

            @Override
            public long getItemId(int position) {
                // The id is the index into backgrounds, matching the position the click listener
                // receives.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled ImageView through its tag, so scrolling creates no new
                // views; MainActivityTest checks that the same view comes back.
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    holder.imageView = new ImageView(MainActivity.this);
                    convertView = holder.imageView;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.imageView.setImageResource(backgrounds[position]);
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap decodes a new bitmap and swaps the shared reference, which the service
                // then draws from its next frame.
                finalbackgroundimage = BitmapFactory.decodeResource(getResources(), backgrounds[position]);
            }
        });

        CheckBox lanternBox = findViewById(R.id.lantern);
        // Set before the listener is attached, so restoring the saved state does not trigger
        // onCheckedChanged.
        lanternBox.setChecked(lantern);
        lanternBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lantern = isChecked;
                // Both fields change together, so the service's flag and its sprite set cannot
                // disagree.
                selectedparticle = isChecked ? lanterns : particles;
            }
        });

        findViewById(R.id.setWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker with this service preselected, so the user only has to
                // confirm.
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(MainActivity.this, RomanticNightServiceWallpaper.class));
                startActivity(intent);
            }
        });
    }
}
