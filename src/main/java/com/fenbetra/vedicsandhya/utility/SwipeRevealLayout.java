package com.fenbetra.vedicsandhya.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: the drawer (first), lying under the main view (second). Opening slides the main
 * view aside by the drawer's width.
 */
public class SwipeRevealLayout extends FrameLayout {

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(boolean animation) {
        slideMainView(-getChildAt(0).getWidth(), animation);
    }

    public void close(boolean animation) {
        slideMainView(0, animation);
    }

    /**
     * While the main view moves, neither isOpened nor isClosed is true.
     */
    public boolean isOpened() {
        return getChildAt(1).getTranslationX() == -getChildAt(0).getWidth();
    }

    public boolean isClosed() {
        return getChildAt(1).getTranslationX() == 0;
    }

    private void slideMainView(float translationX, boolean animation) {
        View mainView = getChildAt(1);
        mainView.animate().cancel();
        if (animation) {
            mainView.animate().translationX(translationX).setDuration(300);
        } else {
            mainView.setTranslationX(translationX);
        }
    }
}
