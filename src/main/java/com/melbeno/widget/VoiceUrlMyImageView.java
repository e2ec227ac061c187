/*
 * Draws VoiceUrlImageView's playing state on the right-hand side: while playing, the
 * rightvoicing_draw animation runs as the background with no foreground image, and when stopped
 * the animation is stopped and removed and rightvoice is shown.
 */
package com.melbeno.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.melbeno.R;

public class VoiceUrlMyImageView extends VoiceUrlImageView {

    public VoiceUrlMyImageView(Context context) {
        this(context, null);
    }

    public VoiceUrlMyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPlayStart() {
        setBackgroundResource(R.drawable.rightvoicing_draw);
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
        setImageResource(R.drawable.rightvoice);
    }
}
