/*
 * Keeps a static list of weakly held listeners and tells each still-live one that update state
 * changed; the two public flags are shared static state for callers to read and set.
 */
package com.zenlevio.tumour.user;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateRedDotManager {
	private static List<WeakReference<UpdateRedDotListener>> updateRedDotListeners = new ArrayList<WeakReference<UpdateRedDotListener>>();
	public static boolean hasClickedUpdateView = false;
	public static boolean isLatestVersion = true;
	
	public static void addUpdateRedDotListeners(WeakReference<UpdateRedDotListener> listener){
		// Entries are not deduplicated, so registering the same listener twice notifies it twice.
		updateRedDotListeners.add(listener);
	}
	
	public static void redDotUpdate(){
		Iterator<WeakReference<UpdateRedDotListener>> iterator = updateRedDotListeners.iterator();
		while (iterator.hasNext()) {
			WeakReference<UpdateRedDotListener> weakRe = iterator.next();
			if (weakRe != null) {
				UpdateRedDotListener listener = weakRe.get();
				// Collected listeners are skipped, but their entries stay in the list.
				if (listener != null) {
					listener.updateChanged();
				}
			}
		}
	}
	
	public interface UpdateRedDotListener{
		void updateChanged();
	}
}
