package com.fenbetra.vedicsandhya.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher; MusicService opens it too. It shows SandhyaFragment over the whole screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SandhyaFragment()).commit();
        }
    }
}
