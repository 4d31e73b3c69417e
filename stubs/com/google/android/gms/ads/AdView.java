/*
 * Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView). There is no
 * ad network here: it loads nothing and draws a plain grey placeholder where the ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int minHeight;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/* Fixed height of 50 dp, like a standard banner */
	private void init()
	{
		minHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());
		setMinimumHeight(minHeight);
	}

	/* Loads nothing: there is no ad network */
	public void loadAd(AdRequest request)
	{
	}

	/* Destroys the view; nothing to free */
	public void destroy()
	{
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 2.0f);
		canvas.drawText("Ad", getWidth() / 2.0f, (getHeight() - paint.ascent() - paint.descent()) / 2.0f, paint);
	}
}
