package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.views;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when user starts scrolled wheel. The
 * onScrollingFinished() method is called when user stops scrolling wheel.
 */
public interface OnWheelScrollListener {

    /**
     * 开始滚动
     * 
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 结束滚动
     * 
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
