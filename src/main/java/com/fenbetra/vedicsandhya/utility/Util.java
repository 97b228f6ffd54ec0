package com.fenbetra.vedicsandhya.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fenbetra.vedicsandhya.listener.ResponseListener;
import com.fenbetra.vedicsandhya.service.MusicService;

public class Util {

    /**
     * Position of the playing entry in SandhyaFragment.sandhyaMantras.
     */
    public static int index = 0;
    public static boolean SONG_PAUSED = false;

    // The manifest's MusicService answers these same values.
    public static final String ACTION_PLAYPAUSE = "com.fenbetra.vedicsandhya.ACTION_PLAYPAUSE";
    public static final String ACTION_CLOSE = "com.fenbetra.vedicsandhya.ACTION_CLOSE";
    public static final String ACTION_NEXT = "com.fenbetra.vedicsandhya.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.fenbetra.vedicsandhya.ACTION_PREVIOUS";

    public static void callService(Activity activity, String action) {
        activity.startService(new Intent(activity, MusicService.class).setAction(action));
    }

    /**
     * true spins the view round its centre without end; false stops it.
     */
    public static void rotateEffect(ImageView view, boolean rotate) {
        if (rotate) {
            RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(3000);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(Animation.INFINITE);
            view.startAnimation(rotation);
        } else {
            view.clearAnimation();
        }
    }

    /**
     * Yes calls listener.onSuccess; No only closes the dialog. cancelable lets back or a touch
     * outside dismiss it.
     */
    public static void askUserFor(Activity activity, String message, boolean cancelable, final ResponseListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(true);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Opens this app's store page, or the same page on the web where no store app answers.
     */
    public static void rateApplication(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
