/*
 * First-run screen whose Start button saves "locked" as true in the default preferences and moves
 * on to MainActivity.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Shown until the user presses Start once; then "locked" is true and SplashPage goes straight
 * to MainActivity.
 */
public class TutorialFragment extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before leaving; finish takes this screen off the back stack so
                // Back from MainActivity does not return to it.
                PreferenceManager.getDefaultSharedPreferences(TutorialFragment.this).edit()
                        .putBoolean("locked", true).apply();
                startActivity(new Intent(TutorialFragment.this, MainActivity.class));
                finish();
            }
        });
    }
}
