/*
 * Draws a horizontally centred row of circles sized from the view's height. Each setter changes
 * the count, the active index or the spacing, then triggers a redraw.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots for a pager; the active dot is drawn in a strong colour, the others pale.
 */
public class PageIndicator extends View {
	int totalNoOfDots;
	int activeDot;
	int dotSpacing;
	int activeColor = Color.WHITE;
	int inactiveColor = Color.GRAY;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalNoOfDots(int totalNoOfDots) {
		this.totalNoOfDots = totalNoOfDots;
		invalidate();
	}

	public void setActiveDot(int activeDot) {
		this.activeDot = activeDot;
		invalidate();
	}

	public void setDotSpacing(int dotSpacing) {
		this.dotSpacing = dotSpacing;
		invalidate();
	}

	public void refersh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		// Starts at the first dot's centre: the width left over after all dots and gaps, halved,
		// plus one radius (the radius is a quarter of the height). For a view 100 wide and 20 high
		// with 3 dots and spacing 10, the radius is 5 and x = (100 - 30 - 20) / 2 + 5 = 30.
		float x = (getWidth() - totalNoOfDots * 2 * radius - (totalNoOfDots - 1) * dotSpacing) / 2 + radius;
		for (int i = 0; i < totalNoOfDots; i++) {
			// An activeDot outside 0 to count minus 1 matches no dot, so every dot is drawn pale.
			paint.setColor(i == activeDot ? activeColor : inactiveColor);
			canvas.drawCircle(x, getHeight() / 2f, radius, paint);
			x += 2 * radius + dotSpacing;
		}
	}
}
