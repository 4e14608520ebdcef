// Stand-in for Google+'s +1 button (play-services-plus; Google+ is gone and its library is not
// served here): a frame holding one "+1" view that, clicked, hands the listener a view intent on
// the url.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlusOneButton extends FrameLayout {
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_TALL = 2;
    public static final int SIZE_STANDARD = 3;

    public static final int ANNOTATION_NONE = 0;
    public static final int ANNOTATION_BUBBLE = 1;

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private int annotation = ANNOTATION_NONE;

    public PlusOneButton(Context context) {
        super(context);
    }

    /** The stand-in looks the same at every size. */
    public void setSize(int size) {
    }

    public void setAnnotation(int annotation) {
        this.annotation = annotation;
    }

    public int getAnnotation() {
        return annotation;
    }

    public void initialize(final String url, final OnPlusOneClickListener listener) {
        removeAllViews();
        TextView plusOne = new TextView(getContext());
        plusOne.setText("+1");
        plusOne.setTextColor(Color.WHITE);
        plusOne.setBackgroundColor(0xFFDD4B39);
        plusOne.setOnClickListener(v -> listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        addView(plusOne);
    }
}
