/*
 * Shows a full-screen splash with an animated GIF loaded through Glide, then after a fixed delay
 * opens MainActivity. The pending hand-off lives on the activity's own handler so onDestroy can
 * drop it.
 */
package romantic.nightlive.nightwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class Splash extends AppCompatActivity {
    ImageView loveGif;
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag come before super.onCreate and setContentView,
        // because a window feature must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_splash);
        loveGif = findViewById(R.id.gifLoad);

        // The drawable target lets the GIF animate in loveGif instead of showing a single frame.
        Glide.with(this).load(R.raw.romantic).into(new GlideDrawableImageViewTarget(loveGif));      //animated gif

        // After 2000 ms this opens MainActivity with a slide-up transition and finishes the
        // splash, so Back does not return here; onDestroy cancels it if the splash goes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token clears every runnable and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
