/*
 * Runs Robolectric tests that drive MainActivity, SandhyaFragment and MusicService the way a user
 * would, asserting on the screen, the static playback state, stored preferences and notification
 * 108. Service starts that the app requests are taken from the shadow application and delivered by
 * hand to one ServiceController, which is built on first delivery and reused. Every command in a
 * test therefore reaches the same MusicService. Simulated time moves only through idle, in 10 ms
 * steps, so clip endings, animations and timed drawer moves happen when the assertions expect
 * them. setUp gives every clip a one-second length and clears the statics left by earlier tests.
 */
package com.fenbetra.vedicsandhya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenbetra.vedicsandhya.entity.Sandhya;
import com.fenbetra.vedicsandhya.service.MusicService;
import com.fenbetra.vedicsandhya.utility.SwipeRevealLayout;
import com.fenbetra.vedicsandhya.utility.Util;
import com.fenbetra.vedicsandhya.view.MainActivity;
import com.fenbetra.vedicsandhya.view.SandhyaFragment;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The jobs, run through MainActivity and MusicService as a user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The Robolectric application, used here for resources, service resolution, recorded starts
     * and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * This is null until the first delivery in a test.
     */
    private ServiceController<MusicService> service;
    /**
     * Pre-incremented on each delivery, so commands get the ids 1, 2, 3 and so on, as the system
     * would number them.
     */
    private int startId;

    @Before
    public void setUp() {
        // The host's part: what each clip holds, here one second.
        for (int clip : new Sandhya().mantraIList) {
            // Each entry is keyed by the clip's android.resource URI, so the shadow player knows
            // the clip's length: 1000 ms, with a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + clip),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The app keeps its playback state in statics, which outlive one test.
        Util.index = 0;
        // The statics are cleared so that a paused flag, a player or a list left by an earlier
        // test cannot change this one.
        Util.SONG_PAUSED = false;
        MusicService.mPlayer = null;
        SandhyaFragment.sandhyaMantras = null;
    }

    private void launch() {
        // setup() takes the activity through create, start, resume and visible, and the 100 ms
        // idle then runs the work it posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
    }

    /** Lets time pass as on a device, in steps of 10 ms. */
    private void idle(long millis) {
        // This first runs whatever is already due, before any time passes.
        shadowOf(Looper.getMainLooper()).idle();
        for (long passed = 0; passed < millis; passed += 10) {
            // Each pass moves the clock 10 ms and runs what falls due, so a span rounds up to
            // whole steps. idle(25) takes three passes and moves 30 ms, while idle(0) takes none.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void tapAndAnswer(View button, boolean yes) {
        button.performClick();
        // The click is expected to open a confirmation dialog. Yes runs its listener and No only
        // dismisses it, so the answer decides whether the action happens.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
    }

    /** Starts MusicService with an intent as the system does, so the intent must resolve to it. */
    private void deliver(Intent intent) {
        // From here the chakra may spin without end: frames then come only as the clock moves,
        // as on a device, instead of each frame moving the clock on.
        ShadowChoreographer.setPaused(true);
        // The intent must resolve through the manifest to MusicService, which proves that an
        // action-only intent, such as one from a notification button, would reach the service.
        assertEquals(MusicService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        if (service == null) {
            service = Robolectric.buildService(MusicService.class, intent).create();
        }
        // The intent is set on the shared controller before onStartCommand, so later commands
        // carry their own action.
        service.withIntent(intent).startCommand(0, ++startId);
        idle(0);
    }

    private void deliverStartedService() {
        // This takes the oldest recorded startService intent, such as the one a button tap made
        // through Util.callService.
        deliver(shadowOf(app).getNextStartedService());
    }

    /** Taps a control of notification 108 as shown in the shade and returns its PendingIntent. */
    private PendingIntent tapNotification(int id) {
        // A one-element array lets the anonymous handler hand the captured intent back.
        final PendingIntent[] tapped = new PendingIntent[1];
        // The notification's content view is inflated into a throwaway parent. The handler takes
        // each click's PendingIntent instead of sending it and returns true to mark the click
        // handled. If the control has no intent, the result stays null.
        notification().contentView.apply(app, new FrameLayout(app), new RemoteViews.InteractionHandler() {
            @Override
            public boolean onInteraction(View view, PendingIntent pendingIntent, RemoteViews.RemoteResponse response) {
                tapped[0] = pendingIntent;
                return true;
            }
        }).findViewById(id).performClick();
        return tapped[0];
    }

    private void play() {
        launch();
        SandhyaFragment.btnPlay.performClick();
        deliverStartedService();
    }

    private TextView shownPage() {
        idle(0);
        // The first fragment is the SandhyaFragment that MainActivity adds to the content view.
        Fragment sandhya = activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : sandhya.getChildFragmentManager().getFragments()) {
            // The page whose user-visible hint is set is taken as the one on screen; a page with
            // none set leads to the AssertionError.
            if (page != null && page.getUserVisibleHint()) {
                return (TextView) page.getView().findViewById(R.id.mantraText);
            }
        }
        throw new AssertionError("no page shown");
    }

    private String[] array(int id) {
        return app.getResources().getStringArray(id);
    }

    private static int shownDrawable(ImageView view) {
        // This reads which drawable resource the image was created from, so icons are compared by
        // resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(108);
    }

    @Test
    public void readShowsEachPageInTheStoredLanguage() {
        launch();
        // Hindi is used when no language is stored, and each page's text ends with a newline.
        assertEquals(array(R.array.mantraHindi)[0] + "\n", shownPage().getText().toString());
        assertEquals(24f, shownPage().getTextSize(), 0.01f);

        SandhyaFragment.viewPager.setCurrentItem(1);
        assertEquals(array(R.array.mantraHindi)[1] + "\n", shownPage().getText().toString());

        // The language is stored before a second launch, which then reads English and a 21 sp text
        // size.
        PreferencesManager.putString("language", "english");
        launch();
        assertEquals(array(R.array.mantraEnglish)[0] + "\n", shownPage().getText().toString());
        assertEquals(21f, shownPage().getTextSize(), 0.01f);
    }

    @Test
    public void settingsDrawerOpensClosesAndClosesItself() {
        launch();
        // From here frames follow the clock, so the 300 ms slide of the main view can be seen
        // halfway through.
        ShadowChoreographer.setPaused(true);
        SwipeRevealLayout drawer = (SwipeRevealLayout) activity.findViewById(R.id.swipeRevealLayout);
        // The test expects the drawer to open on its own within 2.8 s of launch and to close
        // within 2 s more.
        idle(2800);
        assertTrue(drawer.isOpened());
        idle(2000);
        assertTrue(drawer.isClosed());

        SandhyaFragment.btnSettings.performClick();
        idle(200);
        // Part way through the 300 ms slide, the main view is at neither end, so both checks are
        // false.
        assertFalse(drawer.isOpened() || drawer.isClosed());
        idle(400);
        assertTrue(drawer.isOpened());
        SandhyaFragment.btnSettings.performClick();
        idle(600);
        assertTrue(drawer.isClosed());

        SandhyaFragment.btnSettings.performClick();
        // A drawer opened by tap is expected to stay open through 13 s and then close on its own.
        idle(13000);
        assertTrue(drawer.isOpened());
        idle(2000);
        assertTrue(drawer.isClosed());
    }

    @Test
    public void playButtonPlaysAndPausesTheEntryAtIndex() {
        play();
        assertTrue(MusicService.mPlayer.isPlaying());
        assertEquals(R.drawable.btn_om, shownDrawable(SandhyaFragment.btnPlay));
        assertNotNull(SandhyaFragment.chakra1.getAnimation());
        assertNotNull(notification());

        SandhyaFragment.btnPlay.performClick();
        deliverStartedService();
        assertFalse(MusicService.mPlayer.isPlaying());
        assertTrue(Util.SONG_PAUSED);
        assertEquals(R.drawable.btn_play, shownDrawable(SandhyaFragment.btnPlay));
        assertNull(SandhyaFragment.chakra1.getAnimation());
    }

    @Test
    public void endedClipAdvancesUntilTheLastThenStops() {
        play();
        // One second ends the first clip, and both the index and the shown page move on to entry
        // 1.
        idle(1000);
        assertEquals(1, Util.index);
        assertEquals(1, SandhyaFragment.viewPager.getCurrentItem());
        assertTrue(MusicService.mPlayer.isPlaying());

        // 40 s is long enough to play past the last clip. The player is then null, the index is
        // back at 0 and the notification is gone.
        idle(40000);
        assertNull(MusicService.mPlayer);
        assertEquals(0, Util.index);
        assertNull(notification());
        assertEquals(R.drawable.btn_play, shownDrawable(SandhyaFragment.btnPlay));
    }

    @Test
    public void instructionsToggledOffAreSkippedBothWays() {
        launch();
        View instruction = activity.findViewById(R.id.instruction);
        // Yes turns instructions off, which is stored as notNeeded and shown with the
        // instruction_needed icon.
        tapAndAnswer(instruction, true);
        assertEquals("notNeeded", PreferencesManager.getString("instruction", "needed"));
        assertEquals(R.drawable.instruction_needed, shownDrawable((ImageView) instruction));

        SandhyaFragment.btnPlay.performClick();
        deliverStartedService();
        // Three one-second clips end on index 4 rather than 3, so an instruction entry was
        // skipped. Previous from 4 then lands on 2, skipping backwards too.
        idle(3000);
        assertEquals(4, Util.index);
        deliver(shadowOf(tapNotification(R.id.notiPrev)).getSavedIntent());
        assertEquals(2, Util.index);
    }

    @Test
    public void notificationButtonsReachTheService() throws Exception {
        play();
        deliver(shadowOf(tapNotification(R.id.notiNext)).getSavedIntent());
        assertEquals(1, Util.index);
        deliver(shadowOf(tapNotification(R.id.notiPrev)).getSavedIntent());
        assertEquals(0, Util.index);
        deliver(shadowOf(tapNotification(R.id.notiPlayPause)).getSavedIntent());
        assertTrue(Util.SONG_PAUSED);

        // The image control's intent is sent as is, and is expected to open MainActivity.
        tapNotification(R.id.notiImage).send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        deliver(shadowOf(tapNotification(R.id.notiClose)).getSavedIntent());
        assertNull(MusicService.mPlayer);
        assertNull(notification());
    }

    @Test
    public void serviceActionWithNoScreenOpensMainActivity() {
        Intent next = new Intent(Util.ACTION_NEXT);
        // The service is started with no activity built. The NEW_TASK flag is required for an
        // activity started from a service context.
        Robolectric.buildService(MusicService.class, next).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void hiddenLockButtonStopsThePagerFollowingPlayback() {
        launch();
        View lock = activity.findViewById(R.id.lock);
        // The lock button is hidden, but performClick still reaches its handler.
        assertEquals(View.GONE, lock.getVisibility());
        tapAndAnswer(lock, true);
        assertEquals("unlocked", PreferencesManager.getString("lock", "locked"));

        SandhyaFragment.btnPlay.performClick();
        deliverStartedService();
        idle(1000);
        assertEquals(1, Util.index);
        // Once unlocked, playback moves the index to 1 while the pager stays on page 0.
        assertEquals(0, SandhyaFragment.viewPager.getCurrentItem());
    }

    @Test
    public void languageSwitchesOnlyAfterYes() {
        launch();
        View language = activity.findViewById(R.id.language);
        tapAndAnswer(language, false);
        assertTrue(SandhyaFragment.isHindi);
        assertEquals(array(R.array.mantraHindi)[0] + "\n", shownPage().getText().toString());

        // The index is set to 2, so the switch is expected to rebuild the pages and return to
        // entry 2 in English.
        Util.index = 2;
        tapAndAnswer(language, true);
        assertEquals("english", PreferencesManager.getString("language", "hindi"));
        assertEquals(2, SandhyaFragment.viewPager.getCurrentItem());
        assertEquals(array(R.array.mantraEnglish)[2] + "\n", shownPage().getText().toString());
        assertEquals(array(R.array.mantraTitleEnglish)[2], SandhyaFragment.sandhyaTitle.getText().toString());
        assertEquals(R.drawable.langu_english, shownDrawable((ImageView) language));
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        launch();
        tapAndAnswer(activity.findViewById(R.id.rate), true);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI carries this app's package name, the first of the two pages
        // Util.rateApplication tries.
        assertEquals("market://details?id=com.fenbetra.vedicsandhya", store.getDataString());
    }

    @Test
    public void callsAndUnpluggedHeadphonesPausePlayback() {
        play();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The state is checked at once, with no idle, so the pause and resume must happen inside
        // the shadow's callback.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(MusicService.mPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MusicService.mPlayer.isPlaying());

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The noisy broadcast is delivered on the main looper, and it pauses playback and sets
        // SONG_PAUSED.
        idle(0);
        assertFalse(MusicService.mPlayer.isPlaying());
        assertTrue(Util.SONG_PAUSED);
    }
}
