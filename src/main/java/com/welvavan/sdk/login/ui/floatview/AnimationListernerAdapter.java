package com.welvavan.sdk.login.ui.floatview;

import android.view.animation.Animation;

/**
 * AnimationListener with empty methods, to override only what is needed.
 */
public class AnimationListernerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
