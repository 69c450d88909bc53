package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/** Stand-in for the pull-to-refresh library: the texts (and icon) of a pull's indicator. */
public interface ILoadingLayout {
    /**
     * The library's interface also has setTextTypeface, which this stub leaves out.
     */
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);
}
