/*
 * Draws VoiceUrlImageView's playing state on the left-hand side: while playing, the
 * leftvoicing_draw animation runs as the background with no foreground image, and when stopped the
 * animation is stopped and removed and leftvoice is shown.
 */
package com.melbeno.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.melbeno.R;

public class VoiceUrlOtherImageView extends VoiceUrlImageView {

    public VoiceUrlOtherImageView(Context context) {
        this(context, null);
    }

    public VoiceUrlOtherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPlayStart() {
        setBackgroundResource(R.drawable.leftvoicing_draw);
        AnimationDrawable ad = (AnimationDrawable) getBackground();
        ad.start();
        setImageResource(0);
    }

    public void showPlayStop() {
        AnimationDrawable ad = (AnimationDrawable) getBackground();
        // Null while no background is set, e.g. on the call from the base constructor.
        if (ad != null) {
            ad.stop();
            setBackgroundResource(0);
        }
        setImageResource(R.drawable.leftvoice);
    }
}
