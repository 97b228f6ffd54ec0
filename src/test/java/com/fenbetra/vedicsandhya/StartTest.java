/*
 * Launches MainActivity and prints the header and the shown page's text. It checks that they are
 * the first Hindi title and mantra and that the pager has 33 pages. It then draws the whole window
 * into a bitmap and saves it as a PNG. NATIVE graphics mode makes that drawing produce real
 * pixels.
 */
package com.fenbetra.vedicsandhya;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fenbetra.vedicsandhya.view.MainActivity;
import com.fenbetra.vedicsandhya.view.SandhyaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches the app as the launcher does, prints the header and the page shown, and
 * writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsHeaderAndFirstMantraInHindi() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String header = SandhyaFragment.sandhyaTitle.getText().toString();
        // The pager's child at the current index is read as the shown page; right after launch
        // that index is 0.
        View page = SandhyaFragment.viewPager.getChildAt(SandhyaFragment.viewPager.getCurrentItem());
        String pageText = ((TextView) page.findViewById(R.id.mantraText)).getText().toString();
        System.out.println("Header: " + header);
        System.out.println("Page: " + pageText);

        String[] titles = activity.getResources().getStringArray(R.array.mantraTitleHindi);
        assertEquals(titles[0], header);
        assertEquals(33, SandhyaFragment.viewPager.getAdapter().getCount());
        // The page text carries a trailing newline after the mantra.
        assertEquals(activity.getResources().getStringArray(R.array.mantraHindi)[0] + "\n", pageText);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which setup has already laid out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must exist, or opening the file throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
