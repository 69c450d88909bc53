/*
 * Entrance effect like a tilted drop: the view shrinks from double size, untilts from 25 degrees
 * and slides left from 80 pixels to its place, while the fade in takes 1.5 × mDuration.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class SideFall extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "rotation", 25, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationX", 80, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
        );
    }

}
