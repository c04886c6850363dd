/*
 * Plays the video whose file path arrives in the "filenew" intent extra and offers buttons to
 * share that file. onCreate loads a banner ad and shows it only when a mobile or Wi-Fi network
 * reports CONNECTED. It also preloads an interstitial into a static field, starts playback and
 * wires each button. Each app-specific button asks checkapp whether its package is installed. If
 * it is, shareVideo sends the file to that package as a FileProvider content URI; if not, a
 * snackbar appears. The "more" button opens the system chooser instead, and some buttons show the
 * interstitial first if it has loaded.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class VideoPlayer extends Activity {
    VideoView video;
    String pathvideo;
    ImageView facebook,instagram,more,email,youtube,messenger,line,whatsapp;
    File file;
    int check;
    Intent intent;
    boolean connected = false;
    RelativeLayout mainlayout;
    boolean checker = false;

    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * new ad bound to the newly created activity.
     */
    static InterstitialAd interstitial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        mainlayout = (RelativeLayout)findViewById(R.id.mainlayout);
        video = (VideoView)findViewById(R.id.video);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        mAdView.loadAd(adRequest);
        // Only the mobile and Wi-Fi network types are checked; getNetworkInfo returns null for a
        // type the device lacks, hence the null tests before reading the state.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            // connected records the result; the banner is visible only with a connection and is
            // removed from the layout with GONE otherwise.
            mAdView.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            mAdView.setVisibility(View.GONE);

        }
        // The back image closes the activity, returning to whichever screen started it.
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        facebook = (ImageView)findViewById(R.id.facebook);
        instagram = (ImageView)findViewById(R.id.instagram);
        more = (ImageView)findViewById(R.id.more);
        email = (ImageView)findViewById(R.id.emial);
        youtube = (ImageView)findViewById(R.id.youtube);
        messenger = (ImageView)findViewById(R.id.messenger);
        line = (ImageView)findViewById(R.id.line);
        whatsapp = (ImageView)findViewById(R.id.whatsapp);

        interstitial = new InterstitialAd(this);


        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));


        AdRequest adRequest1 = new AdRequest.Builder()
                .build();

        interstitial.loadAd(adRequest1);

        // getStringExtra gives null when the extra is absent, and new File(null) throws
        // NullPointerException, so callers must supply "filenew".
        pathvideo =  getIntent().getStringExtra("filenew");
        // Playback is requested as soon as the path is set; VideoView prepares the source
        // asynchronously and begins once it is ready.
        video.setVideoPath(pathvideo);
        video.start();
        file = new File(pathvideo);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The package check comes first because shareVideo pins the intent to this
                // package, and startActivity would throw ActivityNotFoundException if no installed
                // app could handle it.
                if(checkapp("com.facebook.katana"))
                {
                    // The ad is shown only when already loaded; the share intent is started right
                    // after in the same click, whether or not an ad appeared.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }

                    shareVideo("com.facebook.katana");
                }
                else
                {
                    Snackbar.make(mainlayout,"Please Install Application",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkapp("com.instagram.android"))
                {
                        // Unlike the handlers on the facebook and whatsapp buttons, no
                        // interstitial is shown before this share.
                        shareVideo("com.instagram.android");
                }
                else
                {
                    Snackbar.make(mainlayout,"Please Install Application",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkapp("com.whatsapp"))
                {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }

                    shareVideo("com.whatsapp");
                }
                else
                {
                    Snackbar.make(mainlayout,"Please Install Application",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkapp("com.google.android.gm"))
                {
                    shareVideo("com.google.android.gm");
                }
                else
                {
                    Snackbar.make(mainlayout,"Please Install Application",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkapp("jp.naver.line.android"))
                {
                    shareVideo("jp.naver.line.android");
                }
                else
                {
                    Snackbar.make(mainlayout,"Please Install Application",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkapp("com.google.android.youtube"))
                {
                    shareVideo("com.google.android.youtube");
                }
                else
                {
                    Snackbar.make(mainlayout,"Please Install Application",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        messenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkapp("com.facebook.orca"))
                {
                    shareVideo("com.facebook.orca");
                }
                else
                {
                    Snackbar.make(mainlayout,"Please Install Application",Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }

                File f = new File(pathvideo);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                // The authority is the package name plus ".myfileprovider"; it must match a
                // FileProvider declared for the app, and getUriForFile throws
                // IllegalArgumentException if the file lies outside that provider's configured
                // paths.
                Uri uri = FileProvider.getUriForFile(VideoPlayer.this, getPackageName() + ".myfileprovider", f);
                // Grants the app picked from the chooser temporary read access to the content URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sendIntent, "Share"));

            }
        });
        // The saved-video snackbar appears unless MainActivity.check equals 3.
        if(MainActivity.check!=3) {
            Snackbar snackbar = Snackbar.make(mainlayout, "Your video has saved", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Detects an installed package by asking PackageManager for its ApplicationInfo:
     * NameNotFoundException means it is not installed and yields false, and any successful lookup
     * yields true.
     */
    private boolean checkapp(String pac) {
        try {
            getPackageManager().getApplicationInfo(pac, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
  /**
   * Builds an ACTION_SEND intent with the video as EXTRA_STREAM and setPackage(pack), so Android
   * delivers it straight to that app without a chooser; pack must be installed or startActivity
   * throws ActivityNotFoundException. It uses the same FileProvider authority as the "more"
   * button.
   */
  void shareVideo(String pack)
  {
      File f = new File(pathvideo);
      Uri uri = FileProvider.getUriForFile(VideoPlayer.this, getPackageName() + ".myfileprovider", f);
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("video/*");
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      shareIntent.setPackage(pack);
      startActivity(shareIntent);
  }
    private View.OnClickListener faceclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Same intent shape as shareVideo with the target package fixed, but without the checkapp
     * test.
     */
    private  View.OnClickListener instaclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File fi = new File(pathvideo);
            Uri file = FileProvider.getUriForFile(VideoPlayer.this, getPackageName() + ".myfileprovider", fi);
            Intent shareIntent1 = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent1.setType("video/*");
            shareIntent1.putExtra(Intent.EXTRA_STREAM, file);
            shareIntent1.setPackage("com.instagram.android");
            startActivity(shareIntent1);
        }

    };
    /**
     * Like instaclick, but targets a different fixed package.
     */
    private  View.OnClickListener twitcheck = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File fil = new File(pathvideo);
            Uri file1 = FileProvider.getUriForFile(VideoPlayer.this, getPackageName() + ".myfileprovider", fil);
            Intent shareIntent11 = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent11.setType("video/*");
            shareIntent11.putExtra(Intent.EXTRA_STREAM, file1);
            shareIntent11.setPackage("com.twitter.android");
            startActivity(shareIntent11);
        }
    };

}
