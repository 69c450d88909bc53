/*
 * Shakes the view sideways over mDuration: ObjectAnimator spaces all 14 values evenly, so the view
 * swings between -25 and 25 pixels and passes near zero between swings.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class Shake extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationX", 0, .1f, -25, .26f, 25, .42f, -25, .58f, 25, .74f, -25, .9f, 1, 0).setDuration(mDuration)
        );
    }
}
