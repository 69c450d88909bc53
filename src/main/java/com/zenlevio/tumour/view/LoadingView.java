/*
 * A FrameLayout that holds content children and can lay a loading view over them or show one
 * content child alone. The views it creates for states are kept in stateView and removed whenever
 * another state view or content is shown. Children added from outside become the remembered
 * content, and switchToContent shows that child again and hides the others.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenlevio.tumour.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingView extends FrameLayout {

    private static int STATE_LOADING = 0;
    private static int STATE_CONTENT = 1;
    /**
     * getState reports the raw values, 0 for loading and 1 for content.
     */
    private int state = STATE_CONTENT;
    private View currentContentView;
    /**
     * Views this layout creates for states; they are never remembered as content.
     */
    private List<View> stateView = new ArrayList<View>();
    private View viewLoading;
    private View viewErr;
    private View viewEmpty;
    private AnimationDrawable loadingAnimation;

    public LoadingView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void addView(View child, int index,
            ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Any added child that is not a state view sets currentContentView to the last child,
        // which is the added child unless an index placed it earlier.
        if (!stateView.contains(child)) {
            currentContentView = getChildAt(getChildCount() - 1);
        }
    }

    private void switchToStateView(View v) {
        if (v != null) {
            // Removing a child shifts later children down, so the index and length step back to
            // revisit the same slot.
            for (int i = 0, len = getChildCount(); i < len; i++) {
                View child = getChildAt(i);
                if (stateView.contains(child)) {
                    removeView(child);
                    i--;
                    len--;
                }
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            // The loading view is already in stateView, so this add leaves currentContentView
            // unchanged, and content children stay visible beneath it.
            this.addView(v, lp);
            v.setVisibility(View.VISIBLE);
        }
    }

    private void switchToContentView(View v) {
        if (v != null) {
            View child;
            for (int i = 0, len = getChildCount(); i < len; i++) {
                child = getChildAt(i);
                if (child == v) {
                    child.setVisibility(View.VISIBLE);
                    currentContentView = child;
                } else {
                    // INVISIBLE, unlike GONE, keeps the hidden children's space in the layout.
                    child.setVisibility(View.INVISIBLE);
                }
                if (stateView.contains(child)) {
                    removeView(child);
                    i--;
                    len--;
                }
            }
        }
    }

    public void switchTo(View v) {
        if (v == null) {
            return;
        }
        switchToContentView(v);
    }

    public void switchTo(int viewId) {
        View v = findViewById(viewId);
        if (v == null) {
            return;
        }
        switchToContentView(v);
    }

    public void switchToLoading() {
        state = STATE_LOADING;
        // The loading view is inflated and its animation started only on the first call, then
        // reused.
        if (viewLoading == null) {
            viewLoading = View.inflate(getContext(), R.layout.loading_view_loading, null);
            ImageView imageView = (ImageView) viewLoading.findViewById(R.id.imageViewAnim);
            loadingAnimation = (AnimationDrawable) imageView.getBackground();
            // Setting a click listener, even null, makes the view clickable, so taps land on it
            // rather than on content beneath.
            viewLoading.setOnClickListener(null);
            stateView.add(viewLoading);
            loadingAnimation.start();
        }
        switchToStateView(viewLoading);
    }

    public void switchToContent() {
        state = STATE_CONTENT;
        switchToContentView(currentContentView);
    }

    public View getVisibileChild() {
        // Scans from the last child, which a FrameLayout draws on top, so the topmost visible
        // child is returned.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
