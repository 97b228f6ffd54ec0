/*
 * Runs the main screen: a pager of mantra pages, a title, a play button and a swipe-reveal
 * settings drawer with rate, language, lock and instruction options. Several static fields
 * (language flag, pager, title, mantra list, buttons) are shared with MantraFragment and read
 * directly. onViewCreated must call initView first, which sets the language flag from preferences,
 * then setMantras, which fills the list, before the adapter is built, since the adapter reads
 * both. Opening the drawer arms a 14-second auto-close that is cancelled on manual close, and
 * shortly after the view appears the drawer is opened and closed once by two timed clicks.
 */
package com.fenbetra.vedicsandhya.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetra.vedicsandhya.R;
import com.fenbetra.vedicsandhya.SandhyaApp;
import com.fenbetra.vedicsandhya.entity.Sandhya;
import com.fenbetra.vedicsandhya.listener.ResponseListener;
import com.fenbetra.vedicsandhya.utility.CirclePageIndicator;
import com.fenbetra.vedicsandhya.utility.SwipeRevealLayout;
import com.fenbetra.vedicsandhya.utility.Util;
import com.shawnlin.preferencesmanager.PreferencesManager;

import java.util.ArrayList;

public class SandhyaFragment extends Fragment implements View.OnClickListener{

    /**
     * Read by the adapter and by each MantraFragment when they create pages; initView overwrites
     * it from the stored preference.
     */
    public static boolean isHindi = true;
    public static ViewPager viewPager;
    public static boolean isLocked = true;
    public static TextView sandhyaTitle;
    /**
     * One entry per title in the Hindi title array, in array order, so pager positions index it
     * directly.
     */
    public static ArrayList<Sandhya> sandhyaMantras;
    private SandhyaPagerAdapter sandhyaPagerAdapter;

    private SwipeRevealLayout swipeRevealLayout;
    public static ImageView btnPlay, chakra1, chakra2, btnSettings;
    private ImageView rate, language, lock, instruction;
    /**
     * The pending auto-close post; a null handler means none is pending.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Holds only the two startup clicks, so onDestroyView can drop them all at once without
     * touching the auto-close.
     */
    private final Handler previewHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sandhya, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        setMantras();

        // Built only after setMantras, because getCount reads the size of the mantra list.
        viewPager = (ViewPager)view.findViewById(R.id.viewPager);
        sandhyaPagerAdapter = new SandhyaPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(sandhyaPagerAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator)view.findViewById(R.id.pageIndicator);
        // Checked for null so a layout without the indicator still shows the pager.
        if(circlePageIndicator != null){
            circlePageIndicator.setViewPager(viewPager);
        }
    }

    private void setMantras() {
        sandhyaMantras = new ArrayList<>();
        // The loop runs over the Hindi title array's length; the other three arrays and
        // mantraIList need at least that many entries or the lookup at index i throws. Each pass
        // reads the arrays from resources again and creates a fresh Sandhya just to read its
        // mantraIList.
        for (int i=0; i < getResources().getStringArray(R.array.mantraTitleHindi).length;i++){
            sandhyaMantras.add(i, new Sandhya(getResources().getStringArray(R.array.mantraTitleHindi)[i], getResources().getStringArray(R.array.mantraHindi)[i], getResources().getStringArray(R.array.mantraTitleEnglish)[i], getResources().getStringArray(R.array.mantraEnglish)[i], new Sandhya().mantraIList[i]));
        }
    }

    /**
     * Extends FragmentStatePagerAdapter, so off-screen pages are destroyed and their state saved.
     * Each page takes its text from isHindi at the moment getItem runs, so pages already built
     * keep their language until a new adapter replaces this one.
     */
    class SandhyaPagerAdapter extends FragmentStatePagerAdapter{
        public SandhyaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(isHindi){
                return MantraFragment.newInstance(sandhyaMantras.get(position).mantraHindi);
            }
            else {
                return MantraFragment.newInstance(sandhyaMantras.get(position).mantraEnglish);
            }
        }

        @Override
        public int getCount() {
            return sandhyaMantras.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(isHindi){
                return sandhyaMantras.get(position).mantraTitleHindi;
            }
            else {
                return sandhyaMantras.get(position).mantraTitleEnglish;
            }
        }
    }

    /**
     * Finds the drawer controls, wires them to onClick, sets each icon from stored preferences and
     * schedules the startup drawer preview. The lock control is hidden, but it still gets its
     * listener and icon.
     */
    private void initView(View view) {

        swipeRevealLayout = (SwipeRevealLayout)view.findViewById(R.id.swipeRevealLayout);
        chakra1 = (ImageView)view.findViewById(R.id.chakra1);
        chakra2 = (ImageView)view.findViewById(R.id.chakra2);
        btnPlay = (ImageView)view.findViewById(R.id.btnPlay);
        btnSettings = (ImageView)view.findViewById(R.id.btnSettings);
        rate = (ImageView)view.findViewById(R.id.rate);
        language = (ImageView)view.findViewById(R.id.language);
        lock = (ImageView)view.findViewById(R.id.lock);
        lock.setVisibility(View.GONE);
        instruction = (ImageView)view.findViewById(R.id.instruction);

        sandhyaTitle = (TextView)view.findViewById(R.id.sandhyaTitle);
        sandhyaTitle.setText(getString(R.string.app_name));

        btnPlay.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        rate.setOnClickListener(this);
        language.setOnClickListener(this);
        lock.setOnClickListener(this);
        instruction.setOnClickListener(this);

        // An unset language counts as Hindi; any stored value other than "hindi" selects English.
        if(PreferencesManager.getString("language", "hindi").equals("hindi")){
            isHindi = true;
            language.setImageResource(R.drawable.langu_hindi);
        }
        else {
            isHindi = false;
            language.setImageResource(R.drawable.langu_english);
        }

        // An unset lock preference counts as locked.
        if(PreferencesManager.getString("lock", "locked").equals("locked")){
            lock.setImageResource(R.drawable.lock_locked);
        }else {
            lock.setImageResource(R.drawable.lock_unlocked);
        }

        // A stored "needed" shows the instruction_notneeded image and anything else shows
        // instruction_needed; the onClick toggle keeps this same pairing.
        if(PreferencesManager.getString("instruction", "needed").equals("needed")){
            instruction.setImageResource(R.drawable.instruction_notneeded);
        }else {
            instruction.setImageResource(R.drawable.instruction_needed);
        }

        // Traced from a closed drawer: the click at 2000 ms opens it and arms the 14-second
        // auto-close, and the click at 4000 ms finds it open, closes it and cancels that timer.
        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnSettings.performClick();
            }
        }, 2000);

        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnSettings.performClick();
            }
        }, 4000);

    }

    /**
     * Removes an earlier post, such as one left by a drawer closed by a swipe, then replaces
     * handler and runnable.
     */
    private void closeSettingsIfOpened() {
        if(handler != null){
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The drawer is checked before clicking because the click toggles it; without the
                // check, a drawer closed in the meantime would be reopened.
                if(btnSettings != null){
                    if(swipeRevealLayout.isOpened()){
                        btnSettings.performClick();
                    }
                }
            }
        };
        // 14000 ms, so the drawer closes 14 seconds after the most recent tap that armed the
        // timer.
        handler.postDelayed(runnable, 14000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending post on this handler, so neither startup click can
        // run against a destroyed view.
        previewHandler.removeCallbacksAndMessages(null);
        if(handler != null){
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The drawer button toggles the drawer; rate, language, lock and instruction each restart
        // the auto-close and ask for confirmation before acting.
        switch (view.getId()) {
            case R.id.btnSettings:
                // If the drawer is neither closed nor opened, this tap falls through both checks
                // and does nothing.
                if (swipeRevealLayout.isClosed()) {
                    Animation rotateAntiClockWise = AnimationUtils.loadAnimation(SandhyaApp.getContext(), R.anim.rotate_anticlockwise);
                    chakra2.startAnimation(rotateAntiClockWise);
                    swipeRevealLayout.open(true);
                    // Arms the auto-close for the drawer just opened.
                    closeSettingsIfOpened();
                }
                else if(swipeRevealLayout.isOpened()){
                    Animation rotateClockWise = AnimationUtils.loadAnimation(SandhyaApp.getContext(), R.anim.rotate_clockwise);
                    chakra2.startAnimation(rotateClockWise);
                    swipeRevealLayout.close(true);
                    // The drawer was closed by hand, so the pending auto-close is dropped and the
                    // handler is cleared.
                    if(handler != null){
                        handler.removeCallbacks(runnable);
                        handler = null;
                    }
                }
                break;
            case R.id.btnPlay:
                // Play and pause are handed to Util.callService with the play/pause action rather
                // than handled here.
                Util.callService(getActivity(), Util.ACTION_PLAYPAUSE);
                break;
            case R.id.rate:
                Util.askUserFor(getActivity(), "Rate and Review this application", true, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        Util.rateApplication(getActivity());
                    }
                });
                // Cancelling and then re-arming makes the 14 seconds count from this tap, keeping
                // the drawer open while the dialog is in use.
                if(handler != null){
                    handler.removeCallbacks(runnable);
                    handler = null;
                }
                closeSettingsIfOpened();
                break;
            case R.id.language:
                if(handler != null){
                    handler.removeCallbacks(runnable);
                    handler = null;
                }
                closeSettingsIfOpened();
                // The language only changes inside onSuccess, after askUserFor reports success.
                Util.askUserFor(getActivity(), "Do you want to change language", true, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        if(isHindi){
                            PreferencesManager.putString("language", "english");
                            language.setImageResource(R.drawable.langu_english);
                            isHindi = false;
                        }
                        else {
                            PreferencesManager.putString("language", "hindi");
                            language.setImageResource(R.drawable.langu_hindi);
                            isHindi = true;
                        }
                        // A fresh adapter is needed because pages already built hold text in the
                        // old language; after it is set, the pager returns to the page at
                        // Util.index.
                        sandhyaPagerAdapter = new SandhyaPagerAdapter(getChildFragmentManager());
                        viewPager.setAdapter(sandhyaPagerAdapter);
                        viewPager.setCurrentItem(Util.index);
                        sandhyaPagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();

                        // The title is set here from the same index in the newly chosen language.
                        if(isHindi){
                            sandhyaTitle.setText(sandhyaMantras.get(Util.index).mantraTitleHindi);
                        }
                        else {
                            sandhyaTitle.setText(sandhyaMantras.get(Util.index).mantraTitleEnglish);
                        }
                    }
                });
                break;

            case R.id.lock:
                if(handler != null){
                    handler.removeCallbacks(runnable);
                    handler = null;
                }
                closeSettingsIfOpened();
                Util.askUserFor(getActivity(), "Toggle scroll to next mantra automatically", true, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // The current state is read from preferences rather than a field, so the
                        // toggle follows the stored value, which is locked when unset.
                        if(PreferencesManager.getString("lock", "locked").equals("locked")) {
                            PreferencesManager.putString("lock", "unlocked");
                            lock.setImageResource(R.drawable.lock_unlocked);
                        }else {
                            PreferencesManager.putString("lock", "locked");
                            lock.setImageResource(R.drawable.lock_locked);
                        }
                    }
                });
                break;
            case R.id.instruction:
                if(handler != null){
                    handler.removeCallbacks(runnable);
                    handler = null;
                }
                closeSettingsIfOpened();
                Util.askUserFor(getActivity(), "Toggle instructions to be played", true, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // "notNeeded" is stored as the off value; initView treats any value other
                        // than "needed" as off, so the two agree.
                        if(PreferencesManager.getString("instruction", "needed").equals("needed")) {
                            PreferencesManager.putString("instruction", "notNeeded");
                            instruction.setImageResource(R.drawable.instruction_needed);
                        }else {
                            PreferencesManager.putString("instruction", "needed");
                            instruction.setImageResource(R.drawable.instruction_notneeded);
                        }
                    }
                });
                break;
        }
    }
}
