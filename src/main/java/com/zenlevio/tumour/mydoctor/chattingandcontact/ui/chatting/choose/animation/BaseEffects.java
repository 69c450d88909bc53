/*
 * Plays a dialog's entrance animation: start first asks the subclass to add its animators for the
 * given view to the one AnimatorSet this object owns, then starts that set.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * 对话框弹出动画的基类，子类在setupAnimation中把动画加入AnimatorSet
 */
public abstract class BaseEffects {

    /**
     * Default length in milliseconds, 300, which subclasses can read or change.
     */
    protected long mDuration = 300;

    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    /**
     * 在view上播放动画
     */
    public void start(View view) {
        setupAnimation(view);
        mAnimatorSet.start();
    }
}
