/*
 * Runs an ffmpeg command handed in by the starting intent through LoadJNI on a worker thread. A
 * second thread polls vk.log to drive a progress dialog and a notification. onCreate picks the
 * output folder and screen message from MainActivity.check, then calls runTranscoding, which shows
 * the dialog, builds the notification and starts both threads. When the run ends or Cancel is
 * pressed, the main-thread handler dismisses the dialog and then plays the result, opens
 * VideoPlayer, or passes the file to OrientationProgress, whose answer comes back through
 * onActivityResult. path, file2, vk and the failure flags are written on one thread and read on
 * another.
 */
package com.ElbeRel.VideoEditorAndMovieMaker.Model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.LinearLayout;

import com.ElbeRel.VideoEditorAndMovieMaker.MainActivity;
import com.ElbeRel.VideoEditorAndMovieMaker.R;
import com.ElbeRel.VideoEditorAndMovieMaker.VideoPlayer;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;

public class Progresswithtools extends Activity{
    /**
     * One id is used for every notify call, so each progress update and the final "complete" text
     * replace the same notification instead of adding new ones.
     */
    private static int NOTIFICATION_ID = 0;
     NotificationManager mNotifyManager;
    Notification.Builder mBuilder;
    public ProgressDialog                                        progressBar;
    LoadJNI                                 vk;
    String workFolder = null;
    String demoVideoFolder = null;
    String demoVideoPath = null;
    String vkLogPath = null;
    /**
     * Handler message code sent by the worker thread once runTranscodingUsingLoader returns; the
     * Cancel button sends STOP_TRANSCODING_MSG (-1) instead.
     */
    private final int                                            FINISHED_TRANSCODING_MSG = 0;
    /**
     * Both flags are set on the worker thread and read back in the runnable it posts to the UI
     * thread.
     */
    private boolean                                              commandValidationFailedFlag = false;
    private boolean                                              runFailedFlag = false;
    /**
     * path comes from the "file" intent extra, read on the worker thread; the handler plays it on
     * success and deletes it on cancel.
     */
    String path,message;

     String pathmusic;
    /**
     * Assigned only in the handler's music branch; onActivityResult returns it, and compress1
     * writes its command output to it.
     */
    File file2;
    LinearLayout layout;
    boolean checknew=true;
    boolean checkmusic=false;
    LoadJNI vk3;
    /**
     * Set by compress1 and null when the rotation is none of 90, 180 or 270; the cancel branch
     * deletes file2 only when it is non-null.
     */
    String command ;
    int icheck=1;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {


        Log.i("ffmpeg4android", "onCreate Called");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.progressclass);
        layout=(LinearLayout)findViewById(R.id.layout);
        // Mode 5 is audio extraction, with its own output folder; the folder must be set before
        // copyDemoVideoFromAssetsToSDIfNeeded, which copies into it.
        if(MainActivity.check==5){
            demoVideoFolder= Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditorSlide_Show_Music/";
        }else {
            demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditorSlide_Show/";
        }
        workFolder = getApplicationContext().getFilesDir() + "/";
        vkLogPath = workFolder + "vk.log";
        // The license is copied into workFolder before vk.run, which is given the same folder.
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
        GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);
        // When true, a finished run hands off to OrientationProgress together with pathmusic,
        // instead of playing the file directly.
        checkmusic=getIntent().getBooleanExtra("music",false);
        if(checkmusic){
            pathmusic=getIntent().getStringExtra("pathmusic");
        }
        icheck=1;
        if(MainActivity.check==5){
            // message is set before runTranscoding because prepareProgressNotification uses it as
            // the notification text.
            message="Audio Extraction is in process";
            runTranscoding("Audio Extracting",1);
        }else {
            message="Video Compression is in process";
            runTranscoding("Compressing Video",1);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the OrientationProgress launch. Both outcomes report RESULT_OK to the
        // caller: success returns the merged file2, anything else falls back to the unmerged path.
        if (requestCode == 100) {

            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("path", file2.toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    public void runTranscoding(final String dialog, int bar) {

        progressBar = new ProgressDialog(Progresswithtools.this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setTitle(dialog);
        progressBar.setMessage("Press the cancel button to end the operation");
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // With the dialog not cancelable, the Cancel button is the only way to close it early, and
        // that goes through the handler.
        progressBar.setCancelable(false);

        progressBar.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is routed through the handler so that fExit, the file deletions
                        // and finish run on the main thread.
                        handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                    }
                });
        progressBar.show();

        // Must run before the progress thread starts, since that thread uses mBuilder and
        // mNotifyManager without a null check.
        prepareProgressNotification();

        new Thread()
        {
            public void run() {
                Log.d("ffmpeg4android", "Worker started");
                try {
                    runTranscodingUsingLoader();
                    // runTranscodingUsingLoader catches Throwable from vk.run itself, so this
                    // message is also sent after a failed run; the handler checks isFinishing to
                    // tell that case apart.
                    handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
                } catch (Exception e) {
                    Log.e("threadmessage",e.getMessage());

                }
                return;
            }
        }.start();

        // This thread only shows what is in the vk.log
        new Thread()
        {
            // The calculator is built when the thread object is created, before start, and reads
            // progress from the same vk.log that vk.run writes.
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            public void run() {
                Log.d("ffmpeg4android", "Progress update started");
                try{

                    while (true) {
                        // Polls every 300 ms. InterruptedException from sleep, like any other
                        // exception, drops to the outer catch and ends the thread.
                        sleep(300);
                        final int progress = pc.calcProgress();
                        // A reading of 0 means the log shows no progress yet, so the loop sleeps
                        // and polls again. Exactly 100, or the screen finishing without it (a run
                        // that failed or was cancelled), ends the thread; any other value of 100
                        // or more keeps it polling without touching the dialog or notification.
                        if (progress == 0 || progress >= 100)
                        {
                            if (progress == 100) {
                                Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                                pc.initCalcParamsForNextInter();

                                mBuilder.setContentText("Video Merging complete")
                                        // Removes the progress bar
                                        .setProgress(0,0,false);
                                try{
                                    mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                                }catch (Exception e) {
                                    Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                                }
                                return;
                            }
                            if (isFinishing()) {
                                return;
                            }
                        }
                        else {

                            progressBar.setProgress(progress);
                            mBuilder.setProgress(100, progress, false);
                            Log.i("ffmpeg4android", "setting progress notification: " + progress);
                            try{
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch(Exception e) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }
                        }
                    } // end while
                }catch (Exception e) {
                    Log.e("threadmessage",e.getMessage());
                }
            } // end run
        }.start();

    }



    /**
     * A no-argument Handler binds to the looper of the thread that creates it. The field is
     * initialised while the activity is constructed, so handleMessage runs on the main thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            Log.i("ffmpeg4android", "Handler got message");
            if (progressBar != null)
            {

                // Any type of message is a 100% progress, so hiding the progress bar
                progressBar.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG)
                {
                    Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                    // Stops the native run started by vk.run before its output files are removed.
                    vk.fExit(getApplicationContext());
                    // On cancel, the partial output at path is deleted. When command has been set,
                    // its output file2 is deleted as well.
                    final File path = new File(Progresswithtools.this.path);
                    if (path.exists()) {
                        path.delete();
                    }
                    // A non-null command means compress1 has run, and compress1 needs file2 for
                    // its output, so file2 is set whenever this check passes.
                    if(command!=null) {
                        if (file2.exists()) {
                            file2.delete();
                        }
                    }
                    finish();
                }
                else if (isFinishing()) {
                    // The run was cancelled or failed: nothing to play.
                }
                else if(!checkmusic){
                    if(MainActivity.check==5){

                        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            File file = new File(path);
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".myfileprovider", file);
                            intent.setDataAndType(uri, "audio/mp3");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);

                        }else{


                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            File file = new File(path);
                            intent.setDataAndType(Uri.fromFile(file), "audio/*");
                            startActivity(intent);
                        }



                    }else {
                        // The "value" extra of 1 is passed with the output path; finish() removes
                        // this screen so Back does not return to it.
                        Intent intent = new Intent(Progresswithtools.this, VideoPlayer.class);
                        intent.putExtra("filenew", path);
                        intent.putExtra("value", 1);
                        startActivity(intent);
                        finish();
                    }
                }


                else{
                    // After a 300 ms delay, the progress notification is cleared and a new merge
                    // target is named. For example, a clock reading of 123456 ms gives
                    // demoVideoFolder + "Merge123456.mp4". OrientationProgress is then started for
                    // result 100.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNotifyManager.cancelAll();
                            file2 = new File(demoVideoFolder + "Merge" + System.currentTimeMillis() + ".mp4");
                            Intent intent = new Intent(Progresswithtools.this, OrientationProgress.class);
                            intent.putExtra("file", path);
                            intent.putExtra("file1", file2.toString());
                            intent.putExtra("pathmusic",pathmusic);
                            startActivityForResult(intent, 100);
                        }
                    },300);
                }

            }
        }
    };





    private void runTranscodingUsingLoader()
    {
        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off during a long
        // transcode; the finally block releases it on every exit path.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wl.acquire();

        // The ffmpeg argument array and the output path come from intent extras, read here on the
        // worker thread before the run.
        String[] commandStr=getIntent().getStringArrayExtra("str");
        path=getIntent().getStringExtra("file");
        vk = new LoadJNI();
        try
        {
            vk.run(commandStr, workFolder, getApplicationContext());
            Log.i("ffmpeg4android", "vk.run finished.");
            // Copies vk.log next to the output, but only after a run that did not throw.
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);
        }
        catch (CommandValidationException e)
        {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            commandValidationFailedFlag = true;
        }
        catch (Throwable e)
        {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            // The log may still hold an earlier run's status.
            runFailedFlag = true;
        }
        finally
        {
            // isHeld guards release, which would otherwise throw if the lock were no longer held.
            if (wl.isHeld())
            {
                wl.release();
                Log.i("ffmpeg4android", "Wake lock released");
            }
            else
            {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }
        final String status;
        // A command rejected before running, or a run that threw, is reported without reading the
        // log. Otherwise the status string is taken from the return code written to vkLogPath.
        if (commandValidationFailedFlag)
        {
            status = "Command Vaidation Failed";
        }
        else if (runFailedFlag)
        {
            status = "Transcoding Status: Failed";
        }
        else {
            // Any other status text, including an ffmpeg error code read from the log, leaves the
            // screen open for the handler to continue.
            status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }
        // Snackbar and finish must run on the UI thread; calling finish here makes the handler's
        // isFinishing branch skip playback.
        runOnUiThread(new Runnable() {
            public void run() {

                // A failed run or a rejected command closes the screen here.
                if(commandValidationFailedFlag || status.equals("Transcoding Status: Failed")) {

                    Snackbar.make(layout, "Check: " + vkLogPath + " for more information.", Snackbar.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }


    private final int STOP_TRANSCODING_MSG = -1;




    /**
     * Only builds the notification; nothing is posted until the progress thread first calls
     * notify.
     */
    private void prepareProgressNotification() {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(Progresswithtools.this);
        mBuilder.setContentTitle("Photo Video SlideShow").setContentText(message).setSmallIcon(R.mipmap.ic_launcher);

    }
  @SuppressLint("NewApi")
     @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
     public static int getVideoRotation(String videoFilePath) {
        // Reads the rotation tag from the container metadata. A missing tag gives 0, "90" gives
        // 90, and a non-numeric value would make Integer.valueOf throw NumberFormatException.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         retriever.setDataSource(videoFilePath);
         String rotation = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation == null ? 0 : Integer.valueOf(rotation);
    }
    /**
     * Builds an ffmpeg command that re-encodes path into file2 with the picture turned upright, or
     * returns null when no turn is needed. path and file2 must both be set first. Each branch
     * reopens the file to read its rotation.
     */
    public String compress1(){

        if(getVideoRotation(path)==90){
            checknew = true;
            // transpose=1 rotates the frame 90 degrees clockwise, undoing a 90 tag; the 270 branch
            // uses transpose=2, a counterclockwise turn.
            command = "ffmpeg -y -i " + path + " -strict experimental -vf transpose=1 -ab 48000 -ac 2 -ar 22050 -b 2097k -preset ultrafast " + file2.toString();

        }else if(getVideoRotation(path)==270) {
            checknew = true;
            command = "ffmpeg -y -i " + path + " -strict experimental -vf transpose=2 -ab 48000 -ac 2 -ar 22050 -b 2097k -preset ultrafast " + file2.toString();
        }else if(getVideoRotation(path)==180){

            checknew = true;
            // A rotation of 180 turns the picture upside down: both flips.
            command = "ffmpeg -y -i " + path + " -strict experimental -vf hflip,vflip -ab 48000 -ac 2 -ar 22050 -b 2097k -preset ultrafast " + file2.toString();
        }
        else{
                command=null;

        }


        return command;
    }

}
