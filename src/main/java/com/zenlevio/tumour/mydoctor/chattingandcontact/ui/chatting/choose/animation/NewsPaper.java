/*
 * Entrance effect that spins the view through three full turns to rest at 0 while growing it from
 * a tenth of its size to full; alpha fades in over 1.5 × mDuration, so the fade finishes after the
 * spin.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class NewsPaper extends BaseEffects {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotation", 1080, 720, 360, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2),
                ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 0.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 0.5f, 1).setDuration(mDuration)

        );
    }

}
