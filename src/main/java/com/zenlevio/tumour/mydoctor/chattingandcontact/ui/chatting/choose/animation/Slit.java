/*
 * Entrance effect that opens the view like a slit: with five evenly spaced rotationY values it
 * stays nearly edge-on at 88 degrees through the second quarter before turning flat, while it
 * scales up from 0 and fades in.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class Slit extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotationY", 90, 88, 88, 45, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, .4f, .8f, 1).setDuration(mDuration * 3 / 2),
                ObjectAnimator.ofFloat(view, "scaleX", 0, .5f, .9f, .9f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 0, .5f, .9f, .9f, 1).setDuration(mDuration)
        );
    }

}
