package com.netcompss.ffmpeg4android;

/**
 * Part of a small working replacement for the ffmpeg4android library (com.netcompss), which no
 * registry serves: thrown by LoadJNI.run when it is not given an ffmpeg command.
 */
public class CommandValidationException extends Exception {

    public CommandValidationException(String message) {
        super(message);
    }
}
