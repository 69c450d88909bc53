/*
 * Passes touches on to the Gallery unchanged and also reports when a gesture starts and when it
 * ends. ACTION_DOWN sets the flag and ACTION_UP or ACTION_CANCEL clears it.
 */
package com.zenlevio.tumour.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The home page's banner strip: a Gallery that tells its listener while the user's finger holds
 * it (true) and when it lets go (false), so that the auto-scroll waits meanwhile.
 */
@SuppressWarnings("deprecation")
public class ADGallery extends Gallery {

    public interface ScrollListener {
        void setScrollFlag(boolean b);
    }

    /**
     * While this is null, touches are handled as in a plain Gallery and nobody is told about them.
     */
    private ScrollListener scrollListener;

    public ADGallery(Context context) {
        super(context);
    }

    public ADGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollListener != null) {
            // The masked action turns a second finger into ACTION_POINTER_DOWN or
            // ACTION_POINTER_UP. Only the first finger down and the last finger up flip the flag.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                scrollListener.setScrollFlag(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollListener.setScrollFlag(false);
            }
        }
        // The event always reaches the Gallery, so the listener can only observe touches and never
        // blocks scrolling.
        return super.onTouchEvent(event);
    }
}
