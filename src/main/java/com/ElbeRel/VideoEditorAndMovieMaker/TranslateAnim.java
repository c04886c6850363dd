package com.ElbeRel.VideoEditorAndMovieMaker;

import android.view.animation.TranslateAnimation;

/**
 * The translate animation that the slide preview repeats.
 */
public class TranslateAnim extends TranslateAnimation {
    public TranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }
}
