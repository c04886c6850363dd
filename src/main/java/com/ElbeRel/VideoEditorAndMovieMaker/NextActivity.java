/*
 * Previews the user's photos as a timed slideshow with music and renders them to an MP4 through
 * ffmpeg, in two modes chosen by MainActivity.check. With check 1 each photo fills the frames of a
 * theme page inside frameLayoutParent, and setVisibility switches pages; otherwise photos are
 * shown one at a time in imageori over a chosen background. Filters run as a RenderScript 3D
 * lookup table and write into photo[current], the index most handlers share. Saving runs startmake
 * (JPEG snapshots), then MyAsyncTask1 (compress), then MyAsyncTask (saveandconvert adds music),
 * then VideoPlayer, with renderFailed checked after each ffmpeg stage.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ElbeRel.VideoEditorAndMovieMaker.Model.Frame;
import com.ElbeRel.VideoEditorAndMovieMaker.Model.LayoutDefinition;
import com.ElbeRel.VideoEditorAndMovieMaker.Model.TouchImageView;
import com.ElbeRel.VideoEditorAndMovieMaker.Utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NextActivity extends Activity implements OnClickListener {

    /**
     * Fixed when the activity object is constructed, from AllFolder.photoicon; every per-photo
     * array is sized by it and most loops run to it, so in photo mode mediaFiles needs at least
     * this many entries for the decode loop in onCreate.
     */
    int length = AllFolder.photoicon.length;
    /**
     * Current full-size bitmap per index, replaced by a filtered result or a returned edit;
     * startmake snapshots these in photo mode.
     */
    Bitmap[] photo;
    /**
     * Unfiltered originals kept beside photo: filter 0 restores from here and Background reads
     * from here, so lookup-table filters never stack on one another.
     */
    Bitmap[] photonew;
    /**
     * Thumbnails for the strip; after onCreate this is the same array object as
     * AllFolder.photoicon.
     */
    Bitmap[] photoicon;
    ImageView[] imagetheme;
    ImageView imageori;
    ImageView[] image;
    ImageView stop, music1, setting, play, back;
    /**
     * Countdown page index for the running preview or page pass: set to length - 1 when playback
     * starts and lowered by one in each repeat callback.
     */
    int k;
    RelativeLayout imageslayout;
    Bitmap blur;
    /**
     * True while the background is the blurred drawable; set by the background dialog.
     */
    boolean blurcheck = false;
    Drawable drawable;
    LinearLayout linear, music, editanimation, theme, filter, slidedown;
    TranslateAnimation anim;
    TranslateAnimation anim1;
    /**
     * Index of the photo or page on screen; thumbnail clicks, playback callbacks and onResume set
     * it, and filters and returned edits write into photo[current].
     */
    int current = 0;
    AlertDialog alert;
    MediaMetadataRetriever media;
    EditText edittext;
    private String selectedPath;
    private TouchImageView selectedImageView;
    /**
     * Set by the size dialog: true for the square size, false for the default size.
     */
    boolean instacheck = false;
    RelativeLayout framelayout;
    /**
     * Intermediate silent video in ImageVideoEditortest, written by compress only when music is
     * set and deleted after saveandconvert has added the soundtrack.
     */
    File f;
    File filevideo1;
    /**
     * Folder for finished videos; fnew, inside it, is what VideoPlayer and the media store
     * receive.
     */
    File filevideo;
    File fnew;
    /**
     * Soundtrack file for preview and rendering; starts as the bundled audio copied to
     * getMusicPath and changes when a song is picked.
     */
    String musicPath = null;
    String path;
    String path1;
    ProgressDialog progressBar;
    Intent intent;
    /**
     * Folder of the numbered JPEG frames written by startmake and read by compress; emptied and
     * removed once the video is done.
     */
    File newDir;
    InterstitialAd interstitial;
    Dialog dialogstyle;
    /**
     * Duration in ms of each anim1 cycle, so the page pass after a theme change spends this long
     * on each page.
     */
    int time1 = 400;
    RelativeLayout layoutfilter[] = new RelativeLayout[11];
    RelativeLayout themefilter[] = new RelativeLayout[13];
    /**
     * Two native ffmpeg runners: vknew encodes the frames, vk1 adds the music.
     */
    LoadJNI vknew, vk1;
    ImageView save, imageslide;
    Animation slide_up, slide_down;  //<----- Declare Animation
    RenderScript mRs;
    ScriptIntrinsic3DLUT mScriptlut;
    Bitmap mBitmap;
    Bitmap mOutputBitmap;
    Bitmap mLutBitmap;
    Allocation mAllocIn;
    Allocation mAllocOut;
    Allocation mAllocCube;
    /**
     * Index into mLut3D picked by filter buttons 1 to 10, which set 0 to 9.
     */
    int mFilter = 0;
    /**
     * Lookup-table images read by Background; each must be a strip of square slices whose count
     * equals their side, so a 256 by 16 image gives a 16 by 16 by 16 cube.
     */
    int mLut3D[] = {R.drawable.peach, R.drawable.lut_x_process, R.drawable.dacho,
            R.drawable.ceremony, R.drawable.lut_vintage, R.drawable.lut_bleach, R.drawable.lut_blue_crush,
            R.drawable.lut_bw_contrast, R.drawable.lut_instant, R.drawable.lut_punch};
    /**
     * Static labels for the slide time, theme name and music name, assigned in onCreate.
     */
    static TextView timervalue, themename, musicname;
    /**
     * Slide time setting 0 to 4, stored under the preference key textstyle; 0 means half a second
     * per photo and n from 1 to 4 means n seconds, both in the preview durations and in the ffmpeg
     * input rates of compress.
     */
    int time;
    SeekBar timer;
    /**
     * filtercheck and themecheck are true while their panel is closed; back handling exits only
     * when both are true and otherwise resets them.
     */
    boolean filtercheck = true;
    boolean themecheck = true;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ScrollView themehorizontal;
    /**
     * True when a mobile or Wi-Fi network was connected at creation; the banner is shown only
     * then.
     */
    boolean connected = false;

    /**
     * Twelve theme lists, one per theme button in the same order, each holding one
     * LayoutDefinition per media file.
     */
    ArrayList<ArrayList<LayoutDefinition>> categories;
    FrameLayout frameLayoutParent;
    /**
     * Theme list currently built into frameLayoutParent, or null until setLayoutDef first runs;
     * setVisibility, startmake and destroyBitmaps all read it.
     */
    ArrayList<LayoutDefinition> oldSelectedLayoutDefinition;
    /**
     * Media files passed in the list extra; their count sets the number of pages per theme.
     */
    File[] mediaFiles;

    /**
     * Read as the new soundtrack path when MusicDisplay returns RESULT_OK for request 200.
     */
    public static String pickedSongPath;
    public static Bitmap ph;

    /**
     * Static, so it is shared by all instances; onResume treats 1 as a request to load file into
     * the current slot and then resets it to 0.
     */
    static int check = 0;
    /**
     * Path of a replacement image for the current slot; the file is deleted after onResume decodes
     * it.
     */
    static String file = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nextactivity);

        intent = getIntent();
        editanimation = (LinearLayout) findViewById(R.id.editanimation);
        slidedown = (LinearLayout) findViewById(R.id.slidedown);

        save = (ImageView) findViewById(R.id.save);

        // musicPath must be set before the bundled audio is copied to it below and before
        // setMediaPlayer prepares a player on it later in onCreate.
        musicPath = getMusicPath();
        timervalue = (TextView) findViewById(R.id.timervalue);
        themename = (TextView) findViewById(R.id.themename);
        timer = (SeekBar) findViewById(R.id.timer);
        musicname = (TextView) findViewById(R.id.musicname);
        // Copies the raw audio to musicPath on every creation, overwriting an earlier copy, so
        // preview and rendering start with a default soundtrack.
        copyFileFromRawToOthers(this, R.raw.audio, musicPath);

        // Save: closes open panels, stops any preview, then renders directly in theme mode or
        // first asks for a size in photo mode.
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme row and edit panel are closed so they are not left open over the
                // screen while rendering.
                themehorizontal.setVisibility(View.GONE);
                if (editanimation.getVisibility() == View.VISIBLE) {
                    editanimation.setVisibility(View.GONE);
                    editanimation.startAnimation(slide_down);
                    animationcheck = false;
                    imageslide.setImageResource(R.mipmap.up);

                }
                filtercheck = true;
                themehorizontal.setVisibility(View.GONE);
                themecheck = true;
                // A started preview is stopped before rendering; a stopped player cannot be
                // started again without preparing, so it is released and replaced by a freshly
                // prepared one at the start of the track.
                if (anim.hasStarted()) {
                    play.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                    imageslayout.clearAnimation();
                    if (mediaplayer != null && mediaplayer.isPlaying()) {
                        mediaplayer.stop();
                        mediaplayer.release();
                        mediaplayer = new MediaPlayer();
                        try {
                            mediaplayer.setDataSource(musicPath);
                            mediaplayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty title field is hidden so its hint is not shown during rendering;
                // onResume makes it visible again.
                if (edittext.getText().length() == 0) {
                    edittext.setVisibility(View.INVISIBLE);
                }
                // A new dialog on each save; startmake shows it and the render tasks dismiss it.
                progressBar = new ProgressDialog(NextActivity.this, R.style.AppCompatAlertDialogStyle);
                progressBar.setMessage(getResources().getString(R.string.loading));
                // Theme pages already have fixed sizes from their definitions, so no size choice
                // is offered.
                if (MainActivity.check == 1) {
                    startmake();
                } else {
                    // Both options size imageslayout and imageori, which fixes the snapshot size
                    // used by loadBitmapFromView: with MainActivity.width 1080 and
                    // MainActivity.height 1920, the default gives 1080 by 1720 and the square
                    // option 1080 by 1080.
                    CharSequence[] items = {"Default Size", "Instagram Size"};
                    Builder builder = new Builder(NextActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    builder.setTitle("Select Size of Video");
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Default size: full MainActivity.width, height 200 less than
                            // MainActivity.height; the current photo is set again so it redraws at
                            // the new size.
                            if (item == 0) {
                                instacheck = false;
                                LayoutParams params = (RelativeLayout.LayoutParams) imageslayout.getLayoutParams();
                                params.height = (MainActivity.height - 200);
                                params.width = MainActivity.width;
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                imageslayout.setLayoutParams(params);

                                LayoutParams params1 = (RelativeLayout.LayoutParams) imageori.getLayoutParams();
                                params1.height = (MainActivity.height - 200);
                                params1.width = MainActivity.width;
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                imageori.setLayoutParams(params1);
                                imageori.setImageBitmap(photo[current]);
                                // The title sits at the top right with 5 px margins in either
                                // size.
                                LayoutParams param = (RelativeLayout.LayoutParams) edittext.getLayoutParams();
                                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                param.setMargins(5, 5, 5, 5);
                                edittext.setLayoutParams(param);
                                // Rendering waits 200 ms so a layout pass can apply the new size;
                                // loadBitmapFromView lays the view out at its current bounds.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        startmake();

                                    }
                                }, 200);
                            } else if (item == 1) {
                                // Square size: both width and height are MainActivity.width,
                                // otherwise the same steps as the default size.
                                instacheck = true;
                                LayoutParams params = (RelativeLayout.LayoutParams) imageslayout.getLayoutParams();
                                params.height = (MainActivity.width);
                                params.width = MainActivity.width;
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                imageslayout.setLayoutParams(params);

                                LayoutParams params1 = (RelativeLayout.LayoutParams) imageori.getLayoutParams();
                                params1.height = (MainActivity.width);
                                params1.width = MainActivity.width;
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                imageori.setLayoutParams(params1);
                                imageori.setImageBitmap(photo[current]);
                                LayoutParams param = (RelativeLayout.LayoutParams) edittext.getLayoutParams();
                                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                param.setMargins(5, 5, 5, 5);
                                edittext.setLayoutParams(param);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        startmake();

                                    }
                                }, 200);
                            }
                            // alert holds whichever dialog was created last; the size and
                            // background dialogs both store themselves there so their item
                            // handlers can dismiss them.
                            alert.dismiss();


                        }

                    });
                    alert = builder.create();
                    alert.show();


                }

            }
        });


        // Panel slide animations; they are loaded before any click can start them.
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        imageslide = (ImageView) findViewById(R.id.imageslide);
        // Toggles the edit panel; animationcheck records whether it is open, and the arrow icon
        // and onResume follow it.
        slidedown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening or closing the edit panel also marks the filter panel closed.
                if (!animationcheck) {
                    editanimation.setVisibility(View.VISIBLE);
                    editanimation.startAnimation(slide_up);

                    animationcheck = true;

                    imageslide.setImageResource(R.mipmap.down);
                    filtercheck = true;
                } else {
                    editanimation.setVisibility(View.GONE);
                    editanimation.startAnimation(slide_down);
                    animationcheck = false;
                    imageslide.setImageResource(R.mipmap.up);

                    filtercheck = true;
                }
            }
        });


        path = intent.getStringExtra("filenew");


        // The list extra must be a serialized File array; its length sizes every theme list built
        // here.
        Bundle bundle = intent.getExtras();
        mediaFiles = (File[]) bundle.getSerializable("list");
        categories = getDefntList(mediaFiles.length);

        // The banner request is made even without a network; the connection check below only
        // decides whether it is visible.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
        adView.loadAd(adRequest);
        // The interstitial is loaded now and shown after a finished render only if it has loaded
        // by then.
        interstitial = new InterstitialAd(NextActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));

        AdRequest adRequest1 = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest1);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo may return null where a network type is missing, so both checks guard
        // against null first.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either a mobile or a Wi-Fi connection counts as online.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            connected = true;
            adView.setVisibility(View.VISIBLE);

        } else {
            connected = false;
            adView.setVisibility(View.GONE);
        }

        // pro is the non-cancelable Rendering dialog shown by checkplay during a page pass and
        // dismissed when anim1 ends.
        handler = new Handler();
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pro = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        pro.setMessage("Rendering");

        editor = pref.edit();
        // Restores the last slide time; 0 when none was saved.
        time = pref.getInt("textstyle", 0);
        imageslayout = (RelativeLayout) findViewById(R.id.mainlayout);
        linear = (LinearLayout) findViewById(R.id.linear1);

        setting = (ImageView) findViewById(R.id.setting);
        stop = (ImageView) findViewById(R.id.stop);
        back = (ImageView) findViewById(R.id.back);

        music = (LinearLayout) findViewById(R.id.music);
        play = (ImageView) findViewById(R.id.play);

        theme = (LinearLayout) findViewById(R.id.theme);
        timervalue.setText("" + time);
        // The bar stands one above the time it sets (0 and 1 both set 0).
        timer.setProgress(time == 0 ? 0 : time + 1);
        // The listener is attached after the initial progress is set, so restoring the bar does
        // not call it while anim is still unset.
        timer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress 0 and 1 both mean half a second; progress p from 2 to 5 stores time p -
                // 1 with (p - 1) * 1000 ms, so progress 4 gives time 3 and 3000 ms. Other values
                // change nothing.
                if (progress == 0 || progress == 1) {
                    editor.putInt("textstyle", 0);
                    editor.apply();
                    time = 0;
                    anim.setDuration(500);
                    timervalue.setText("" + time);
                }
                // Each branch saves at once with apply, so the choice survives a restart even
                // without rendering.
                if (progress == 2) {
                    editor.putInt("textstyle", 1);
                    editor.apply();
                    time = 1;
                    anim.setDuration(1000);
                    timervalue.setText("" + time);
                }
                if (progress == 3) {
                    editor.putInt("textstyle", 2);
                    editor.apply();
                    time = 2;
                    anim.setDuration(2000);
                    timervalue.setText("" + time);
                }
                if (progress == 4) {
                    editor.putInt("textstyle", 3);
                    editor.apply();
                    time = 3;
                    anim.setDuration(3000);
                    timervalue.setText("" + time);
                }
                if (progress == 5) {
                    editor.putInt("textstyle", 4);
                    editor.apply();
                    time = 4;
                    anim.setDuration(4000);
                    timervalue.setText("" + time);
                }
            }
        });
        filter = (LinearLayout) findViewById(R.id.filter);
        framelayout = (RelativeLayout) findViewById(R.id.framelayout);


        progress = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        // One RenderScript context for all filter runs, used by Background and destroyed in
        // onDestroy.
        mRs = RenderScript.create(this);

        themehorizontal = (ScrollView) findViewById(R.id.themefilter);
        music1 = (ImageView) findViewById(R.id.music1);

        // Per-photo arrays all use length, so thumbnail ids, playback indexes and onDestroy's loop
        // line up.
        photo = new Bitmap[length];
        photonew = new Bitmap[length];

        photoicon = new Bitmap[length];
        image = new ImageView[length];
        imagetheme = new TouchImageView[length];
        // Needs music1, found just above, and musicPath, filled earlier in onCreate.
        setMediaPlayer();
        imageori = (ImageView) findViewById(R.id.imageori);

        // The array allocated above is replaced by AllFolder's own array, so later thumbnail
        // writes and recycling act on that shared array.
        photoicon = AllFolder.photoicon;

        // Theme mode: the title is a new EditText that setLayoutDef adds on top of the theme
        // pages, so it is captured in each frame.
        if (MainActivity.check == 1) {

            edittext = new EditText(this);
            edittext.setHint("Add Title");
            edittext.setTextSize(20);
            edittext.setCursorVisible(false);
            edittext.setBackgroundColor(ContextCompat.getColor(NextActivity.this, R.color.transparent));
            edittext.setTextColor(ContextCompat.getColor(NextActivity.this, R.color.black));
            edittext.setHintTextColor(ContextCompat.getColor(NextActivity.this, R.color.gray));

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.TOP;
            params1.gravity = Gravity.RIGHT;
            params1.setMargins(5, 5, 5, 5);
            edittext.setLayoutParams(params1);
            edittext.setVisibility(View.VISIBLE);
            // Pages live in framelayout here, so the single-image view is hidden.
            imageori.setVisibility(View.GONE);

            // Builds the first theme (Birthday) before themelayout wires the theme buttons.
            setLayoutDef(categories.get(0), mediaFiles);


            // The background button and the filter button are hidden, leaving theme selection as
            // the main editing control.
            setting.setVisibility(View.GONE);
            themelayout();
            filter.setVisibility(View.GONE);
        } else {
            // Photo mode uses the title field from the layout and shows the background and filter
            // controls while hiding the theme control.
            edittext = (EditText) findViewById(R.id.editext1);
            edittext.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);
            theme.setVisibility(View.GONE);
            imageori.setVisibility(View.VISIBLE);
            filter.setVisibility(View.VISIBLE);
        }
        // Builds the thumbnail strip; each view's id is its index, which onClick(View) maps back
        // to current.
        for (int i = 0; i < length; i++) {


            // Theme mode leaves photo and photonew empty here; its bitmaps are decoded per frame
            // by addImageView.
            if (MainActivity.check != 1) {
                // photo and photonew start as the same bitmap object; a filter replaces only
                // photo[i].
                photonew[i] = photo[i] = BitmapFactory.decodeFile(mediaFiles[i].toString());
            }
            image[i] = new ImageView(this);
            // Thumbnails are 110 by 110 px with 4 px margins and are center-cropped.
            ActionBar.LayoutParams vi = new ActionBar.LayoutParams(110, 110);
            vi.setMargins(4, 4, 4, 4);
            image[i].setLayoutParams(vi);
            image[i].setPadding(3, 2, 3, 2);

            image[i].setImageBitmap(photoicon[i]);
            image[i].setScaleType(ScaleType.CENTER_CROP);
            image[i].setId(i);
            linear.addView(image[i]);
            // Routes thumbnail clicks to this activity's onClick(View).
            linear.findViewById(i).setOnClickListener(this);
        }

        // The blurred background is made once from the first photo and stays the same when other
        // photos are shown.
        if (MainActivity.check != 1) {
            blur = blur(this, photo[0]);
            drawable = new BitmapDrawable(getResources(), blur);
            blurcheck = true;
            // setBackground exists from API 16; older versions use the older setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageslayout.setBackground(drawable);
            else
                imageslayout.setBackgroundDrawable(drawable);


        }

        // Creates the Imagetovideocheck folder on external storage if missing; any failure is only
        // logged.
        try {
            path1 = Environment.getExternalStorageDirectory() + "/"
                    + "Imagetovideocheck";
            File directory = new File(path1);
            if (!directory.exists()) {
                directory.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Separate runners for the encode stage and the music stage.
        vknew = new LoadJNI();
        vk1 = new LoadJNI();
        // Both animations translate by zero, so they move nothing and serve only as timers whose
        // repeat callbacks advance the pages.
        anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        anim1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        // anim drives the user's preview, anim1 the page pass after a theme change.
        anim1.setDuration(time1);

        // Same time-to-duration mapping as the seek bar, for the restored setting; any other value
        // leaves the duration unset here.
        if (time == 0) {

            anim.setDuration(500);
        }

        if (time == 1) {
            anim.setDuration(1000);

        }
        if (time == 2) {
            anim.setDuration(2000);

        }
        if (time == 3) {
            anim.setDuration(3000);

        }
        if (time == 4) {
            anim.setDuration(4000);

        }

        // The on-screen back button closes the edit panel first, then either asks to exit or
        // closes the open filter or theme panel.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editanimation.setVisibility(View.GONE);
                editanimation.startAnimation(slide_down);

                animationcheck = false;
                // Only with no filter or theme panel open does back ask for confirmation;
                // otherwise it just closes them.
                if (filtercheck && themecheck) {
                    Snackbar.make(slidedown, "Do you want to exit?", Snackbar.LENGTH_LONG)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mediaplayer != null && mediaplayer.isPlaying()) {
                                        mediaplayer.stop();
                                    }

                                    // The OK action marks MainActivity.editorClosed before
                                    // finishing through the default back handling.
                                    MainActivity.editorClosed = 1;
                                    NextActivity.super.onBackPressed();
                                }
                            })
                            .setActionTextColor(ContextCompat.getColor(NextActivity.this, R.color.orange))
                            .show(); // Don’t forget to show!
                } else {
                    filtercheck = true;
                    themecheck = true;
                    themehorizontal.setVisibility(View.GONE);
                }
            }
        });

        // Opens the song picker and stops a running preview so the old track does not keep
        // playing.
        music.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                filtercheck = true;
                themehorizontal.setVisibility(View.GONE);
                themecheck = true;
                Intent in = new Intent(NextActivity.this, MusicDisplay.class);
                // Request code 200 is the one onActivityResult handles.
                startActivityForResult(in, 200);
                if (anim.hasStarted()) {
                    play.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                    imageslayout.clearAnimation();
                    if (mediaplayer != null && mediaplayer.isPlaying()) {
                        mediaplayer.stop();
                        mediaplayer.release();
                        mediaplayer = new MediaPlayer();
                        try {
                            mediaplayer.setDataSource(musicPath);
                            mediaplayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    play.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);

                }
            }
        });

        // Starts the preview from the last index down; each cycle lasts the duration set from
        // time.
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filtercheck = true;
                themehorizontal.setVisibility(View.GONE);
                themecheck = true;

                imageslayout.startAnimation(anim);
                // The repeat count is set right after startAnimation, before the next drawn frame
                // actually starts the animation.
                k = length - 1;
                anim.setRepeatCount(k);
            }
        });

        // The filter button only flips filtercheck and closes the other panels; it does not change
        // any view's visibility for the filter row itself.
        filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editanimation.setVisibility(View.GONE);
                editanimation.startAnimation(slide_down);

                animationcheck = false;
                themehorizontal.setVisibility(View.GONE);
                themecheck = true;
                if (filtercheck) {
                    filtercheck = false;
                } else
                    filtercheck = true;
            }
        });


        // Toggles the theme row; themecheck false means it is open.
        theme.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filtercheck = true;
                if (themecheck) {
                    themehorizontal.setVisibility(View.VISIBLE);
                    themecheck = false;

                } else {
                    themehorizontal.setVisibility(View.GONE);
                    themecheck = true;
                }

            }
        });

        // Stops the preview and rewinds the music, leaving play visible.
        stop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                filtercheck = true;
                themehorizontal.setVisibility(View.GONE);
                themecheck = true;


                play.setVisibility(View.VISIBLE);
                stop.setVisibility(View.GONE);

                imageslayout.clearAnimation();
                // A playing player is released and replaced by a freshly prepared one, which is
                // how the track is rewound.
                if (mediaplayer != null && mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                    mediaplayer.release();
                    mediaplayer = new MediaPlayer();
                    try {
                        mediaplayer.setDataSource(musicPath);
                        mediaplayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                play.setVisibility(View.VISIBLE);
                stop.setVisibility(View.GONE);

            }
        });
        // Picks the photo-mode background; this button is shown only in photo mode, where the
        // blurred drawable from onCreate exists.
        setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CharSequence[] items = {"Black Background", "Blur Background",
                        "White Background"};
                Builder builder = new Builder(NextActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle("Select Size of Video");
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Black and white use colour resources; only the blurred choice sets
                        // blurcheck.
                        if (item == 0) {
                            blurcheck = false;
                            imageslayout.setBackgroundResource(R.color.black);

                        } else if (item == 1) {
                            blurcheck = true;
                            imageslayout.setBackground(drawable);
                        } else if (item == 2) {
                            blurcheck = false;
                            imageslayout.setBackgroundResource(R.color.white);
                        }
                        alert.dismiss();


                    }

                });
                alert = builder.create();
                alert.show();

            }
        });
        // Preview timer: starts the music, walks the photos from the last index down, and rewinds
        // the music when it ends.
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

                // Music starts with the animation from wherever the player was left; the stop and
                // end handlers rewind it by replacing the player.
                if (mediaplayer != null) {
                    mediaplayer.start();
                }
                play.setVisibility(View.GONE);
                stop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

                // The animation repeats length-1 times; each repeat shows the next image counting
                // down from the last index, and current is kept equal to the image shown.
                if (k >= 1) {
                    // Theme mode switches the visible page; photo mode swaps the bitmap in
                    // imageori.
                    if (MainActivity.check == 1) {
                        setVisibility(k);
                    } else
                        imageori.setImageBitmap(photo[k]);
                    // Restarts the same timer for the next page.
                    imageslayout.startAnimation(arg0);

                    current = k;
                    k--;

                } else {
                    // Trace for 3 photos: k goes 2, 1, 0, showing index 2 then 1, and the third
                    // repeat clears the animation.
                    imageslayout.clearAnimation();
                }

            }

            // Restores the play button and rewinds the music by replacing a playing player with a
            // freshly prepared one.
            @Override
            public void onAnimationEnd(Animation arg0) {
                play.setVisibility(View.VISIBLE);
                stop.setVisibility(View.GONE);

                if (mediaplayer != null && mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                    mediaplayer.release();
                    mediaplayer = new MediaPlayer();
                    try {
                        mediaplayer.setDataSource(musicPath);
                        mediaplayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Page pass after a theme change: both buttons are hidden while pages are shown from the
        // last down under the Rendering dialog.
        anim1.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                play.setVisibility(View.GONE);
                stop.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

                if (k >= 1) {
                    if (MainActivity.check == 1) {
                        setVisibility(k);
                    }
                    imageslayout.startAnimation(arg0);

                    // Unlike the preview, k is lowered before current is set, so for 3 pages
                    // current becomes 1, then 0, and the pass finishes on page 0.
                    k--;
                    current = k;

                } else {
                    imageslayout.clearAnimation();
                }

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                play.setVisibility(View.VISIBLE);
                stop.setVisibility(View.GONE);

                // Closes the Rendering dialog shown by checkplay and shows the page at current.
                imageslayout.clearAnimation();
                if (pro.isShowing()) {
                    pro.dismiss();
                }
                setVisibility(current);


            }
        });

        // Eleven filter buttons: index 0 restores the original, indexes 1 to 10 apply a lookup
        // table.
        layoutfilter[0] = (RelativeLayout) findViewById(R.id.layoutfilter0);
        layoutfilter[1] = (RelativeLayout) findViewById(R.id.layoutfilter1);
        layoutfilter[2] = (RelativeLayout) findViewById(R.id.layoutfilter2);
        layoutfilter[3] = (RelativeLayout) findViewById(R.id.layoutfilter3);
        layoutfilter[4] = (RelativeLayout) findViewById(R.id.layoutfilter4);
        layoutfilter[5] = (RelativeLayout) findViewById(R.id.layoutfilter5);
        layoutfilter[6] = (RelativeLayout) findViewById(R.id.layoutfilter6);
        layoutfilter[7] = (RelativeLayout) findViewById(R.id.layoutfilter7);
        layoutfilter[8] = (RelativeLayout) findViewById(R.id.layoutfilter8);
        layoutfilter[9] = (RelativeLayout) findViewById(R.id.layoutfilter9);
        layoutfilter[10] = (RelativeLayout) findViewById(R.id.layoutfilter10);

        // Original: theme mode re-decodes the first frame's file from selectedPath; photo mode
        // puts back the stored original.
        layoutfilter[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[0].setBackgroundColor(getResources().getColor(
                        R.color.orange));

                if (MainActivity.check == 1) {
                    photo[current] = BitmapFactory.decodeFile(selectedPath);
                    selectedImageView.setImageBitmap(photo[current]);
                } else {
                    photo[current] = photonew[current];

                    imageori.setImageBitmap(photo[current]);
                }

            }
        });

        // Each lookup-table button clears every highlight, marks itself, and runs Background with
        // mFilter one less than its own index.
        layoutfilter[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                removecolor();
                layoutfilter[1].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 0;
                // Background reads mFilter and current when it runs, so both are set before it
                // starts.
                new Background().execute();
            }
        });

        layoutfilter[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[2].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 1;
                new Background().execute();

            }
        });

        layoutfilter[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[3].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 2;
                new Background().execute();

            }
        });

        layoutfilter[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[4].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 3;
                new Background().execute();

            }
        });
        layoutfilter[5].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[5].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 4;
                new Background().execute();
            }
        });
        layoutfilter[6].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[6].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 5;
                new Background().execute();

            }
        });
        layoutfilter[7].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[7].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 6;
                new Background().execute();

            }
        });
        layoutfilter[8].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[8].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 7;
                new Background().execute();

            }
        });
        layoutfilter[9].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[9].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 8;
                new Background().execute();

            }
        });
        layoutfilter[10].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removecolor();
                layoutfilter[10].setBackgroundColor(getResources().getColor(
                        R.color.orange));
                mFilter = 9;
                new Background().execute();

            }
        });
        // Original is highlighted at start, matching unfiltered photos.
        layoutfilter[0].setBackgroundColor(getResources().getColor(
                R.color.orange));

        // Theme mode runs the page pass once over the first theme.
        if (MainActivity.check == 1) {
            checkplay();
        }

    }


    /**
     * Starts the page pass on anim1 with one repeat per page after the first, closing the filter
     * and theme panels first.
     */
    private void play() {
        filtercheck = true;
        themehorizontal.setVisibility(View.GONE);
        themecheck = true;

        imageslayout.startAnimation(anim1);
        k = length - 1;
        anim1.setRepeatCount(k);
    }

    /**
     * Clears the highlight from all eleven filter buttons before one is marked.
     */
    public void removecolor() {
        layoutfilter[0].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[1].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[2].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[3].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[4].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[5].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[6].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[7].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[8].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[9].setBackgroundColor(getResources().getColor(
                R.color.transparent));
        layoutfilter[10].setBackgroundColor(getResources().getColor(
                R.color.transparent));

    }


    /**
     * Brings the screen back in line with state that may have changed while away: panel arrow,
     * title, current image and the player.
     */
    protected void onResume() {
        super.onResume();
        if (!animationcheck) {
            imageslide.setImageResource(R.mipmap.up);
        } else

            imageslide.setImageResource(R.mipmap.down);

        // Reshows the title that save hides when empty.
        edittext.setVisibility(View.VISIBLE);

        // check 0 redraws the current image and thumbnail; check 1 means a replacement image at
        // file is loaded into the current slot.
        if (check == 0) {


            imageori.setImageBitmap(photo[current]);
            image[current].setImageBitmap(photoicon[current]);
        } else if (check == 1) {
            // Reset first, so the request is handled only once.
            check = 0;
            if (file != null) {
                final Bitmap b = BitmapFactory.decodeFile(file);
                // Both photo and photonew take the new bitmap, so filter 0 restores to the edited
                // image rather than the first decode.
                photo[current] = photonew[current] = b;
                // Rebuilt thumbnail is 200 by 200 px, scaled with filtering.
                photoicon[current] = Bitmap.createScaledBitmap(photo[current], 200, 200,
                        true);
                imageori.setImageBitmap(photo[current]);
                image[current].setImageBitmap(photoicon[current]);
                // The temporary file is deleted once decoded.
                File f = new File(file);
                if (f.exists())
                    f.delete();


            } else {
                // With no file given, the current slot is just redrawn.
                imageori.setImageBitmap(photo[current]);
                image[current].setImageBitmap(photoicon[current]);
            }
        }


        // Whether or not the preview animation has ended, a still-playing player is stopped and
        // replaced by one prepared from musicPath, so returning never continues old playback.
        if (mediaplayer != null) {
            if (anim.hasEnded()) {
                if (mediaplayer != null && mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                    mediaplayer = new MediaPlayer();
                    try {
                        mediaplayer.setDataSource(musicPath);
                        mediaplayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            } else {

                if (mediaplayer != null && mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                    mediaplayer = new MediaPlayer();
                    try {
                        mediaplayer.setDataSource(musicPath);
                        mediaplayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }
        }

    }

    /**
     * Thumbnail clicks: the view id equals the photo index set in onCreate, so a matching id
     * becomes current.
     */
    @Override
    public void onClick(View v) {

        for (int i = 0; i < length; i++) {


            if (v.getId() == i) {
                current = i;


                imageori.setImageBitmap(photo[current]);
                // In theme mode imageori is hidden, so the page has to be switched as well.
                if (MainActivity.check == 1) {
                    setVisibility(current);
                }

            }
        }
    }

    /**
     * The one player for preview music; each rewind replaces it, so handlers re-read the field
     * rather than keep a reference.
     */
    MediaPlayer mediaplayer;

    /**
     * Shows the sound icon and prepares a player on musicPath synchronously; preparation errors
     * are only logged.
     */
    public void setMediaPlayer() {

        final Bitmap bit = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.sound);
        music1.setImageBitmap(bit);

        mediaplayer = new MediaPlayer();
        try {
            mediaplayer.setDataSource(musicPath);
            mediaplayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * For request 200 with RESULT_OK the picked song replaces musicPath and a new player is
     * prepared for it after the old one is released.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check for result code
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 200: {

                    // The render stages also read musicPath, so the picked song is used for the
                    // video too.
                    musicPath = pickedSongPath;

                    Bitmap bit = BitmapFactory.decodeResource(this.getResources(),
                            R.mipmap.sound);
                    music1.setImageBitmap(bit);
                    if (mediaplayer != null) {
                        mediaplayer.release();
                    }
                    mediaplayer = new MediaPlayer();
                    try {
                        mediaplayer.setDataSource(musicPath);
                        mediaplayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                }

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pauses rather than stops, so the player can be started again; onResume leaves a paused
     * player alone because it is not playing.
     */
    @Override
    public void onPause() {
        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.pause();
            }
        }
        super.onPause();
    }

    /**
     * Stops music, frees theme bitmaps, then recycles every per-photo bitmap, the blur result and
     * the RenderScript context.
     */
    @Override
    protected void onDestroy() {

        if (mediaplayer != null && mediaplayer.isPlaying()) {
            mediaplayer.stop();
        }
        destroyBitmaps();

        // The isRecycled checks skip bitmaps already recycled, such as one object held by both
        // photo[i] and photonew[i].
        for (int i = 0; i < photo.length; i++) {
            if (photo[ i] != null && !photo[ i].isRecycled())
                photo[ i].recycle();
            if (photoicon[ i] != null && !photoicon[ i].isRecycled())
                photoicon[ i].recycle();
            if (photonew[ i] != null && !photonew[ i].isRecycled())
                photonew[ i].recycle();
        }
        if (blur != null && !blur.isRecycled())
            blur.recycle();
        // Destroyed after the bitmaps, since Background uses it and writes into those arrays.
        mRs.destroy();
        super.onDestroy();

    }

    /**
     * Hardware back: an open edit panel closes first; with no panel open a Snackbar asks to exit;
     * otherwise the filter and theme panels are closed.
     */
    @Override
    public void onBackPressed() {
        if (editanimation.getVisibility() == View.VISIBLE) {
            editanimation.setVisibility(View.GONE);
            editanimation.startAnimation(slide_down);


            animationcheck = false;

            imageslide.setImageResource(R.mipmap.up);
        } else if (filtercheck && themecheck) {
            Snackbar.make(slidedown, "Do you want to exit?", Snackbar.LENGTH_LONG)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mediaplayer != null && mediaplayer.isPlaying()) {
                                mediaplayer.stop();
                            }

                            MainActivity.editorClosed = 1;
                            NextActivity.super.onBackPressed();
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(NextActivity.this, R.color.orange))
                    .show(); // Don’t forget to show!
        } else {
            filtercheck = true;
            themecheck = true;
            themehorizontal.setVisibility(View.GONE);
        }

    }

    /**
     * Walks file recursively; only files whose path ends with FIR are deleted, and directories are
     * kept.
     */
    public void delete(File file) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        } else {
            if (file.getAbsolutePath().endsWith("FIR")) {
                if (!file.delete()) {
                    new FileNotFoundException("Failed to delete file: " + file);

                }
            }
        }
    }

    Handler handler;
    ProgressDialog pro;
    /**
     * True while the edit panel is open.
     */
    boolean animationcheck = false;


    ProgressDialog progress;

    /**
     * Runs on MyAsyncTask1's background thread: encodes the JPEG frames in newDir into a video, to
     * fnew when there is no music or to f when music will be added later.
     */
    public void compress() {
        String root = Environment.getExternalStorageDirectory().toString();
        filevideo = new File(root + "/VideoEditor");
        if (!filevideo.exists()) {
            filevideo.mkdirs();
        }

        filevideo1 = new File(root + "/ImageVideoEditortest");
        if (!filevideo1.exists())

        {
            filevideo1.mkdirs();
        }

        // Names are Slide, the day of month, a dash, then the 12-hour time with dashes, and .mp4.
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd");
        SimpleDateFormat simpleDate1 = new SimpleDateFormat("hh-mm-ss");
        String currentDate = simpleDate.format(new Date());
        String currenttime = simpleDate1.format(new Date());
        String currenttime1 = simpleDate1.format(new Date());
        String videoname = "Slide" + currentDate + "-" + currenttime + ".mp4";

        String videoname1 = "Slide" + currentDate + "-" + currenttime1 + ".mp4";

        // f and fnew come from the same pattern but live in different folders, so the final video
        // does not overwrite the intermediate one.
        f = new File(filevideo1, videoname);
        fnew = new File(filevideo, videoname1);
        try {
            // ffmpeg's work folder is the app files dir, where vk.log is written and later read by
            // renderFailed.
            String workFolder = getApplicationContext().getFilesDir()
                    + "/";

            // The number before -i is the input frame rate, so each image lasts its reciprocal: 2
            // gives half a second, 1/3 three seconds, and 5 images at time 3 make a 15 s video.
            // Times outside 0 to 4 run nothing.
            if (musicPath == null) {
                if (time == 0) {

                    // image%d.jpg matches the names startmake writes from image0.jpg up; -y
                    // overwrites an existing output and -preset ultrafast favours encoding speed.
                    String commandStr = "ffmpeg -y -r 2 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + fnew.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                } else if (time == 1) {
                    String commandStr = "ffmpeg -y -r 1 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + fnew.toString();

                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                } else if (time == 2) {

                    // A fractional rate such as 1/2 makes each image last longer than a second.
                    String commandStr = "ffmpeg -y -r 1/2 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + fnew.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                } else if (time == 3) {
                    String commandStr = "ffmpeg -y -r 1/3 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + fnew.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                } else if (time == 4) {
                    String commandStr = "ffmpeg -y -r 1/4 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + fnew.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                }
            } else
                if (time == 0) {

                    // Music branch: same rates, but the output goes to f for saveandconvert.
                    String commandStr = "ffmpeg -y -r 2 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + f.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                } else if (time == 1) {
                    String commandStr = "ffmpeg -y -r 1 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + f.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());


                } else if (time == 2) {
                    String commandStr = "ffmpeg -y -r 1/2 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + f.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                } else if (time == 3) {
                    String commandStr = "ffmpeg -y -r 1/3 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + f.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                } else if (time == 4) {
                    String commandStr = "ffmpeg -y -r 1/4 -i "
                            + newDir.toString()
                            + "/image%d.jpg -preset ultrafast "
                            + f.toString();
                    vknew.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                }
        } catch (Throwable e) {
            // Any error, including one from native code, is only logged; success is judged
            // afterwards from vk.log.
            e.printStackTrace();
        }
    }

    /**
     * Runs on MyAsyncTask's background thread: adds the soundtrack to f, writing fnew, then
     * removes the frames folder.
     */
    protected void saveandconvert() throws IOException {
        // Reads the song length in ms by opening it with a short-lived player.
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(musicPath));
        int duration2 = mp.getDuration();
        mp.release();

        int duration1 = lengthofvideo(f.toString());
        try {
            String workFolder = getApplicationContext().getFilesDir()
                    + "/";
            // When the video is at least as long as the song, the whole song fits; otherwise
            // -shortest ends the output with the video, so 10000 ms of slides with a 180000 ms
            // song give a 10 s video.
            if (duration1 >= duration2) {
                // Video is copied without re-encoding; audio is encoded to AAC, with -strict
                // experimental allowing ffmpeg's experimental AAC encoder.
                String[] complexCommand = {"ffmpeg", "-i", f.toString(), "-i", musicPath, "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", fnew.toString()};
                vk1.run(complexCommand, workFolder, getApplicationContext());
            } else {

                String[] complexCommand = {"ffmpeg", "-y", "-i",
                        f.toString(), "-i", musicPath, "-c:v",
                        "copy", "-c:a", "aac", "-strict", "experimental",
                        "-shortest", fnew.toString()};

                vk1.run(complexCommand, workFolder, getApplicationContext());
            }
            // Frames are deleted file by file because File.delete removes only empty folders.
            if (newDir.isDirectory()) {

                String[] children = newDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(newDir, children[i]).delete();
                }
            }

            newDir.delete();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration metadata of a media file in ms.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public int lengthofvideo(String fname) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(fname);
        String time = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing duration gives null here, and Long.parseLong then throws NumberFormatException
        // to the caller.
        long timeInmillisec = Long.parseLong(time);

        return (int) timeInmillisec;
    }

    /**
     * Writes one JPEG per page into test_image, numbered from 0, then starts the encode task; the
     * snapshots run on the UI thread while the dialog is up.
     */
    private void startmake() {


        String root = Environment.getExternalStorageDirectory().toString();
        newDir = new File(root + "/test_image");
        if (!newDir.exists()) {
            newDir.mkdir();
        }

        // The dialog is made non-cancelable so the user cannot act while frames are written.
        if (!progressBar.isShowing()) {
            progressBar.show();
        }

        progressBar.setCancelable(false);
        if (MainActivity.check == 1) {
            // Without a built theme there are no pages to render.
            if (oldSelectedLayoutDefinition == null) return;

            // One frame per page, so the count equals mediaFiles.length.
            for (int i = 0; i < oldSelectedLayoutDefinition.size(); i++) {
                // Each page is made visible and drawn at once; loadBitmapFromView draws straight
                // into a Canvas, so no frame has to pass between switching and capturing.
                setVisibility(i);
                Bitmap photo1 = loadBitmapFromView(frameLayoutParent);
                String fotoname = "image" + i + ".jpg";
                File file = new File(newDir, fotoname);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 80; a failed write is ignored.
                    photo1.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();

                } catch (Exception e) {


                }
            }
        } else {
            for (int i = 0; i < length; i++) {


                // Photo mode captures the whole imageslayout, so the chosen background appears in
                // every frame; imageori is left showing the last photo afterwards.
                imageori.setImageBitmap(photo[i]);
                Bitmap photo1 = loadBitmapFromView(imageslayout);
                String fotoname = "image" + i + ".jpg";
                File file = new File(newDir, fotoname);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    photo1.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();

                } catch (Exception e) {


                }


            }
        }
        // Encoding continues off the UI thread; the argument is not read.
        new MyAsyncTask1().execute("abc");
    }

    /**
     * First render stage: compress in the background, then either finish when there is no music or
     * start the music stage.
     */
    class MyAsyncTask1 extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            compress();

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {
            // musicPath is set at creation from the bundled audio copy, so this no-music branch
            // runs only if it has later been cleared.
            if (musicPath == null) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();

                }

                // to delete created frames folder

                if (newDir.isDirectory()) {

                    // Without music the frames folder is removed here, since saveandconvert, which
                    // otherwise removes it, does not run.
                    String[] children = newDir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(newDir, children[i]).delete();
                    }
                }

                newDir.delete();
                // Cleanup happens before the failure check, so a failed run still leaves no frames
                // behind.
                if (renderFailed()) {
                    return;
                }


                // Opens the finished video in VideoPlayer, passing its path as filenew and value
                // 1.
                Intent in2 = new Intent(NextActivity.this,
                        VideoPlayer.class);
                in2.putExtra("filenew", fnew.toString());
                in2.putExtra("value", 1);
                startActivity(in2);
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }

                // Registers the video in the media store by path and modification time, then
                // notifies observers of its file URI.
                ContentValues values = new ContentValues();

                values.put(MediaStore.Video.Media.DATA,
                        fnew.getPath());

                values.put(MediaStore.Video.Media.DATE_TAKEN,fnew.lastModified());
                getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                getApplication().getContentResolver().notifyChange(Uri.parse("file://" +
                        fnew.getPath()), null);


            } else if (!renderFailed())

                new MyAsyncTask().execute("bc");
        }

    }

    /**
     * Whether the last ffmpeg run failed; if so the dialog closes and the log is named, and no
     * video is opened or listed.
     */
    private boolean renderFailed() {
        // Reads the status that the native runner wrote to vk.log in the files dir; any other
        // status counts as success.
        String vkLogPath = getFilesDir() + "/vk.log";
        if (!GeneralUtils.getReturnCodeFromLog(vkLogPath).equals("Transcoding Status: Failed")) {
            return false;
        }
        if (progressBar.isShowing()) {
            progressBar.dismiss();
        }
        // Short Snackbar on slidedown naming the log path.
        Snackbar.make(slidedown, "Check: " + vkLogPath + " for more information.", Snackbar.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Second render stage, run only with music: adds the soundtrack in the background, removes the
     * silent video, then opens and registers fnew.
     */
    class MyAsyncTask extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        /**
         * Same dialog as the first stage, with a new message.
         */
        protected void onPreExecute() {

            progressBar.setMessage(getResources().getString(R.string.loading2));

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                saveandconvert();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {
            // The intermediate silent video is deleted before the failure check, so it never
            // remains.
            if (f.exists()) {
                f.delete();

            }

            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            if (renderFailed()) {
                return;
            }

            Intent in2 = new Intent(NextActivity.this,
                    VideoPlayer.class);
            in2.putExtra("filenew", fnew.toString());
            in2.putExtra("value", 1);
            startActivity(in2);
            if (interstitial.isLoaded()) {
                interstitial.show();
            }

            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.DATA,
                    fnew.getPath());

            values.put(MediaStore.Video.Media.DATE_TAKEN,fnew.lastModified());
            getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            getApplication().getContentResolver().notifyChange(Uri.parse("file://" +
                    fnew.getPath()), null);
        }
    }

    /**
     * Draws a view into a new ARGB bitmap sized from its layout params, so the view must have
     * explicit pixel sizes, as the size dialog and the theme definitions give it.
     */
    public Bitmap loadBitmapFromView(View v) {
        // Rounded down to even sizes: the H.264 encoder refuses odd widths and heights (a theme
        // page on a 1080x1920 screen is 891 px wide).
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width & ~1,
                v.getLayoutParams().height & ~1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Re-lays the view at its current bounds before drawing.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Blurs a photo for the background: shrink to a quarter, blur at radius 25, then fit to
     * MainActivity.width by the quarter height minus 100 through ImageUtility.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap blur(Context context, Bitmap image) {


        // Shrinking first makes the blur cheaper and its spread larger relative to the image: a
        // 4000 by 3000 photo is blurred at 1000 by 750, then fitted to a height of 650.
        int width = Math.round(image.getWidth() * 0.25f);
        int height = Math.round(image.getHeight() * 0.25f);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height,
                false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // A separate RenderScript context, destroyed before returning, so mRs is not involved.
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        theIntrinsic.setRadius(25.f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        rs.destroy();
        // The scaled copy is freed; only outputBitmap is passed on.
        if (inputBitmap != null) {
            inputBitmap.recycle();
        }
        return ImageUtility
                .getInstance()
                .getExactSizeBitmap(outputBitmap, MainActivity.width, height - 100);
    }

    /**
     * Deletes the direct files of a folder under external storage; the folder itself and non-empty
     * subfolders remain.
     */
    private void deletefiles(String directoryname) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/"
                + directoryname);

        if (dir.isDirectory()) {

            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }

    }


    /**
     * Wires the twelve theme buttons to categories 0 to 11 in order; each click rebuilds the pages
     * if the theme changed, runs the page pass, closes the panels and shows the theme name.
     */
    private void themelayout() {
        themefilter[0] = (RelativeLayout) findViewById(R.id.theme0);
        themefilter[1] = (RelativeLayout) findViewById(R.id.theme1);
        themefilter[2] = (RelativeLayout) findViewById(R.id.theme2);
        themefilter[3] = (RelativeLayout) findViewById(R.id.theme3);
        themefilter[4] = (RelativeLayout) findViewById(R.id.theme4);
        themefilter[5] = (RelativeLayout) findViewById(R.id.theme5);
        themefilter[6] = (RelativeLayout) findViewById(R.id.theme6);
        themefilter[7] = (RelativeLayout) findViewById(R.id.theme7);
        themefilter[8] = (RelativeLayout) findViewById(R.id.theme8);
        themefilter[9] = (RelativeLayout) findViewById(R.id.theme9);
        themefilter[10] = (RelativeLayout) findViewById(R.id.theme10);
        themefilter[11] = (RelativeLayout) findViewById(R.id.theme11);

        themefilter[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(0), mediaFiles);
                // checkplay runs even when the same theme is picked again, though setLayoutDef
                // then changes nothing.
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Birthday Theme");
            }
        });

        themefilter[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(1), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Friends Theme");


            }
        });

        themefilter[2].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(2), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Love Theme");

            }
        });

        themefilter[3].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(3), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;

                themename.setText("Selfie Theme");
            }
        });

        themefilter[4].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(4), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Valentine Theme");
            }
        });

        // Categories 5 and 6 both use the frame drawables, split into Beauty1 and Beauty2.
        themefilter[5].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(5), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Beauty1 Theme");
            }
        });

        themefilter[6].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(6), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Beauty2 Theme");


            }
        });

        themefilter[7].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(7), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Dance Theme");
            }
        });

        themefilter[8].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(8), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Fashion Theme");
            }
        });

        themefilter[9].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(9), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Happiness Theme");
            }
        });
        themefilter[10].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(10), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Memories Theme");

            }
        });
        themefilter[11].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutDef(categories.get(11), mediaFiles);
                checkplay();
                themehorizontal.setVisibility(View.GONE);
                editanimation.setVisibility(View.GONE);
                animationcheck = false;
                themename.setText("Winter Theme");
            }
        });
    }

    /**
     * Starts the page pass under a non-cancelable Rendering dialog that anim1's end callback
     * dismisses; when the play button is showing, a playing player is rewound first.
     */
    public void checkplay() {


        pro.show();
        pro.setCancelable(false);
        // The play button showing means no preview is running.
        if (play.getVisibility() == View.VISIBLE) {
            play.setVisibility(View.VISIBLE);
            stop.setVisibility(View.GONE);

            imageslayout.clearAnimation();
            if (mediaplayer != null && mediaplayer.isPlaying()) {
                mediaplayer.stop();
                mediaplayer.release();
                mediaplayer = new MediaPlayer();
                try {
                    mediaplayer.setDataSource(musicPath);
                    mediaplayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            play.setVisibility(View.VISIBLE);
            stop.setVisibility(View.GONE);

            play();

        } else
            play();
    }

    /**
     * Frees the bitmaps held by each definition of the built theme; nothing to do before the first
     * theme.
     */
    protected void destroyBitmaps() {
        if (oldSelectedLayoutDefinition == null) return;
        for (int i = 0; i < oldSelectedLayoutDefinition.size(); i++) {
            oldSelectedLayoutDefinition.get(i).destroyItems();
        }
    }

    /**
     * Rebuilds the page tree only when a different theme list is passed; picking the current theme
     * again does nothing.
     */
    private void setLayoutDef(ArrayList<LayoutDefinition> selectedLayoutDefinition, File[] mediaFiles) {

        if (selectedLayoutDefinition != oldSelectedLayoutDefinition) {
            destroyBitmaps();
            // Old pages go before the new parent is made; the title view is detached with them,
            // since a view can belong to only one parent and it is re-added below.
            framelayout.removeAllViews();
            if (frameLayoutParent != null && frameLayoutParent.getChildCount() > 0)
                frameLayoutParent.removeAllViews();

            frameLayoutParent = new FrameLayout(this);

            // The parent takes its size and margin from the first definition and is centered in
            // framelayout.
            setLayoutParams(frameLayoutParent, selectedLayoutDefinition.get(0));

            framelayout.addView(frameLayoutParent);
            // One page per media file; the list has exactly that many entries because getDefntList
            // was built with mediaFiles.length.
            for (int i = 0; i < mediaFiles.length; i++)
                setLayoutDef(selectedLayoutDefinition.get(i), mediaFiles[i].getPath());

            // Added last so the title draws above every page.
            frameLayoutParent.addView(edittext);


            oldSelectedLayoutDefinition = selectedLayoutDefinition;

            // Shows page 0 and points the filter targets at its first frame.
            setVisibility(0);
        }
    }


    /**
     * Shows only page curPos and makes its first frame the filter target; positions outside the
     * list are ignored.
     */
    private void setVisibility(int curPos) {
        if (oldSelectedLayoutDefinition == null || oldSelectedLayoutDefinition.size() <= curPos)
            return;
        for (int i = 0; i < oldSelectedLayoutDefinition.size(); i++)
            oldSelectedLayoutDefinition.get(i).frameLayout.setVisibility(View.GONE);
        oldSelectedLayoutDefinition.get(curPos).frameLayout.setVisibility(View.VISIBLE);
        // Filters in theme mode work only on this first frame's image.
        selectedPath = oldSelectedLayoutDefinition.get(curPos).frames.get(0).imagePath;
        selectedImageView = (TouchImageView) oldSelectedLayoutDefinition.get(curPos).frames.get(0).imageView;

    }


    /**
     * Builds one page: a FrameLayout with the template art as foreground over the scaled photo
     * frames; every frame on the page shows the same photo.
     */
    protected void setLayoutDef(LayoutDefinition selectedLayoutDefinition, final String path) {
        final FrameLayout frameLayoutChild = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = setLayoutParams(frameLayoutChild, selectedLayoutDefinition, frameLayoutParent);

        Drawable drawable = selectedLayoutDefinition.getForegroundDrawable(getResources());
        if (drawable != null)
            frameLayoutChild.setForeground(drawable);

        frameLayoutParent.addView(frameLayoutChild);
        // Stored in the definition so setVisibility can show or hide this page.
        selectedLayoutDefinition.frameLayout = frameLayoutChild;

        // Scale from the definition's design size to the page size; a page 986 px wide over a
        // design width of 493 gives 2, so a frame at x 48 lands at 96.
        float scaleX = layoutParams.width / selectedLayoutDefinition.width;
        float scaleY = layoutParams.height / selectedLayoutDefinition.height;
        for (int i = 0; i < selectedLayoutDefinition.frames.size(); i++) {
            final Frame frame = selectedLayoutDefinition.frames.get(i);
            addImageView(selectedLayoutDefinition, frame, scaleX, scaleY, path, frameLayoutChild);

        }

        frameLayoutChild.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // consumes clicks on the frame without further action
            }
        });

    }

    /**
     * Adds one touchable image view for a frame, placed and sized by the scale factors.
     */
    private void addImageView(LayoutDefinition selectedLayoutDefinition, Frame frame, float scaleX, float scaleY, String imagePath, FrameLayout frameLayoutChild) {
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams((int) (frame.width * scaleX), (int) (frame.height * scaleY));
        ImageView imageView = new TouchImageView(this);
        // The decode size is the whole page's scaled size, not the frame's.
        frame.reqWidth = (int) (selectedLayoutDefinition.width * scaleX);
        frame.reqHeight = (int) (selectedLayoutDefinition.height * scaleY);
        int reqLength = Math.max(frame.reqWidth, frame.reqHeight);

        // A bitmap left from an earlier build of this frame is recycled first, since the Frame
        // objects in categories are reused each time a theme is rebuilt.
        if (frame.bitmap != null && !frame.bitmap.isRecycled())
            frame.bitmap.recycle();
        // Decodes the photo through ImageUtility at the requested size.
        frame.bitmap = ImageUtility.getInstance().checkExifAndManageRotation(imagePath, frame.reqWidth, frame.reqHeight);
        imageView.setImageBitmap(frame.bitmap);
        // Records path and view on the frame; setVisibility reads them back for the first frame.
        frame.setDetails(imagePath, imageView);
        imageView.setX(frame.x * scaleX);
        imageView.setY(frame.y * scaleY);
        imageView.setLayoutParams(imgParams);
        frameLayoutChild.addView(imageView);

    }

    /**
     * RelativeLayout params for the page parent: size from the definition, centered, with the
     * definition's margin.
     */
    protected LayoutParams setLayoutParams(FrameLayout frameLayoutChild, LayoutDefinition selectedLayoutDefinition) {
        Point point = selectedLayoutDefinition.getWidthHeight(this);
        LayoutParams layoutParams = new LayoutParams(point.x, point.y);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        selectedLayoutDefinition.setMargin(this, layoutParams);

        frameLayoutChild.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * FrameLayout params for a single page, sized from the definition; the second gravity
     * assignment replaces the first, leaving RIGHT.
     */
    protected FrameLayout.LayoutParams setLayoutParams(FrameLayout frameLayoutChild, LayoutDefinition selectedLayoutDefinition, FrameLayout pareent) {
        Point point = selectedLayoutDefinition.getWidthHeight(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(point.x, point.y);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.gravity = Gravity.RIGHT;
        frameLayoutChild.setLayoutParams(layoutParams);
        return layoutParams;

    }


    /**
     * Builds twelve theme categories of five templates each, then stretches each to length entries
     * by cycling the templates.
     */
    private ArrayList<ArrayList<LayoutDefinition>> getDefntList(int length) {

        ArrayList<ArrayList<LayoutDefinition>> category = new ArrayList<ArrayList<LayoutDefinition>>();

        // Each category pairs a template list with an expanded list; only the expanded list is
        // returned.
        ArrayList<LayoutDefinition> layoutDefinitions1 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions11 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> birthday2 = new ArrayList<Frame>();
        birthday2.add(new Frame(48, 109, 388, 388, false, 0));
        layoutDefinitions1.add(new LayoutDefinition(birthday2, R.drawable.birthday1, 0, 493, 700, 1));
        ArrayList<Frame> birthday3 = new ArrayList<Frame>();
        birthday3.add(new Frame(52, 66, 400, 319, false, 0));
        birthday3.add(new Frame(285, 428, 169, 134, false, 0));
        layoutDefinitions1.add(new LayoutDefinition(birthday3, R.drawable.birthday2, 0, 493, 700, 1));
        ArrayList<Frame> birthday4 = new ArrayList<>();
        birthday4.add(new Frame(51, 49, 385, 327, false, 0));
        birthday4.add(new Frame(34, 510, 181, 182, false, 0));
        birthday4.add(new Frame(260, 515, 200, 172, false, 0));
        layoutDefinitions1.add(new LayoutDefinition(birthday4, R.drawable.birthday3, 0, 493, 700, 1));

        ArrayList<Frame> birthday5 = new ArrayList<>();
        birthday5.add(new Frame(60, 88, 376, 366, false, 0));
        birthday5.add(new Frame(267, 481, 197, 167, false, 0));
        layoutDefinitions1.add(new LayoutDefinition(birthday5, R.drawable.birthday4, 0, 493, 700, 1));


        ArrayList<Frame> birthday6 = new ArrayList<>();
        birthday6.add(new Frame(67, 76, 357, 358, false, 0));
        layoutDefinitions1.add(new LayoutDefinition(birthday6, R.drawable.birthday5, 0, 493, 700, 1));

        // The first five pages reuse the template objects; later ones get copies, cycling by i %
        // 5, so 7 files give templates 0 to 4 then copies of 0 and 1. Each page needs its own
        // object because setLayoutDef stores that page's view in it.
        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions1.size())
                layoutDefinitions11.add(layoutDefinitions1.get(i % layoutDefinitions1.size()));
            else
                layoutDefinitions11.add(new LayoutDefinition(layoutDefinitions1.get(i % layoutDefinitions1.size())));

        }
        category.add(layoutDefinitions11);

        // Category 1, Friends Theme; its templates hold two to four frames.
        ArrayList<LayoutDefinition> layoutDefinitions2 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions21 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> friend1 = new ArrayList<Frame>();
        friend1.add(new Frame(37, 58, 402, 325, false, 0));
        friend1.add(new Frame(40, 570, 128, 105, false, 0));
        friend1.add(new Frame(176, 574, 128, 99, false, 0));
        friend1.add(new Frame(313, 575, 121, 97, false, 0));
        layoutDefinitions2.add(new LayoutDefinition(friend1, R.drawable.friends1, 0, 493, 700, 1));
        ArrayList<Frame> friend2 = new ArrayList<Frame>();
        friend2.add(new Frame(45, 18, 408, 420, false, 0));
        friend2.add(new Frame(70, 531, 147, 148, false, 0));
        friend2.add(new Frame(275, 458, 183, 188, false, 0));
        layoutDefinitions2.add(new LayoutDefinition(friend2, R.drawable.friends2, 0, 493, 700, 1));
        ArrayList<Frame> friend3 = new ArrayList<Frame>();
        friend3.add(new Frame(38, 47, 414, 370, false, 0));
        friend3.add(new Frame(254, 470, 206, 196, false, 0));
        layoutDefinitions2.add(new LayoutDefinition(friend3, R.drawable.friends3, 0, 493, 700, 1));
        ArrayList<Frame> friend4 = new ArrayList<Frame>();
        friend4.add(new Frame(49, 41, 389, 396, false, 0));
        friend4.add(new Frame(37, 488, 169, 169, false, 0));
        layoutDefinitions2.add(new LayoutDefinition(friend4, R.drawable.friends4, 0, 493, 700, 1));
        ArrayList<Frame> friend5 = new ArrayList<Frame>();
        friend5.add(new Frame(46, 42, 406, 408, false, 0));
        friend5.add(new Frame(58, 515, 126, 128, false, 0));
        layoutDefinitions2.add(new LayoutDefinition(friend5, R.drawable.friends5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions2.size())
                layoutDefinitions21.add(layoutDefinitions2.get(i % layoutDefinitions2.size()));
            else
                layoutDefinitions21.add(new LayoutDefinition(layoutDefinitions2.get(i % layoutDefinitions2.size())));

        }


        category.add(layoutDefinitions21);

        // Category 2, Love Theme.
        ArrayList<LayoutDefinition> layoutDefinitions3 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions31 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> love1 = new ArrayList<Frame>();
        love1.add(new Frame(63, 53, 363, 367, false, 0));
        love1.add(new Frame(302, 422, 115, 128, false, 0));
        layoutDefinitions3.add(new LayoutDefinition(love1, R.drawable.love1, 0, 493, 700, 1));

        ArrayList<Frame> love2 = new ArrayList<>();
        love2.add(new Frame(41, 85, 429, 398, false, 0));
        layoutDefinitions3.add(new LayoutDefinition(love2, R.drawable.love2, 0, 493, 700, 1));
        ArrayList<Frame> love3 = new ArrayList<Frame>();
        love3.add(new Frame(48, 35, 394, 417, false, 0));
        love3.add(new Frame(43, 482, 177, 175, false, 0));
        layoutDefinitions3.add(new LayoutDefinition(love3, R.drawable.love3, 0, 493, 700, 1));

        ArrayList<Frame> love4 = new ArrayList<Frame>();
        love4.add(new Frame(55, 55, 379, 308, false, 0));
        love4.add(new Frame(298, 420, 173, 148, false, 0));
        love4.add(new Frame(61, 528, 179, 151, false, 0));
        layoutDefinitions3.add(new LayoutDefinition(love4, R.drawable.love4, 0, 493, 700, 1));


        ArrayList<Frame> love5 = new ArrayList<Frame>();
        love5.add(new Frame(47, 39, 400, 313, false, 0));
        love5.add(new Frame(70, 571, 111, 86, false, 0));
        love5.add(new Frame(192, 570, 111, 86, false, 0));
        love5.add(new Frame(315, 570, 112, 87, false, 0));
        layoutDefinitions3.add(new LayoutDefinition(love5, R.drawable.love5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions3.size())
                layoutDefinitions31.add(layoutDefinitions3.get(i % layoutDefinitions3.size()));
            else
                layoutDefinitions31.add(new LayoutDefinition(layoutDefinitions3.get(i % layoutDefinitions3.size())));

        }


        category.add(layoutDefinitions31);


        // Category 3, Selfie Theme.
        ArrayList<LayoutDefinition> layoutDefinitions4 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions41 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> selfie1 = new ArrayList<Frame>();
        selfie1.add(new Frame(45, 47, 397, 365, false, 0));
        selfie1.add(new Frame(44, 498, 160, 152, false, 0));
        layoutDefinitions4.add(new LayoutDefinition(selfie1, R.drawable.selfie1, 0, 493, 700, 1));


        ArrayList<Frame> selfie2 = new ArrayList<>();
        selfie2.add(new Frame(76, 30, 388, 400, false, 0));
        selfie2.add(new Frame(306, 511, 133, 127, false, 0));
        layoutDefinitions4.add(new LayoutDefinition(selfie2, R.drawable.selfie2, 0, 493, 700, 1));


        ArrayList<Frame> selfie3 = new ArrayList<>();
        selfie3.add(new Frame(65, 68, 373, 383, false, 0));
        selfie3.add(new Frame(40, 456, 144, 147, false, 0));
        layoutDefinitions4.add(new LayoutDefinition(selfie3, R.drawable.selfie3, 0, 493, 700, 1));

        ArrayList<Frame> selfie4 = new ArrayList<Frame>();
        selfie4.add(new Frame(53, 56, 392, 315, false, 0));
        selfie4.add(new Frame(260, 424, 188, 186, false, 0));
        layoutDefinitions4.add(new LayoutDefinition(selfie4, R.drawable.selfie4, 0, 493, 700, 1));

        ArrayList<Frame> selfie5 = new ArrayList<Frame>();
        selfie5.add(new Frame(74, 89, 374, 363, false, 0));
        selfie5.add(new Frame(29, 447, 115, 112, false, 0));
        selfie5.add(new Frame(271, 539, 193, 149, false, 0));
        layoutDefinitions4.add(new LayoutDefinition(selfie5, R.drawable.selfie5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions4.size())
                layoutDefinitions41.add(layoutDefinitions4.get(i % layoutDefinitions4.size()));
            else
                layoutDefinitions41.add(new LayoutDefinition(layoutDefinitions4.get(i % layoutDefinitions4.size())));

        }
        category.add(layoutDefinitions41);


        // Category 4, Valentine Theme.
        ArrayList<LayoutDefinition> layoutDefinitions5 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions51 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> valentine1 = new ArrayList<Frame>();
        valentine1.add(new Frame(38, 137, 428, 369, false, 0));
        layoutDefinitions5.add(new LayoutDefinition(valentine1, R.drawable.valentine1, 0, 493, 700, 1));


        ArrayList<Frame> valentine2 = new ArrayList<>();
        valentine2.add(new Frame(17, 69, 465, 407, false, 0));
        layoutDefinitions5.add(new LayoutDefinition(valentine2, R.drawable.valentine2, 0, 493, 700, 1));


        ArrayList<Frame> valentine3 = new ArrayList<>();
        valentine3.add(new Frame(49, 84, 412, 415, false, 0));
        layoutDefinitions5.add(new LayoutDefinition(valentine3, R.drawable.valentine3, 0, 493, 700, 1));

        ArrayList<Frame> valentine4 = new ArrayList<>();
        valentine4.add(new Frame(47, 35, 404, 233, false, 0));
        valentine4.add(new Frame(54, 433, 400, 234, false, 0));
        layoutDefinitions5.add(new LayoutDefinition(valentine4, R.drawable.valentine4, 0, 493, 700, 1));

        ArrayList<Frame> valentine5 = new ArrayList<Frame>();
        valentine5.add(new Frame(50, 38, 398, 262, false, 0));
        valentine5.add(new Frame(209, 498, 236, 157, false, 0));
        layoutDefinitions5.add(new LayoutDefinition(valentine5, R.drawable.valentine5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions5.size())
                layoutDefinitions51.add(layoutDefinitions5.get(i % layoutDefinitions5.size()));
            else
                layoutDefinitions51.add(new LayoutDefinition(layoutDefinitions5.get(i % layoutDefinitions5.size())));

        }
        category.add(layoutDefinitions51);

        // Category 5, Beauty1 Theme, using frame1 to frame5; frame5 has ten frames, all showing
        // the same photo.
        ArrayList<LayoutDefinition> layoutDefinitions6 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions61 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> beauty1 = new ArrayList<Frame>();
        beauty1.add(new Frame(8, 4, 473, 483, false, 0));
        beauty1.add(new Frame(22, 493, 201, 201, false, 0));
        beauty1.add(new Frame(252, 493, 201, 201, false, 0));
        layoutDefinitions6.add(new LayoutDefinition(beauty1, R.drawable.frame1, 0, 493, 700, 1));


        ArrayList<Frame> beauty2 = new ArrayList<>();
        beauty2.add(new Frame(53, 142, 137, 137, false, 0));
        beauty2.add(new Frame(53, 279, 137, 137, false, 0));
        beauty2.add(new Frame(196, 99, 284, 364, false, 0));
        beauty2.add(new Frame(18, 467, 132, 172, false, 0));
        beauty2.add(new Frame(154, 467, 132, 172, false, 0));
        beauty2.add(new Frame(290, 467, 132, 172, false, 0));
        layoutDefinitions6.add(new LayoutDefinition(beauty2, R.drawable.frame2, 0, 493, 700, 1));


        ArrayList<Frame> beauty3 = new ArrayList<>();
        beauty3.add(new Frame(45, 93, 261, 222, false, 0));
        beauty3.add(new Frame(184, 445, 261, 222, false, 0));
        layoutDefinitions6.add(new LayoutDefinition(beauty3, R.drawable.frame3, 0, 493, 700, 1));


        ArrayList<Frame> beauty4 = new ArrayList<>();
        beauty4.add(new Frame(82, 27, 328, 458, false, 0));
        beauty4.add(new Frame(231, 484, 240, 181, false, 0));
        layoutDefinitions6.add(new LayoutDefinition(beauty4, R.drawable.frame4, 0, 493, 700, 1));

        ArrayList<Frame> beauty5 = new ArrayList<Frame>();
        beauty5.add(new Frame(28, 163, 223, 171, false, 0));
        beauty5.add(new Frame(30, 334, 110, 157, false, 0));
        beauty5.add(new Frame(140, 334, 110, 157, false, 0));
        beauty5.add(new Frame(29, 491, 222, 146, false, 0));
        beauty5.add(new Frame(250, 51, 217, 176, false, 0));
        beauty5.add(new Frame(250, 227, 108, 109, false, 0));
        beauty5.add(new Frame(357, 227, 108, 109, false, 0));
        beauty5.add(new Frame(250, 335, 215, 197, false, 0));
        beauty5.add(new Frame(250, 530, 108, 108, false, 0));
        beauty5.add(new Frame(356, 530, 108, 108, false, 0));
        layoutDefinitions6.add(new LayoutDefinition(beauty5, R.drawable.frame5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions6.size())
                layoutDefinitions61.add(layoutDefinitions6.get(i % layoutDefinitions6.size()));
            else
                layoutDefinitions61.add(new LayoutDefinition(layoutDefinitions6.get(i % layoutDefinitions6.size())));

        }
        category.add(layoutDefinitions61);

        // Category 6, Beauty2 Theme, using frame6 to frame10.
        ArrayList<LayoutDefinition> layoutDefinitions7 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions71 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> beauty6 = new ArrayList<Frame>();
        beauty6.add(new Frame(23, 21, 270, 297, false, 0));
        beauty6.add(new Frame(25, 326, 138, 110, false, 0));
        beauty6.add(new Frame(25, 444, 138, 110, false, 0));
        beauty6.add(new Frame(25, 561, 138, 110, false, 0));
        beauty6.add(new Frame(323, 141, 150, 123, false, 0));
        beauty6.add(new Frame(323, 269, 150, 123, false, 0));
        beauty6.add(new Frame(175, 411, 299, 263, false, 0));
        layoutDefinitions7.add(new LayoutDefinition(beauty6, R.drawable.frame6, 0, 493, 700, 1));


        ArrayList<Frame> beauty7 = new ArrayList<Frame>();
        beauty7.add(new Frame(4, 76, 243, 241, false, 0));
        beauty7.add(new Frame(245, 80, 241, 305, false, 0));
        beauty7.add(new Frame(5, 314, 241, 305, false, 0));
        beauty7.add(new Frame(246, 381, 243, 241, false, 0));
        layoutDefinitions7.add(new LayoutDefinition(beauty7, R.drawable.frame7, 0, 493, 700, 1));


        ArrayList<Frame> beauty8 = new ArrayList<Frame>();

        beauty8.add(new Frame(34, 70, 82, 101, false, 0));
        beauty8.add(new Frame(34, 170, 82, 101, false, 0));
        beauty8.add(new Frame(34, 269, 82, 101, false, 0));
        beauty8.add(new Frame(129, 25, 335, 402, false, 0));
        beauty8.add(new Frame(59, 478, 126, 174, false, 0));
        beauty8.add(new Frame(186, 478, 126, 174, false, 0));
        beauty8.add(new Frame(313, 478, 126, 174, false, 0));
        layoutDefinitions7.add(new LayoutDefinition(beauty8, R.drawable.frame8, 0, 493, 700, 1));

        ArrayList<Frame> beauty9 = new ArrayList<Frame>();
        beauty9.add(new Frame(12, 13, 137, 146, false, 0));
        beauty9.add(new Frame(149, 13, 137, 146, false, 0));
        beauty9.add(new Frame(12, 158, 137, 146, false, 0));
        beauty9.add(new Frame(149, 158, 137, 146, false, 0));
        beauty9.add(new Frame(285, 11, 196, 294, false, 0));
        beauty9.add(new Frame(8, 325, 146, 185, false, 0));
        beauty9.add(new Frame(205, 327, 138, 179, false, 0));
        beauty9.add(new Frame(343, 327, 138, 179, false, 0));
        beauty9.add(new Frame(205, 506, 138, 179, false, 0));
        beauty9.add(new Frame(343, 506, 138, 179, false, 0));
        layoutDefinitions7.add(new LayoutDefinition(beauty9, R.drawable.frame9, 0, 493, 700, 1));
        ArrayList<Frame> beauty10 = new ArrayList<>();
        beauty10.add(new Frame(25, 23, 317, 317, false, 0));
        beauty10.add(new Frame(152, 360, 317, 317, false, 0));
        layoutDefinitions7.add(new LayoutDefinition(beauty10, R.drawable.frame10, 0, 493, 700, 1));
        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions7.size())
                layoutDefinitions71.add(layoutDefinitions7.get(i % layoutDefinitions7.size()));
            else
                layoutDefinitions71.add(new LayoutDefinition(layoutDefinitions7.get(i % layoutDefinitions7.size())));

        }

        category.add(layoutDefinitions71);


        // Category 7, Dance Theme.
        ArrayList<LayoutDefinition> layoutDefinitions8 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions81 = new ArrayList<LayoutDefinition>();


        ArrayList<Frame> dance1 = new ArrayList<Frame>();
        dance1.add(new Frame(56, 109, 377, 408, false, 0));
        layoutDefinitions8.add(new LayoutDefinition(dance1, R.drawable.dance1, 0, 493, 700, 1));

        ArrayList<Frame> dance2 = new ArrayList<>();
        dance2.add(new Frame(50, 58, 386, 321, false, 0));

        layoutDefinitions8.add(new LayoutDefinition(dance2, R.drawable.dance2, 0, 493, 700, 1));


        ArrayList<Frame> dance3 = new ArrayList<>();
        dance3.add(new Frame(58, 75, 368, 384, false, 0));
        layoutDefinitions8.add(new LayoutDefinition(dance3, R.drawable.dance3, 0, 493, 700, 1));

        ArrayList<Frame> dance4 = new ArrayList<Frame>();
        dance4.add(new Frame(31, 38, 429, 374, false, 0));
        dance4.add(new Frame(48, 482, 167, 153, false, 0));
        layoutDefinitions8.add(new LayoutDefinition(dance4, R.drawable.dance4, 0, 493, 700, 1));
        ArrayList<Frame> dance5 = new ArrayList<Frame>();
        dance5.add(new Frame(32, 33, 431, 435, false, 0));
        layoutDefinitions8.add(new LayoutDefinition(dance5, R.drawable.dance5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions8.size())
                layoutDefinitions81.add(layoutDefinitions8.get(i % layoutDefinitions8.size()));
            else
                layoutDefinitions81.add(new LayoutDefinition(layoutDefinitions8.get(i % layoutDefinitions8.size())));

        }

        category.add(layoutDefinitions81);
        // Category 8, Fashion Theme.
        ArrayList<LayoutDefinition> layoutDefinitions9 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions91 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> fashion1 = new ArrayList<Frame>();
        fashion1.add(new Frame(42, 51, 403, 346, false, 0));
        layoutDefinitions9.add(new LayoutDefinition(fashion1, R.drawable.fashion1, 0, 493, 700, 1));

        ArrayList<Frame> fashion2 = new ArrayList<>();
        fashion2.add(new Frame(22, 51, 443, 444, false, 0));
        layoutDefinitions9.add(new LayoutDefinition(fashion2, R.drawable.fashion2, 0, 493, 700, 1));

        ArrayList<Frame> fashion3 = new ArrayList<>();
        fashion3.add(new Frame(43, 42, 411, 419, false, 0));
        layoutDefinitions9.add(new LayoutDefinition(fashion3, R.drawable.fashion3, 0, 493, 700, 1));


        ArrayList<Frame> fashion4 = new ArrayList<Frame>();
        fashion4.add(new Frame(21, 53, 459, 429, false, 0));
        fashion4.add(new Frame(319, 539, 130, 121, false, 0));
        layoutDefinitions9.add(new LayoutDefinition(fashion4, R.drawable.fashion4, 0, 493, 700, 1));

        ArrayList<Frame> fashion5 = new ArrayList<Frame>();
        fashion5.add(new Frame(42, 44, 410, 337, false, 0));
        fashion5.add(new Frame(250, 421, 150, 125, false, 0));
        layoutDefinitions9.add(new LayoutDefinition(fashion5, R.drawable.fashion5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions9.size())
                layoutDefinitions91.add(layoutDefinitions9.get(i % layoutDefinitions9.size()));
            else
                layoutDefinitions91.add(new LayoutDefinition(layoutDefinitions9.get(i % layoutDefinitions9.size())));

        }
        category.add(layoutDefinitions91);

        // Category 9, Happiness Theme.
        ArrayList<LayoutDefinition> layoutDefinitions10 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions101 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> happiness1 = new ArrayList<Frame>();
        happiness1.add(new Frame(28, 44, 441, 460, false, 0));
        layoutDefinitions10.add(new LayoutDefinition(happiness1, R.drawable.happiness1, 0, 493, 700, 1));

        ArrayList<Frame> happiness2 = new ArrayList<>();
        happiness2.add(new Frame(25, 13, 442, 421, false, 0));
        happiness2.add(new Frame(68, 557, 120, 120, false, 0));
        happiness2.add(new Frame(187, 557, 120, 120, false, 0));
        happiness2.add(new Frame(305, 557, 120, 120, false, 0));
        layoutDefinitions10.add(new LayoutDefinition(happiness2, R.drawable.happiness2, 0, 493, 700, 1));


        ArrayList<Frame> happiness3 = new ArrayList<>();
        happiness3.add(new Frame(33, 47, 440, 434, false, 0));
        happiness3.add(new Frame(25, 549, 100, 102, false, 0));
        happiness3.add(new Frame(147, 532, 132, 134, false, 0));
        happiness3.add(new Frame(302, 513, 164, 167, false, 0));
        layoutDefinitions10.add(new LayoutDefinition(happiness3, R.drawable.happiness3, 0, 493, 700, 1));

        ArrayList<Frame> happiness4 = new ArrayList<Frame>();
        happiness4.add(new Frame(75, 61, 384, 385, false, 0));
        happiness4.add(new Frame(196, 563, 136, 121, false, 0));
        happiness4.add(new Frame(334, 499, 139, 128, false, 0));
        layoutDefinitions10.add(new LayoutDefinition(happiness4, R.drawable.happiness4, 0, 493, 700, 1));

        ArrayList<Frame> happiness5 = new ArrayList<Frame>();
        happiness5.add(new Frame(52, 36, 393, 441, false, 0));
        happiness5.add(new Frame(36, 565, 130, 118, false, 0));
        happiness5.add(new Frame(175, 564, 137, 122, false, 0));
        happiness5.add(new Frame(322, 566, 129, 119, false, 0));
        layoutDefinitions10.add(new LayoutDefinition(happiness5, R.drawable.happiness5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions10.size())
                layoutDefinitions101.add(layoutDefinitions10.get(i % layoutDefinitions10.size()));
            else
                layoutDefinitions101.add(new LayoutDefinition(layoutDefinitions10.get(i % layoutDefinitions10.size())));

        }
        category.add(layoutDefinitions101);

        // Category 10, Memories Theme.
        ArrayList<LayoutDefinition> layoutDefinitions12 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions121 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> memories1 = new ArrayList<Frame>();
        memories1.add(new Frame(52, 117, 401, 392, false, 0));
        memories1.add(new Frame(39, 552, 140, 136, false, 0));
        memories1.add(new Frame(183, 552, 140, 136, false, 0));
        memories1.add(new Frame(327, 552, 140, 136, false, 0));
        layoutDefinitions12.add(new LayoutDefinition(memories1, R.drawable.memories1, 0, 493, 700, 1));

        ArrayList<Frame> memories2 = new ArrayList<>();
        memories2.add(new Frame(12, 2, 463, 441, false, 0));
        memories2.add(new Frame(264, 544, 195, 108, false, 0));

        layoutDefinitions12.add(new LayoutDefinition(memories2, R.drawable.memories2, 0, 493, 700, 1));


        ArrayList<Frame> memories3 = new ArrayList<>();
        memories3.add(new Frame(32, 59, 447, 428, false, 0));
        memories3.add(new Frame(62, 555, 130, 129, false, 0));
        memories3.add(new Frame(265, 490, 199, 176, false, 0));
        layoutDefinitions12.add(new LayoutDefinition(memories3, R.drawable.memories3, 0, 493, 700, 1));
        ArrayList<Frame> memories4 = new ArrayList<Frame>();
        memories4.add(new Frame(24, 31, 444, 449, false, 0));
        memories4.add(new Frame(194, 561, 139, 127, false, 0));
        memories4.add(new Frame(337, 503, 136, 121, false, 0));
        layoutDefinitions12.add(new LayoutDefinition(memories4, R.drawable.memories4, 0, 493, 700, 1));
        ArrayList<Frame> memories5 = new ArrayList<Frame>();
        memories5.add(new Frame(36, 23, 425, 387, false, 0));
        memories5.add(new Frame(34, 566, 134, 120, false, 0));
        memories5.add(new Frame(180, 566, 134, 120, false, 0));
        memories5.add(new Frame(320, 566, 134, 120, false, 0));
        layoutDefinitions12.add(new LayoutDefinition(memories5, R.drawable.memories5, 0, 493, 700, 1));

        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions12.size())
                layoutDefinitions121.add(layoutDefinitions12.get(i % layoutDefinitions12.size()));
            else
                layoutDefinitions121.add(new LayoutDefinition(layoutDefinitions12.get(i % layoutDefinitions12.size())));

        }
        category.add(layoutDefinitions121);

        // Category 11, Winter Theme, the last button.
        ArrayList<LayoutDefinition> layoutDefinitions13 = new ArrayList<LayoutDefinition>();
        ArrayList<LayoutDefinition> layoutDefinitions131 = new ArrayList<LayoutDefinition>();
        ArrayList<Frame> winter1 = new ArrayList<Frame>();
        winter1.add(new Frame(27, 35, 438, 314, false, 0));
        winter1.add(new Frame(35, 452, 135, 104, false, 0));
        winter1.add(new Frame(177, 452, 135, 104, false, 0));
        winter1.add(new Frame(318, 452, 135, 104, false, 0));
        winter1.add(new Frame(35, 561, 135, 104, false, 0));
        winter1.add(new Frame(177, 561, 135, 104, false, 0));
        winter1.add(new Frame(318, 561, 135, 104, false, 0));
        layoutDefinitions13.add(new LayoutDefinition(winter1, R.drawable.winter1, 0, 493, 700, 1));


        ArrayList<Frame> winter2 = new ArrayList<>();
        winter2.add(new Frame(46, 29, 403, 417, false, 0));
        winter2.add(new Frame(24, 560, 103, 104, false, 0));
        winter2.add(new Frame(136, 526, 103, 104, false, 0));
        winter2.add(new Frame(249, 559, 103, 104, false, 0));
        winter2.add(new Frame(361, 525, 103, 104, false, 0));

        layoutDefinitions13.add(new LayoutDefinition(winter2, R.drawable.winter2, 0, 493, 700, 1));

        ArrayList<Frame> winter3 = new ArrayList<>();
        winter3.add(new Frame(26, 38, 435, 406, false, 0));
        winter3.add(new Frame(344, 402, 130, 140, false, 0));
        winter3.add(new Frame(201, 553, 130, 140, false, 0));
        winter3.add(new Frame(343, 553, 130, 140, false, 0));

        layoutDefinitions13.add(new LayoutDefinition(winter3, R.drawable.winter3, 0, 493, 700, 1));


        ArrayList<Frame> winter4 = new ArrayList<Frame>();

        winter4.add(new Frame(216, 16, 231, 179, false, 0));
        winter4.add(new Frame(38, 215, 406, 334, false, 0));
        winter4.add(new Frame(39, 570, 124, 110, false, 0));
        winter4.add(new Frame(182, 570, 124, 110, false, 0));
        winter4.add(new Frame(326, 570, 124, 110, false, 0));
        layoutDefinitions13.add(new LayoutDefinition(winter4, R.drawable.winter4, 0, 493, 700, 1));


        ArrayList<Frame> winter5 = new ArrayList<Frame>();
        winter5.add(new Frame(43, 110, 412, 441, false, 0));
        winter5.add(new Frame(40, 571, 122, 109, false, 0));
        winter5.add(new Frame(183, 571, 122, 109, false, 0));
        winter5.add(new Frame(326, 570, 122, 109, false, 0));
        layoutDefinitions13.add(new LayoutDefinition(winter5, R.drawable.winter5, 0, 493, 700, 1));


        for (int i = 0; i < length; i++) {
            if (i < layoutDefinitions13.size())
                layoutDefinitions131.add(layoutDefinitions13.get(i % layoutDefinitions13.size()));
            else
                layoutDefinitions131.add(new LayoutDefinition(layoutDefinitions13.get(i % layoutDefinitions13.size())));

        }
        category.add(layoutDefinitions131);

        return category;
    }

    /**
     * Copies a raw resource to targetPath in 1 KB chunks, truncating any file already there;
     * errors are logged and both streams are closed in finally.
     */
    public static final void copyFileFromRawToOthers(final Context context, final int id, final String targetPath) {
        InputStream in = context.getResources().openRawResource(id);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always the same file, musictest.mp3 at the external storage root.
     */
    public static String getMusicPath() {
        File sdcard = Environment.getExternalStorageDirectory();
        String targetPath = sdcard.getAbsolutePath() + File.separator + "musictest.mp3";

        return targetPath;
    }

    /**
     * Applies the selected 3D lookup table to the current image off the UI thread and shows the
     * result.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    class Background extends AsyncTask<Void, Void, Void> {

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected Void doInBackground(Void... voids) {
            // The lookup-table script is created once and reused for later runs.
            if (mScriptlut == null) {
                mScriptlut = ScriptIntrinsic3DLUT.create(mRs, Element.U8_4(mRs));
            }
            // Input is always an unfiltered source: the page's original file in theme mode, the
            // stored original in photo mode.
            if (MainActivity.check == 1) {
                mBitmap = BitmapFactory.decodeFile(selectedPath);
            } else
                mBitmap = photonew[current];

            // Output matches the input's size and config.
            mOutputBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap
                    .getHeight(), mBitmap.getConfig());
            mAllocIn = Allocation.createFromBitmap(mRs, mBitmap);
            mAllocOut = Allocation.createFromBitmap(mRs, mOutputBitmap);
            mLutBitmap = BitmapFactory.decodeResource(getResources(),
                    mLut3D[mFilter]);

            int w = mLutBitmap.getWidth();
            int h = mLutBitmap.getHeight();
            // The cube side is width over height: a 256 by 16 table gives 16 per channel.
            int redDim = w / h;
            int greenDim = redDim;
            int blueDim = redDim;

            int[] pixels = new int[w * h];
            int[] lut = new int[w * h];
            mLutBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // Fills lut with blue varying fastest, then green, then red; slice b starts at column
            // b * h, red is the column within it and green the row. For r 3, g 5, b 2 on a
            // 256-wide strip the source index is 2*16 + 3 + 5*256 = 1315.
            for (int r = 0, i = 0; r < redDim; r++) {
                for (int g = 0; g < greenDim; g++) {
                    int p = r + g * w;
                    for (int b = 0; b < blueDim; b++) {
                        lut[i++] = pixels[(b * h) + p];
                    }
                }
            }
            // Cube allocation of redDim by greenDim by blueDim RGBA cells; copyFromUnchecked takes
            // the packed ints as they are.
            Type.Builder tb = new Type.Builder(mRs, Element.U8_4(mRs));
            tb.setX(redDim).setY(greenDim).setZ(blueDim);
            Type t = tb.create();
            mAllocCube = Allocation.createTyped(mRs, t);
            mAllocCube.copyFromUnchecked(lut);
            mScriptlut.setLUT(mAllocCube);
            mScriptlut.forEach(mAllocIn, mAllocOut);
            mAllocOut.copyTo(mOutputBitmap);
            return null;
        }


        /**
         * Runs on the UI thread: stores the result at the current index and shows it in the
         * frame's view in theme mode or in imageori.
         */
        protected void onPostExecute(Void results) {
            photo[current] = mOutputBitmap;

            if (MainActivity.check == 1) {
                selectedImageView.setImageBitmap(mOutputBitmap);
            } else
                imageori.setImageBitmap(photo[current]);


        }
    }
}
