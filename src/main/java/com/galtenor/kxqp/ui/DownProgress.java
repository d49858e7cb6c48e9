/*
 * Custom two-child layout that shows a horizontal download bar with a percent label to its right.
 * initChildViews adds the ProgressBar as child 0 and the TextView as child 1, and every other
 * method finds them by those indexes. onMeasure gives the label a fixed width and the bar the
 * rest, onSizeChanged caches the view size, and onLayout uses that size to center both children
 * vertically. setProgress drives the bar and the label together.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelor.maid.core.ScreenUtil;

public class DownProgress extends ViewGroup {


	/**
	 * Cached in onSizeChanged and used by onLayout for vertical centering.
	 */
	private int viewHeight;
	private int viewWidth;
	/**
	 * Screen density, used to turn the 26dp label width and the 6dp bar height into pixels.
	 */
	private float density;

	public DownProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChildViews(context);
	}

	public DownProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildViews(context);
	}

	public DownProgress(Context context) {
		super(context);
		initChildViews(context);
	}

	private void initChildViews(Context context) {

		density = getContext().getResources().getDisplayMetrics().density;

		LayoutInflater inflater = LayoutInflater.from(context);

		ProgressBar mainBar = (ProgressBar) inflater.inflate(ScreenUtil.getLayoutId(context, "down_progress_main"), null, false);
		// The order of these addView calls fixes the child indexes that the rest of the class
		// depends on.
		addView(mainBar);

		TextView text = (TextView) inflater.inflate(ScreenUtil.getLayoutId(context, "down_progress_text"), null, false);
		addView(text);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();

	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// The label width is fixed at 26dp; with density 2 and a 300px width spec, the label gets
		// 52px and the bar 248px.
		final int mTextWidth = (int)(26 * density);
		int textWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mTextWidth, MeasureSpec.EXACTLY);
		int textHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
		
		ProgressBar mainBar = (ProgressBar) getChildAt(0);

		TextView percent = (TextView) getChildAt(1);
		percent.measure(textWidthMeasureSpec, textHeightMeasureSpec);

		final int mBarWidth = widthSize - percent.getMeasuredWidth();
		int barWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mBarWidth, MeasureSpec.EXACTLY);
		// Bar height is capped at 6dp (12px at density 2) and may be smaller.
		int barheightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(6 * density), MeasureSpec.AT_MOST);

		mainBar.measure(barWidthMeasureSpec, barheightMeasureSpec);

		// Sets this view's own size from the incoming specs; the children were already measured
		// above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		
		ProgressBar mainBar = (ProgressBar) getChildAt(0);
		TextView percent = (TextView) getChildAt(1);
		
		final int barHeight = mainBar.getMeasuredHeight();
		final int barWidth = mainBar.getMeasuredWidth();
		
		final int textHeight = percent.getMeasuredHeight();
		final int textWidth = percent.getMeasuredWidth();

		
		int offset = 0;

		// Centers the bar vertically: a view 40px high with a 12px bar gives a top of 14.
		final int barlayoutTop = (int) ((viewHeight - barHeight)/2.f);		
		mainBar.layout(offset, barlayoutTop, offset + barWidth, barlayoutTop + barHeight);
		
		// The label starts where the bar ends.
		offset = offset+barWidth;
		
		final int textLayoutTop = (int) ((viewHeight - textHeight)/2.f);	
		percent.layout(offset, textLayoutTop, offset + textWidth, textLayoutTop+textHeight);
	
	}
	


	public void setProgress(int max, int progress) {
		// Progress above max is clamped, so the bar and the label never pass 100%.
		if (progress >= max) {
			progress = max;
		}

		// Calling this always makes the view visible.
		setVisibility(View.VISIBLE);

		ProgressBar mainBar = (ProgressBar) getChildAt(0);

		mainBar.setMax(max);
		mainBar.setProgress(progress);
		
		TextView percent = (TextView) getChildAt(1);
				 
		percent.setText(formatPercent((long)progress, (long)max));
		  
		Log.d("DownProgress", "setProgress progress: " + progress);
				
	}

	public static String formatPercent(long cur, long total) {         
		if (total == 0) {
			return "0%";
		}
		// Integer division truncates: 37 of 150 gives 3700/150 = 24, so "24%"; the long parameters
		// keep cur * 100 from overflowing int.
		return (int)(cur * 100 / total) + "%";
	}
	
	public int getCurrentPrgress(){	
		ProgressBar mainBar = (ProgressBar) getChildAt(0);		
		return mainBar.getProgress();
	}
	
	public int getMaxProgress(){	
		ProgressBar mainBar = (ProgressBar) getChildAt(0);		
		return mainBar.getMax();
	}

	public void hideText() {
		TextView percent = (TextView) getChildAt(1);
		percent.setVisibility(View.GONE);

	}

	public void setBgBlueDrawable(Context c) {
		ProgressBar mainBar = (ProgressBar) getChildAt(0);
		int pDrawableId = c.getResources().getIdentifier("download_progress_blue_bg", "drawable", c.getPackageName());
		mainBar.setProgressDrawable(c.getResources().getDrawable(pDrawableId));
	}

	public void setBgGreenDrawable(Context c) {
		ProgressBar mainBar = (ProgressBar) getChildAt(0);
		int pDrawableId = c.getResources().getIdentifier("download_progress_green_bg", "drawable", c.getPackageName());
		// The drawable is applied only when the child exists and the resource name resolved.
		if (mainBar != null && pDrawableId != 0) {
			mainBar.setProgressDrawable(c.getResources().getDrawable(pDrawableId));
		}
	}

	/** Moves the bar and the percent text to progress of max. */
	public void updateProgress(int max, int progress) {
		setProgress(max, progress);
	}
	
}
