/*
 * Hands one storage change to every registered OnMessageChange with its op string, holding the
 * observer list's lock so registrations cannot change the list during the walk.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Observable;

/**
 * The observers of one storage manager. notifyChanged hands the op string to each of them.
 */
public class MessageObservable extends Observable<OnMessageChange> {

    public void notifyChanged(String op) {
        synchronized (mObservers) {
            // Walks backwards, so an observer may unregister itself from onChanged.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged(op);
            }
        }
    }
}
