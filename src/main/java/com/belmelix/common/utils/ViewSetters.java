/*
 * ButterKnife setters and actions for lists of views. One sets the text colour; the other fades
 * views in one after another, in list order.
 */
package com.belmelix.common.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ViewSetters 
{
	public static final ButterKnife.Setter<TextView, Integer> TEXT_COLOR_SETTER = new ButterKnife.Setter<TextView, Integer>() 
	{
		@Override 
		public void set(TextView view, Integer value, int index)
		{
			// value is an ARGB colour int, not a resource id. A null value fails on unboxing.
			view.setTextColor(value);
		}
	};
	
	/** Fade-in the layout in sequence, with each layout delayed 100ms from its
	  * previous. */
	public static final ButterKnife.Action<View> FADE_IN_ACTION = new ButterKnife.Action<View>()
	{
		@Override
		public void apply(@android.support.annotation.NonNull View view, int index)
		{
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			// Fill-before applies alpha 0 during the start offset, so later views stay hidden
			// until their turn.
			anim.setFillBefore(true);
			anim.setDuration(500);
			// For example, the view at index 2 starts fading at 200 ms and is fully shown at 700
			// ms.
			anim.setStartOffset(index * 100);
			view.startAnimation(anim);
		}
	};
}
