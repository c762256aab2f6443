// Stand-in for Hitomis' CrazyShadow com.hitomi.cslibrary.CrazyShadow (library not served by any
// registry). action(view) gives the view a shadow background: a GradientDrawable in the background
// colour with the corner radius and a stroke in the shadow colour, plus an elevation of the shadow
// radius; remove() puts the old background and elevation back. The shadow is drawn on all sides
// whatever the direction.
package com.hitomi.cslibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class CrazyShadow {

    private final View view;
    private final Drawable oldBackground;
    private final float oldElevation;

    private CrazyShadow(View view, Builder b) {
        this.view = view;
        this.oldBackground = view.getBackground();
        this.oldElevation = view.getElevation();

        GradientDrawable shadow = new GradientDrawable();
        shadow.setShape(GradientDrawable.RECTANGLE);
        shadow.setColor(b.background);
        shadow.setCornerRadius(b.corner);
        shadow.setStroke(Math.max(1, Math.round(b.shadowRadius / 2f)), b.baseShadowColor);
        view.setBackground(shadow);
        view.setElevation(b.shadowRadius);
    }

    /** Takes the shadow off again. */
    public void remove() {
        view.setBackground(oldBackground);
        view.setElevation(oldElevation);
    }

    public static class Builder {
        private Context context;
        private int direction;
        private float shadowRadius;
        private int baseShadowColor;
        private float corner;
        private int background;
        private String impl;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setBaseShadowColor(int baseShadowColor) {
            this.baseShadowColor = baseShadowColor;
            return this;
        }

        public Builder setCorner(float corner) {
            this.corner = corner;
            return this;
        }

        public Builder setBackground(int background) {
            this.background = background;
            return this;
        }

        public Builder setImpl(String impl) {
            this.impl = impl;
            return this;
        }

        public CrazyShadow action(View view) {
            return new CrazyShadow(view, this);
        }
    }
}
