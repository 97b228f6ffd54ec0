/*
 * Shows the text of one mantra as a single page of the pager built by SandhyaFragment. The text
 * travels in the fragment's arguments and is read back when the view is created. Font size and the
 * shared title are chosen from SandhyaFragment's static language flag, and the title is rewritten
 * whenever this page becomes the visible one.
 */
package com.fenbetra.vedicsandhya.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetra.vedicsandhya.R;
import com.fenbetra.vedicsandhya.utility.Util;

public class MantraFragment extends Fragment{

    private String mantra;
    private TextView mantraText;

    /**
     * Passing the text through setArguments rather than a field lets the framework restore it when
     * the fragment is recreated.
     */
    public static MantraFragment newInstance(String mantra){
        MantraFragment mantraFragment = new MantraFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mantra", mantra);
        mantraFragment.setArguments(bundle);
        return  mantraFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance must have been given a non-null string, because toString is called on the
        // stored value.
        mantra = getArguments().get("mantra").toString();
        return inflater.inflate(R.layout.item_mantra, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

    }

    private void initView(View view) {
        mantraText = (TextView)view.findViewById(R.id.mantraText);

        mantraText.setText(mantra+"\n");

        // setTextSize(float) is in scaled pixels, so Hindi text shows at 24sp and English at 21sp.
        if(SandhyaFragment.isHindi){
            mantraText.setTextSize(24);
        }
        else {
            mantraText.setTextSize(21);
        }
    }

    /**
     * The title comes from the shared Util.index rather than from this fragment's own page, so it
     * is right only when that index matches the page on screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(SandhyaFragment.isHindi){
                SandhyaFragment.sandhyaTitle.setText(SandhyaFragment.sandhyaMantras.get(Util.index).mantraTitleHindi);
            }else {
                SandhyaFragment.sandhyaTitle.setText(SandhyaFragment.sandhyaMantras.get(Util.index).mantraTitleEnglish);
            }
        }
    }
}
