/*
 * Keeps a process-wide list of active red-point keys and notifies registered listeners when a key
 * is added or removed. show and hide change the list only when a key's state actually flips, so
 * each real change produces exactly one onShow or onHide per listener. isShow lets a view that is
 * created later read the current state instead of waiting for an event.
 */
package com.zenlevio.tumour.frame;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RedPointManage {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RedPointManage ourInstance = new RedPointManage();

    public static RedPointManage getInstance() {
        return ourInstance;
    }

    private RedPointManage() {
        listenerList = new ArrayList<>();
        redPoints = new ArrayList<>();
    }

    private List<OnRedPointChangeListener> listenerList;

    /**
     * Holds each key at most once, because show checks contains before adding.
     */
    private List<String> redPoints;

    public void show(String pointKey) {
        // Null or empty keys are ignored, and showing a key that is already active sends no event.
        if (!TextUtils.isEmpty(pointKey) && !redPoints.contains(pointKey)) {
            redPoints.add(pointKey);
            notifyPointShow(pointKey);
        }
    }

    public void hide(String pointKey) {
        // A key that is not active sends no onHide, so repeated hides are harmless.
        if (!TextUtils.isEmpty(pointKey) && redPoints.contains(pointKey)) {
            redPoints.remove(pointKey);
            notifyPointHide(pointKey);
        }
    }

    public boolean isShow(String pointKey) {
        return !TextUtils.isEmpty(pointKey) && redPoints.contains(pointKey);
    }

    private void notifyPointShow(String key) {
        for (OnRedPointChangeListener listener : listenerList) {
            if (listener != null) listener.onShow(key);
        }
    }

    private void notifyPointHide(String key) {
        for (OnRedPointChangeListener listener : listenerList) {
            if (listener != null) listener.onHide(key);
        }
    }

    public void regisiterListener(OnRedPointChangeListener listener) {
        // Null and repeated registrations are skipped, so a listener is called once per event.
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void unregisiterListener(OnRedPointChangeListener listener) {
        if (listener != null && listenerList.contains(listener)) {
            listenerList.remove(listener);
        }
    }

    public static interface OnRedPointChangeListener {
        public void onShow(String key);

        public void onHide(String key);
    }
}
