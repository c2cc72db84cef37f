package com.quasania.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The flat button of the dialogs and email screens; its look comes from the layout.
 */
public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
