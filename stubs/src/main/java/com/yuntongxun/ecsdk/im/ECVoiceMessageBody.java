package com.yuntongxun.ecsdk.im;

import java.io.File;

/**
 * Stand-in for the IM cloud SDK's voice body: a sound file and its duration in seconds.
 */
public class ECVoiceMessageBody extends ECFileMessageBody {
    private int duration;

    public ECVoiceMessageBody(String fileName, String remoteUrl, long size) {
        setFileName(fileName);
        setRemoteUrl(remoteUrl);
        setLength(size);
    }

    public ECVoiceMessageBody(String localUrl) {
        setLocalUrl(localUrl);
    }

    public ECVoiceMessageBody(File file, int duration) {
        setLocalUrl(file.getAbsolutePath());
        setFileName(file.getName());
        setLength(file.length());
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDuration(long duration) {
        setDuration((int) duration);
    }
}
