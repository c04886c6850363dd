/*
 * Merges a music track into a video by running an ffmpeg command through LoadJNI on a worker
 * thread, showing progress in a dialog and a notification. onCreate sets up the work and output
 * folders, then runTranscoding starts two threads. The worker reads the file, file1 and pathmusic
 * extras, builds the command and runs it; the second thread polls the ffmpeg log every 300 ms for
 * a percentage. When the worker ends it posts a message to handler, which deletes the input video
 * and returns the output path as the activity result. The Cancel button instead posts a stop
 * message that calls fExit and deletes the files. A failed or invalid command shows a Snackbar and
 * finishes the activity.
 */
package com.ElbeRel.VideoEditorAndMovieMaker.Model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.LinearLayout;

import com.ElbeRel.VideoEditorAndMovieMaker.R;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;

public class OrientationProgress extends Activity {

    public ProgressDialog progressBar;
    private Handler handler;
    /**
     * These are the message codes handled by handler: -1 for the Cancel button, 0 for the worker
     * having ended.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;
    /**
     * Created by runTranscodingUsingLoader on the worker thread; the cancel path calls fExit on
     * it.
     */
    LoadJNI vk;
    /**
     * Both flags are set on the worker thread and read in the runOnUiThread block; no code shown
     * here resets them.
     */
    private boolean commandValidationFailedFlag = false;
    private boolean runFailedFlag = false;
    /**
     * Built by musicCommand; the cancel path deletes the output file path1 only once this is
     * non-null.
     */
    String command[];
    /**
     * pathmusic is the audio input, path the video input and path1 the output file; all three are
     * read from intent extras on the worker thread.
     */
    String pathmusic;
    String path, path1;
    File file2;

    /**
     * The working folder: the app's private files folder.
     */
    String workFolder = null;

    /**
     * The demo / test video folder.
     */
    String demoVideoFolder = null;

    String demoVideoPath = null;

    /**
     * Log file written by the ffmpeg run.
     */
    String vkLogPath = null;

    /**
     * Every notify call uses this same id, so each progress update replaces the previous
     * notification.
     */
    private static int NOTIFICATION_ID = 0;

    /**
     * ********************** notification  ***************
     */
    NotificationManager mNotifyManager;
    Notification.Builder mBuilder;

    LinearLayout layout;

    boolean checknew = true;

    int icheck = 1;

    public OrientationProgress() {
        // Runs on the thread that built the activity. Cancel and success delete the input file at
        // path; only success returns path1. A failed run has already finished the activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Log.i("ffmpeg4android", "Handler got message");
                // A message that arrives with no dialog is ignored.
                if (progressBar != null) {
                    progressBar.dismiss();
                    if (msg.what == STOP_TRANSCODING_MSG) {
                        Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                        vk.fExit(getApplicationContext());
                        File f = new File(path);
                        if (f.exists()) {
                            f.delete();
                        }
                        if (command != null) {
                            File f1 = new File(path1);
                            if (f1.exists()) {
                                f1.delete();
                            }
                        }
                        finish();
                    } else if (!isFinishing()) {
                        File f = new File(path);
                        if (f.exists()) {
                            f.delete();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("path", path1);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        };
    }


    /**
     * Runs the ffmpeg command that adds the music to the video, holding a wake lock
     * while it runs, and reports a failed run on the UI thread.
     */
    private void runTranscodingUsingLoader() {

        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        // Preventing the device from going to SLEEP will continue the transcoding when the device if left alone for some time.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; the finally block
        // releases it whether the run returns or throws.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wl.acquire();


        // Read here on the worker thread, so these fields are null until the worker reaches this
        // point.
        path = getIntent().getStringExtra("file");
        path1 = getIntent().getStringExtra("file1");
        pathmusic = getIntent().getStringExtra("pathmusic");
        vk = new LoadJNI();
        try {
            // transcoding line
            vk.run(musicCommand(), workFolder, getApplicationContext());
            Log.i("ffmpeg4android", "vk.run finished.");
            // Reached only when vk.run returned without throwing.
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);
        } catch (CommandValidationException e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            // Checked ahead of runFailedFlag below, so an invalid command gets its own status
            // text.
            commandValidationFailedFlag = true;
        } catch (Throwable e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            // The log may still hold an earlier run's status.
            runFailedFlag = true;
        } finally {
            // The isHeld check avoids releasing a lock that is no longer held, which would throw.
            if (wl.isHeld()) {
                wl.release();
                Log.i("ffmpeg4android", "Wake lock released");
            } else {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }

        // A validation failure or a throw skips reading the log; otherwise the status comes from
        // the ffmpeg log text.
        final String status;
        if (commandValidationFailedFlag) {
            status = "Command Vaidation Failed";
        } else if (runFailedFlag) {
            status = "Transcoding Status: Failed";
        } else {
            status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }
        // Posted to the main thread before the worker sends FINISHED_TRANSCODING_MSG. On failure,
        // finish therefore runs first and the handler then skips its success path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed run or command finishes the activity; other statuses are left to the
                // handler's success path.
                if (commandValidationFailedFlag || status.equals("Transcoding Status: Failed")) {
                    Snackbar snackbar = Snackbar
                            .make(layout, "Check: " + vkLogPath + " for more information.", Snackbar.LENGTH_SHORT);

                    snackbar.show();
                    finish();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("ffmpeg4android", "onCreate Called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressclass);
        layout = (LinearLayout) findViewById(R.id.layout);
        // The folder that receives the copy of the log after a run that returns normally.
        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "KlipMix" + "/";
        // The app-private folder passed to vk.run; the status check and the progress thread both
        // read vk.log from here.
        workFolder = getApplicationContext().getFilesDir() + "/";

        // Must be set before runTranscoding, whose progress thread builds its ProgressCalculator
        // from this path.
        vkLogPath = workFolder + "vk.log";

        // copy the license file into the work folder
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);

        // copy demo files
        GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);

        icheck = 1;

        // The run starts directly from onCreate, so each new instance of the activity starts its
        // own run.
        runTranscoding("Adding Music", 1);
    }

    /**
     * Run transcoding.
     */
    public void runTranscoding(String text, int id) {
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressBar.setTitle(text);
        progressBar.setMessage("Press the cancel button to end the operation");
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Because the dialog is not cancelable, only its Cancel button, which posts
        // STOP_TRANSCODING_MSG, can end it early.
        progressBar.setCancelable(false);
        progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
            }
        });
        progressBar.show();
        // Must come before progressThread starts, since that thread uses mBuilder and
        // mNotifyManager.
        prepareProgressNotification();
        // Posts FINISHED_TRANSCODING_MSG after every run, failed ones included; only an exception
        // escaping runTranscodingUsingLoader skips the post.
        Thread worker = new Thread() {

            @Override
            public void run() {

                Log.d("ffmpeg4android", "Worker started");
                try {

                    runTranscodingUsingLoader();

                    handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);

                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }


        };
        worker.start();  // start thread

        ///////////// progress notification thread  ////////
        Thread progressThread = new Thread() {
            // Built when the thread object is created on the calling thread, from the vkLogPath
            // set in onCreate.
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            @Override
            public void run() {
                Log.d("ffmpeg4android", "Progress update started");
                try {
                    // The loop exits at 100 or once the activity is finishing; any other value
                    // keeps it polling.
                    while (true) {
                        sleep(300); // sleep 300 ms
                        int progress = pc.calcProgress();
                        // A value of 0 means no progress has been read yet, so the dialog and
                        // notification are only updated for values 1 to 99.
                        if (progress != 0 && progress < 100) {
                            progressBar.setProgress(progress);
                            mBuilder.setProgress(100, progress, false);
                            Log.i("ffmpeg4android", "setting progress notification: " + progress);
                            try {
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                                // android 2.3 and below, fail silently
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }
                        } else if (progress == 100) {
                            Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                            pc.initCalcParamsForNextInter(); // zero out the private members.
                            // set progress to 0 and exit
                            mBuilder.setContentText("Adding music complete").setProgress(0, 0, false);
                            try {
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                                // android 2.3 and below, fail silently
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }
                            break;
                        } else if (isFinishing()) {
                            // The run ended without a status in the log: failed or cancelled.
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        };
        progressThread.start();  // start thread
    }

    /**
     * Builds the notification without posting it. The progress thread posts it first, once
     * progress is between 1 and 99 or reaches 100.
     */
    private void prepareProgressNotification() {
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle("Photo Video Editor")
                .setContentText("Video creation is in process")
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * Chooses between two commands by comparing the music and video durations in milliseconds.
     * When the video is at least as long as the music, the output keeps the full video length.
     * Otherwise -shortest cuts the output at the shorter stream. Example: a 30000 ms video with
     * 45000 ms of music takes the -shortest branch.
     */
    public String[] musicCommand() {
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(pathmusic));
        int duration = mp.getDuration();
        Log.d("lenth", duration + "");
        mp.release();
        int duration1 = lengthofvideo(path);
        Log.d("lenth", duration1 + "");
        try {
            if (duration1 >= duration) {
                Log.d("check", "1");
                // The -map options take video from the first input and audio from the second, so
                // the video's own audio track is not kept.
                command = new String[]{"ffmpeg", "-y", "-i", path, "-i", pathmusic, "-strict", "experimental", "-map", "0:v", "-map", "1:a", "-r", "30", "-b", "15496k", "-vcodec",
                        "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", path1};
            } else {
                Log.d("check", "2");
                command = new String[]{"ffmpeg", "-y", "-i", path, "-i", pathmusic, "-strict", "experimental", "-map", "0:v", "-map", "1:a", "-r", "30", "-b", "15496k", "-vcodec",
                        "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-shortest", path1};
            }
        } catch (Exception e) {
        }
        return command;
    }

    /**
     * Reads the duration metadata in milliseconds. Long.parseLong throws on a null or non-numeric
     * value, and the int cast is exact up to Integer.MAX_VALUE ms, about 24.8 days.
     */
    public int lengthofvideo(String path1) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path1);
        String duration =
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release is declared with a checked IOException, which has to be caught here.
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeInmillisec = Long.parseLong(duration);


        return (int) timeInmillisec;

    }

}
