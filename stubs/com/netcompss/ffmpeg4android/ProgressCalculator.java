package com.netcompss.ffmpeg4android;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of a small working replacement for the ffmpeg4android library (com.netcompss), which no
 * registry serves: the percentage of a run done, read from ffmpeg's output in vk.log.
 */
public class ProgressCalculator {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String logPath;
    private double durationSec;

    public ProgressCalculator(String logPath) {
        this.logPath = logPath;
    }

    /** 0 while nothing is known, 1..99 while running, exactly 100 once the run has ended. */
    public int calcProgress() {
        double timeSec = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(logPath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(GeneralUtils.STATUS_PREFIX)) {
                    reader.close();
                    return 100;
                }
                Matcher m = DURATION.matcher(line);
                if (durationSec == 0 && m.find()) {
                    durationSec = seconds(m);
                }
                m = TIME.matcher(line);
                while (m.find()) {
                    timeSec = seconds(m);
                }
            }
            reader.close();
        } catch (IOException e) {
            return 0;
        }
        if (durationSec <= 0) {
            return 0;
        }
        return (int) Math.min(99, timeSec * 100 / durationSec);
    }

    public void initCalcParamsForNextInter() {
        durationSec = 0;
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }
}
