package com.qiniu.android.storage;

/** Stand-in for the Qiniu SDK: hears an upload's progress (0 to 1), on the main thread. */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
