/*
 * Shows a full-screen splash image for three seconds while an interstitial ad loads. It then
 * routes to MainActivity when the stored "locked" preference is true, or to TutorialFragment
 * otherwise, and closes itself. onCreate reads the preferences and starts the ad load. A delayed
 * Runnable on the main thread calls startMainActivity and then shows the ad only if loading has
 * finished.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashPage extends Activity {
    /**
     * Delay in milliseconds before the Runnable posted in onCreate runs.
     */
    private final int SPLASH_DISPLAY_LENGTH=3000;
    SharedPreferences prefs;
    Boolean locked = false;

    InterstitialAd interstitial;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.splash);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(image);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        locked = prefs.getBoolean("locked",false);

        interstitial = new InterstitialAd(this);


        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));


        AdRequest adRequest1 = new AdRequest.Builder()
                .build();

        interstitial.loadAd(adRequest1);

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // Back has already left the splash: nothing follows.
                if (isFinishing()) {
                    return;
                }
                startMainActivity();
                // The ad is shown after the next screen has been started; an ad that has not
                // finished loading within the delay is skipped.
                if (interstitial.isLoaded()) {
                   interstitial.show();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void startMainActivity() {
        // The preference is read again rather than reusing the value from onCreate, so a change
        // made during the delay decides the route.
        locked = prefs.getBoolean("locked",false);
        if(locked)
        {
            Intent mainIntent = new Intent(SplashPage.this, MainActivity.class);
            startActivity(mainIntent);
        }
        else {
            Intent mainIntent = new Intent(SplashPage.this, TutorialFragment.class);
            startActivity(mainIntent);
        }
        finish();
    }

}
