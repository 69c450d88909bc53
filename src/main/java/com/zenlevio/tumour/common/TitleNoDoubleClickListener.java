/*
 * Passes a title click on to the subclass only if more than MIN_CLICK_DELAY_TIME ms have passed
 * since the last click that was passed on.
 */
package com.zenlevio.tumour.common;

import com.zenlevio.tumour.view.TitleView;

import java.util.Calendar;

/**
 * 标题防止重复点击的 listener
 *
 */
public abstract class TitleNoDoubleClickListener implements TitleView.OnTitleClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by both sides, so a right click within a second of a left click is dropped too.
     */
    private long lastTime = 0;

    @Override
    public void OnLeftClick(int pos) {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater: after a click is accepted at T, a click at T+1000 is
        // dropped and one at T+1001 passes. Dropped clicks don't move lastTime.
        if (currentTime - lastTime > MIN_CLICK_DELAY_TIME) {
            lastTime = currentTime;
            onLeftNoDoubleClick(pos);
        }
    }

    /*
    * 左边是否可以双击判读
    * */
    protected abstract void onLeftNoDoubleClick(int pos);

    @Override
    public void onRightClick(int pos) {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastTime > MIN_CLICK_DELAY_TIME) {
            lastTime = currentTime;
            onRightNoDoubleClick(pos);
        }
    }

    /*
    * 右边是否可以双击判读
    * */
    protected abstract void onRightNoDoubleClick(int pos);
}
