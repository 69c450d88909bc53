/*
 * A small view that displays the red-point drawable only while its key is active in
 * RedPointManage. It starts GONE and reads the manager's state when a key is set and again when it
 * is attached. While attached it is registered as a listener, so onShow and onHide for its own key
 * toggle visibility. Detaching unregisters it, so the manager holds no reference to a removed
 * view.
 */
package com.zenlevio.tumour.frame;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenlevio.tumour.R;

public class RedPointView extends View implements RedPointManage.OnRedPointChangeListener {

    private String redPointKey;

    public RedPointView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.tab_red_point);
        setVisibility(View.GONE);
    }

    public RedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.tab_red_point);
        setVisibility(View.GONE);
    }

    public RedPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.tab_red_point);
        setVisibility(View.GONE);
    }

    public String getRedPointKey() {
        return redPointKey;
    }

    /**
     * Visibility is set from the current state right away, because an onShow fired before this key
     * was assigned was ignored.
     */
    public void setRedPointKey(String redPointKey) {
        this.redPointKey = redPointKey;
        if (!TextUtils.isEmpty(redPointKey) && RedPointManage.getInstance().isShow(redPointKey)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment; events sent while detached are missed.
        RedPointManage.getInstance().regisiterListener(this);
        // The state is re-read here for that reason: any change made while detached becomes
        // visible on attach.
        if (!TextUtils.isEmpty(redPointKey) && RedPointManage.getInstance().isShow(redPointKey)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RedPointManage.getInstance().unregisiterListener(this);
    }

    @Override
    public void onShow(String key) {
        // Events for other keys are ignored, and a view with no key never reacts.
        if (!TextUtils.isEmpty(redPointKey) && redPointKey.equals(key)) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide(String key) {
        if (!TextUtils.isEmpty(redPointKey) && redPointKey.equals(key)) {
            setVisibility(View.GONE);
        }
    }
}
