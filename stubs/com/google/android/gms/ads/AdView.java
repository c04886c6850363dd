package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Play services' AdView (com.google.android.gms.ads), which no registry
 * serves. It is an empty view: no ad service is contacted and nothing is ever shown.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /**
     * The XML ad attributes such as adSize are ignored here; the Play services view reads them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad arrives; the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
