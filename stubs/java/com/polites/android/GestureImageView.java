package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the GestureImageView library (not served): a plain ImageView, without pinch zoom. */
public class GestureImageView extends ImageView {
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
