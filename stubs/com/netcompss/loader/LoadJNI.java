package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Small working replacement for the ffmpeg4android loader (com.netcompss.loader), which no
 * registry serves. Instead of a native library it runs the system's ffmpeg program, writes its
 * output to workFolder + "vk.log" and ends the log with a GeneralUtils.STATUS_PREFIX line.
 */
public class LoadJNI {

    private Process process;
    private boolean stopped;

    /** Runs command (command[0] is "ffmpeg") to completion, logging to workFolder + "vk.log". */
    public void run(String[] command, String workFolder, Context context) throws CommandValidationException {
        if (command == null || command.length == 0 || !"ffmpeg".equals(command[0])) {
            throw new CommandValidationException("Not an ffmpeg command: " + Arrays.toString(command));
        }
        PrintWriter log;
        try {
            log = new PrintWriter(new FileWriter(workFolder + "vk.log", false), true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        int exitCode = -1;
        Process p = null;
        try {
            synchronized (this) {
                if (stopped) {
                    throw new IOException("stopped before start");
                }
                p = new ProcessBuilder(command).redirectErrorStream(true).start();
                process = p;
            }
            p.getOutputStream().close();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = out.readLine()) != null) {
                log.println(line);
            }
            exitCode = p.waitFor();
        } catch (IOException e) {
            log.println(e);
        } catch (InterruptedException e) {
            p.destroy();
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            boolean ok = exitCode == 0 && !stopped;
            log.println("ffmpeg exit code: " + exitCode + (stopped ? " (stopped)" : ""));
            log.println(GeneralUtils.STATUS_PREFIX + (ok ? "Finished OK" : "Failed"));
            log.close();
            process = null;
            stopped = false;
        }
    }

    /** Stops the run in progress on this instance; that run is logged as failed. */
    public synchronized void fExit(Context context) {
        stopped = true;
        if (process != null) {
            process.destroy();
        }
    }
}
