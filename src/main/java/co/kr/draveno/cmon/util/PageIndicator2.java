/*
 * Reuses PageIndicator's drawing and only swaps the two dot colours for darker greys.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The recommendation pager's dots, dark for its light background.
 */
public class PageIndicator2 extends PageIndicator {
	public PageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super so these replace the parent's white and grey defaults.
		activeColor = Color.DKGRAY;
		inactiveColor = Color.LTGRAY;
	}
}
