package com.belmelix.colourmedia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tab label that fades between unselected (alpha 0) and selected (alpha 1) while the pager
 * scrolls.
 */
public class ChangeColorIconWithText extends TextView {

    public ChangeColorIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconAlpha(float alpha) {
        setAlpha(0.5f + alpha / 2);
    }
}
