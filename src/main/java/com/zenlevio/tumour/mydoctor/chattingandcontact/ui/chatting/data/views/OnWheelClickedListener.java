package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.views;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.wheelview.WheelView;

/**
 * Wheel item click listener
 */
public interface OnWheelClickedListener {

    /** wheel 的item 单击监听 */
    void onItemClicked(WheelView wheel, int itemIndex);
}
