package com.obletec.bplusc.view;

import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Turns the loading icon once around its centre in the given number of milliseconds, at an even
 * speed.
 */
public class LoadingIconAnimation extends RotateAnimation
{
    public LoadingIconAnimation(int duration)
    {
        super(0f, 360f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
        setDuration(duration);
        setInterpolator(new LinearInterpolator());
    }
}
