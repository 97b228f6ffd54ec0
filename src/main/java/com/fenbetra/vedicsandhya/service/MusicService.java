/*
 * Plays the mantra clips one after another from SandhyaFragment.sandhyaMantras, using the static
 * Util.index as the cursor and Util.SONG_PAUSED as the pause flag it shares with the UI. Commands
 * arrive as intent actions, the ones the notification buttons send, and onStartCommand routes them
 * to start, next, previous or stop. Each finished clip calls nextSong, so playback moves forward
 * on its own and skips instruction clips when the preference says so. onCreate registers a
 * call-state listener and a becoming-noisy receiver that pause playback. killPlayer detaches both,
 * removes the notification and stops the service.
 */
package com.fenbetra.vedicsandhya.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenbetra.vedicsandhya.R;
import com.fenbetra.vedicsandhya.entity.Sandhya;
import com.fenbetra.vedicsandhya.utility.Util;
import com.fenbetra.vedicsandhya.view.MainActivity;
import com.fenbetra.vedicsandhya.view.SandhyaFragment;
import com.shawnlin.preferencesmanager.PreferencesManager;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Static so it stays visible outside this instance. Null means no clip is loaded, and
     * startSong creates a player only in that case, otherwise it toggles the existing one.
     */
    public static MediaPlayer mPlayer = null;
    /**
     * The same id is used for notify and cancel, so each showNotification replaces the previous
     * notification.
     */
    public int NOTIFICATION_ID = 108;
    public Notification notification;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Records that a call did the pausing, so the end of a call resumes only playback that the
     * call itself interrupted.
     */
    private boolean pausedByCall = false;
    /**
     * Set by stopSong. The next startSong only clears it and plays nothing, so a second play
     * request is needed to start again.
     */
    private boolean isStopCalled = false;

    private NoisyAudioStreamReceiver myNoisyAudioStreamReceiver;
    /**
     * Matches the broadcast sent when audio is about to move to the speaker, for example when
     * headphones are unplugged.
     */
    private IntentFilter iFilterNoisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        Log.d("service", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service", "onCreate");
        handleHardwarePlug();
        handlePhoneCall();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("service", "onStartCommand");
        // With START_STICKY the system can restart the service with a null intent, and in that
        // case nothing happens until a real command arrives.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(Util.ACTION_PLAYPAUSE))
                    this.startSong();
                else if (action.equals(Util.ACTION_CLOSE)) {
                    // stopSong releases the player and resets the UI. killPlayer then tears down
                    // the listeners and notification and ends the service.
                    this.stopSong();
                    this.killPlayer();
                } else if (action.equals(Util.ACTION_NEXT))
                    this.nextSong();
                else if (action.equals(Util.ACTION_PREVIOUS))
                    this.prevSong();
            }
        }
        return START_STICKY;
    }

    /**
     * Returns true when the clip at Util.index should play, either because the instruction
     * preference is not notneeded (it defaults to needed) or because the index is not an
     * instruction position. For example, with notneeded set and index 7 it returns false.
     */
    private boolean handleInstructionNotNeeded() {
        return (!PreferencesManager.getString("instruction", "needed").equalsIgnoreCase("notneeded")
                || (Util.index != Sandhya.mantraInstructions[0] && Util.index != Sandhya.mantraInstructions[1] && Util.index != Sandhya.mantraInstructions[2]));
    }

    private void nextSong() {
        if (SandhyaFragment.sandhyaMantras != null) {
            // At the last index, a next request ends playback and kills the service.
            if (SandhyaFragment.sandhyaMantras.size() - 1 != Util.index) {
                Util.index++;
                // A skipped index recurses into the next one. For example, from index 2 with
                // instructions not needed, index 3 is skipped and index 4 plays. The old player is
                // released first so that startSong loads the new clip instead of toggling the old
                // one.
                if (handleInstructionNotNeeded()) {
                    if (mPlayer != null) {
                        mPlayer.reset();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    this.startSong();
                } else nextSong();
            } else {
                this.stopSong();
                this.killPlayer();
            }
        } else if (SandhyaFragment.sandhyaMantras == null)
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void prevSong() {
        if (SandhyaFragment.sandhyaMantras != null) {
            // At index 0 the previous button stops playback entirely rather than wrapping around.
            if (Util.index != 0) {
                Util.index--;
                // Skips backward the same way: from index 4 with instructions not needed, index 3
                // is skipped and index 2 plays.
                if (handleInstructionNotNeeded()) {
                    mPlayer.reset();
                    mPlayer.release();
                    mPlayer = null;
                    this.startSong();
                } else
                    prevSong();
            } else {
                this.stopSong();
                this.killPlayer();
            }
        } else if (SandhyaFragment.sandhyaMantras == null)
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void startSong() {
        Log.d("service", "startSong");
        if (SandhyaFragment.sandhyaMantras != null) {
            if (!isStopCalled) {
                if (mPlayer == null) {
                    // MediaPlayer.create returns an already prepared player, so start can follow
                    // directly. The completion listener chains each clip to nextSong.
                    mPlayer = MediaPlayer.create(this, SandhyaFragment.sandhyaMantras.get(Util.index).mantraI);
                    mPlayer.setOnCompletionListener(this);
                    mPlayer.start();
                    Util.SONG_PAUSED = false;
                    Util.rotateEffect(SandhyaFragment.chakra1, true);
                    Log.i("index", "" + Util.index);
                    // The pager follows playback only while the lock preference is locked, which
                    // is also its default.
                    if (SandhyaFragment.viewPager != null && PreferencesManager.getString("lock", "locked").equalsIgnoreCase("locked")) {
                        SandhyaFragment.viewPager.setCurrentItem(Util.index);
                    }
                } else
                    playPauseSong();
                // Rebuilt after both branches so the notification's play/pause icon matches the
                // new state.
                this.showNotification();
            } else isStopCalled = false;
        } else if (SandhyaFragment.sandhyaMantras == null) {
            // A null list means the fragment has not loaded its mantras, so the app is opened
            // instead. NEW_TASK is required when starting an activity from a service.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void checkPlayPauseStatus() {
        if (Util.SONG_PAUSED) {
            SandhyaFragment.btnPlay.setImageResource(R.drawable.btn_play);
            notification.contentView.setImageViewBitmap(R.id.notiPlayPause, BitmapFactory.decodeResource(getResources(), R.drawable.btn_play));
        } else {
            SandhyaFragment.btnPlay.setImageResource(R.drawable.btn_om);
            notification.contentView.setImageViewBitmap(R.id.notiPlayPause, BitmapFactory.decodeResource(getResources(), R.drawable.btn_pause));
        }
    }

    /**
     * Does nothing when no player exists. The notification is refreshed only once one has already
     * been built.
     */
    public void playPauseSong() {
        Log.d("service", "playPauseSong");
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                Util.SONG_PAUSED = true;
                mPlayer.pause();
                Util.rotateEffect(SandhyaFragment.chakra1, false);
            } else if (!mPlayer.isPlaying()) {
                Util.SONG_PAUSED = false;
                mPlayer.start();
                Util.rotateEffect(SandhyaFragment.chakra1, true);
            }

            if (notification != null)
                showNotification();
        }
    }

    public void stopSong() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        resetUI();
        isStopCalled = true;
    }

    /**
     * Unregistering the noisy receiver a second time throws, so this should run at most once per
     * instance, after onCreate has registered it.
     */
    public void killPlayer() {
        Util.index = 0;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(myNoisyAudioStreamReceiver);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * Builds a fresh RemoteViews and notification on every call. Because it is ongoing and not
     * auto-cancelled, it goes away only through the cancel in killPlayer.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_mini);

        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_om)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContent(remoteView).build();

        this.setListeners(remoteView);

        this.checkPlayPauseStatus();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * The four controls get PendingIntent.getService intents carrying the actions onStartCommand
     * dispatches on, each with its own request code. FLAG_UPDATE_CURRENT updates an existing
     * matching intent instead of adding another. The image opens MainActivity.
     */
    public void setListeners(RemoteViews view) {
        Intent closeIntent = new Intent(Util.ACTION_CLOSE); // close
        Intent playIntent = new Intent(Util.ACTION_PLAYPAUSE); // play pause
        Intent previousIntent = new Intent(Util.ACTION_PREVIOUS); // previous
        Intent nextIntent = new Intent(Util.ACTION_NEXT); // next
        Intent mainIntent = new Intent(this, MainActivity.class);

        PendingIntent pCloseIntent = PendingIntent.getService(this, 208, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notiClose, pCloseIntent);

        PendingIntent pPlayIntent = PendingIntent.getService(this, 201, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notiPlayPause, pPlayIntent);

        PendingIntent pPreviousIntent = PendingIntent.getService(this, 202, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notiPrev, pPreviousIntent);

        PendingIntent pNextIntent = PendingIntent.getService(this, 203, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notiNext, pNextIntent);

        PendingIntent pMainIntent = PendingIntent.getActivity(this, 299, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notiImage, pMainIntent);
    }

    /**
     * Does nothing unless the fragment's button exists. Besides resetting the visuals, it moves
     * Util.index and the pager back to the first mantra.
     */
    private void resetUI() {
        if (SandhyaFragment.btnPlay != null) {
            SandhyaFragment.btnPlay.setImageResource(R.drawable.btn_play);
            Util.rotateEffect(SandhyaFragment.chakra1, false);
            Util.index = 0;
            if (SandhyaFragment.viewPager != null)
                SandhyaFragment.viewPager.setCurrentItem(Util.index);
        }
    }

    /**
     * Restores the fragment from the live player: the om icon and rotation only while playing, and
     * the pager position whenever a player exists. It expects the fragment's views to be present.
     */
    public void updateUI() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                SandhyaFragment.btnPlay.setImageResource(R.drawable.btn_om);
                Util.rotateEffect(SandhyaFragment.chakra1, true);
            }
            SandhyaFragment.viewPager.setCurrentItem(Util.index);
        }
    }

    private void handlePhoneCall() {
        Log.v("Starting telephony", "Starting telephony");
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        Log.v("Starting listener", "Starting listener");
        // Kept in a field so killPlayer can detach it with LISTEN_NONE.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A ringing or active call pauses playback if it is playing. When the call ends,
                // playback resumes if the call paused it.
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // The SONG_PAUSED check stops a ring followed by off-hook from toggling
                        // twice. While playing, ringing pauses and sets the flag, off-hook then
                        // does nothing, and idle resumes. If the user had already paused, the flag
                        // stays false and idle leaves playback paused.
                        if (!Util.SONG_PAUSED) {
                            playPauseSong();
                            pausedByCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (Util.SONG_PAUSED && pausedByCall)
                            playPauseSong();
                        // Cleared on every idle so that a later idle cannot resume on the strength
                        // of an old call.
                        pausedByCall = false;
                        break;
                    default:
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.nextSong();
    }

    /**
     * Registered here in onCreate and removed in killPlayer.
     */
    private void handleHardwarePlug() {
        myNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
        registerReceiver(myNoisyAudioStreamReceiver, iFilterNoisy);
    }

    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Only pauses, and does not set pausedByCall, so the end of a later call does not
                // resume this pause.
                if (!Util.SONG_PAUSED)
                    playPauseSong();
            }
        }
    }
}
