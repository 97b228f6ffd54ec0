/*
 * A TextView that applies a font loaded from the app's assets from each of its three constructors,
 * so layouts get that face without setting it themselves.
 */
package com.fenbetra.vedicsandhya.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRalewaySB extends TextView {

    private Context context;

    public TextViewRalewaySB(Context context) {

        super(context);
        this.context = context;
        setTypeFace(context);

    }

    public TextViewRalewaySB(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        setTypeFace(this.context);

    }

    public TextViewRalewaySB(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        setTypeFace(this.context);
    }

    private void setTypeFace(Context context) {

        // Each construction loads the font from assets again; nothing caches the Typeface between
        // instances.
        Typeface tfs = Typeface.createFromAsset(context.getAssets(),
                "fonts/ralewaySB.otf");
        setTypeface(tfs);

    }

}
