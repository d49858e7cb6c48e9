/*
 * Vertical side index that draws its characters (the first one, A to Z, then #) in equal rows and
 * tracks which one a finger is over. onMeasure divides the height into one row per entry, and
 * drawIndexes centers each character in its row. dispatchTouchEvent maps the touch y to a row,
 * stores that character in chosenLetter and redraws. The listener setter keeps nothing.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 索引view
 */
public class IndexView extends View {

	// 声明右侧边的字母表数组
	public char[] indexes = { '热', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
			'W', 'X', 'Y', 'Z', '#' };

	// 手指滑动时选中的字母，默认为不选中任何字母。
	public char chosenLetter;
	// 文本的颜色
	public int textColor = Color.parseColor("#000000");
	// 文本的大小
	public int textSize = 13;

	// 索引字母的高度
	public int itemHeight;

	/**
	 * Set from the MeasureSpec sizes in onMeasure; viewWidth / 2 is the x center used for the
	 * text.
	 */
	public int viewHeight;
	public int viewWidth;

	/**
	 * 自定义view的监听接口
	 */
	public interface IndexChangeListener {
	}

	/**
	 * 构造方法
	 *
	 * @param context
	 */
	public IndexView(Context context) {
		this(context, null);
	}

	/**
	 * 构造方法
	 *
	 * @param context
	 * @param attrs
	 */
	public IndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造方法
	 *
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置监听，当前不做处理
	 * 
	 * @param mListener
	 *            自定义view的监听
	 */
	public void setmListener(IndexChangeListener mListener) {
	}

	/**
	 * 设置字母数组
	 * 
	 * @param indexs
	 *            绘制的index的样式
	 */
	public void setIndexs(char[] indexs) {
		this.indexes = indexs;
	}


	/**
	 * 设置当前选中的字母
	 * 
	 * @param choseLetter
	 */
	public void setChosenLetter(char choseLetter) {
		this.chosenLetter = choseLetter;
	}

	/**
	 * 设置字母的颜色
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The row height uses integer division: 560px over 28 entries gives 20, and any remainder
		// is left at the bottom. An empty indexes array makes this division throw
		// ArithmeticException.
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// 设置字母的高度
		itemHeight = viewHeight / indexes.length;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制字母
		drawIndexes(canvas);
	}

	/**
	 * 绘制索引
	 * 
	 * @param canvas
	 */
	public final void drawIndexes(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);

		// Each baseline is the row's bottom minus half the gap between row height and text size.
		// Example: itemHeight 20, text size 36px, row 0 gives 20 - (20 - 36) / 2 = 28.
		for (int i = 0; i < indexes.length; i++) {
			paint.setColor(textColor);
			if(isChineseChar(indexes[i])){
				// Characters in the CJK range are drawn 2dp smaller than the others.
				paint.setTextSize(dp2px(textSize - 2));
			}else{
				paint.setTextSize(dp2px(textSize));
			}
			// 设置每个索引的内容
			canvas.drawText(indexes, i, 1, viewWidth / 2, (float) (i + 1)
					* itemHeight - (itemHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float y = event.getY();
		int mPositon;
		// Touches above the view map to the first row.
		if (y < 0) {
			y = 0;
		}

		// 根据点击的位置确定当前选中的字母
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Example: y 95 with itemHeight 20 gives row 4. A row past the end is clamped to the
			// last entry.
			mPositon = (int) (y / itemHeight);

			if(indexes.length>0 && mPositon>=indexes.length) mPositon = indexes.length-1;
			
			chosenLetter = indexes[mPositon];
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			mPositon = (int) (y / itemHeight);

			if(indexes.length>0 && mPositon>=indexes.length) mPositon = indexes.length-1;
			
			// Redraws only when the finger enters a different row.
			if (indexes[mPositon] != chosenLetter) {
				chosenLetter = indexes[mPositon];
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			// The 0 character means nothing is chosen.
			chosenLetter = 0;
			invalidate();

			break;
		}
		// Returning true consumes every event, including actions not handled above, so the view
		// keeps receiving the rest of the gesture.
		return true;
	}

	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	public static boolean isChineseChar(char c) { 
         // Matches a single character in U+4E00 to U+9FA5, the main CJK Unified Ideographs block.
         return String.valueOf(c).matches("[\u4E00-\u9FA5]");
    }
	
}
