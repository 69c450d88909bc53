/*
 * Entrance effect that swings the view about its Y axis from 90 degrees while sliding it in from
 * 300 pixels to the left, with the fade lasting 1.5 × mDuration.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotationY", 90, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationX", -300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
        );
    }

}
