/*
 * Shows two stacked text rows and swaps them with a vertical slide: each run of the posted
 * runnable toggles flipped and moves both rows by itemHeight pixels over 400 ms, one leaving above
 * while the other enters from below. setList must run before startScroll, since the runnable reads
 * the list size. setList writes the texts so that the row at rest in view holds the list's first
 * entry.
 */
package com.belmelix.colourmedia.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixberix.colourmedia.R;

import java.util.List;

public class CustomScrollUpLayout extends LinearLayout {

	private LinearLayout firstItem, secondItem;
	private MarqueeTextView firstAdText, secondAdText;
	public ImageView headImageView1, headImageView2;
	private int firstStartY;
	private int firstEndY;
	private int secondStartY;
	private int secondEndY;
	/**
	 * Row height in pixels used as the slide distance; it is not taken from the inflated layout.
	 */
	private int itemHeight = 157;
	private int index = 0;
	private Handler handler;
	private Runnable scrollRunnable;
	private boolean flipped;
	private List<String> list;

	public CustomScrollUpLayout(Context context) {
		this(context, null);
	}

	public CustomScrollUpLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomScrollUpLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View view = LayoutInflater.from(context).inflate(R.layout.scrolluplayout, this);
		firstItem = (LinearLayout) view.findViewById(R.id.ll_first_item);
		// Kept hidden until setList gives it text.
		firstItem.setVisibility(INVISIBLE);
		secondItem = (LinearLayout) view.findViewById(R.id.ll_second_item);
		headImageView1 = (ImageView) view.findViewById(R.id.iv_headImg1);
		headImageView2 = (ImageView) view.findViewById(R.id.iv_headImg2);

		firstAdText = (MarqueeTextView) view.findViewById(R.id.mtv_ad1);
		secondAdText = (MarqueeTextView) view.findViewById(R.id.mtv_ad2);

		handler = new Handler();
		scrollRunnable = new Runnable() {
			@Override
			public void run() {

				// When flipped is true the first row goes 0 to -157 (out above) and the second
				// goes 157 to 0 (into view); when false the first goes 157 to 0 and the second 0
				// to -157.
				flipped = !flipped;
				if (index >= list.size()) {
					index = 0;
				}
				if (!flipped) {
					if (index >= list.size()) {
						index = 0;
					}
				}
				firstStartY = flipped ? 0 : itemHeight;
				firstEndY = flipped ? -itemHeight : 0;
				ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(firstItem, "translationY", firstStartY, firstEndY).setDuration(400);
				firstAnimator.start();
				secondStartY = flipped ? itemHeight : 0;
				secondEndY = flipped ? 0 : -itemHeight;
				ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(secondItem, "translationY", secondStartY, secondEndY).setDuration(400);
				secondAnimator.start();
			}
		};

	}

	public List<String> getList() {
		return list;
	}

	/**
	 * The list needs at least two entries, because get(0) and get(1) are both read. When flipped
	 * the second row is the one in view, so it gets entry 0.
	 */
	public void setList(List<String> list) {
		firstItem.setVisibility(VISIBLE);
		this.list = list;
		if (index >= list.size()) {
			index = 0;
		}
		if (!flipped) {
			firstAdText.setText(list.get(0));
			secondAdText.setText(list.get(1));
		} else {
			firstAdText.setText(list.get(1));
			if (index >= list.size()) {
				index = 0;
			}
			secondAdText.setText(list.get(0));
		}
	}

	public void startScroll() {
		// Queues one run of the runnable, so each call performs a single swap; stopScroll cancels
		// it if it has not run yet.
		handler.post(scrollRunnable);
	}

	public void stopScroll() {
		handler.removeCallbacks(scrollRunnable);
	}

}
