/*
 * Draws adapter items in rows around a highlighted centre row and changes the current item by
 * dragging, flinging or setCurrentItem. Drags call doScroll directly; flings and the final snap
 * run the Scroller-driven animation runnable on the main thread. doScroll accumulates pixels in
 * scrollingOffset and steps the current item once per full row, and justify snaps the leftover to
 * a whole row. Change listeners hear every step; scroll listeners hear each gesture's start and
 * end.
 */
package com.ixtalix.ha.comm.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮：上下拖动或快速滑动选择一项，中间一行为当前项（加粗并显示单位）
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 滑动停止后对齐到整行的时间（毫秒） */
	private static final int JUSTIFY_DURATION = 200;

	/** 文字大小（像素），WheelMain 按屏幕高度设置 */
	public int TEXT_SIZE;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private String label;
	private boolean isCyclic = false;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint centerPaint;

	// 拖动中偏离当前项的距离（像素，向下为正）
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until the motion settles on a whole row; it makes the
	 * scroll listeners fire once per gesture and tells onDown an animation may be running.
	 */
	private boolean isScrollingPerformed;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private Handler animationHandler = new Handler(Looper.getMainLooper());

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
		centerPaint.setColor(Color.parseColor("#DDEEFF"));
		gestureDetector = new GestureDetector(context, gestureListener);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置数据；当前项超出新数据范围时不动，由调用者处理
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/** 单位文字，显示在当前项后 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；改变时通知 OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps into 0..count-1: with 12 items, -1 becomes 11 and 13 becomes 1. Java's %
				// keeps the sign of the left operand, so count is added before the second % to
				// make negative indexes positive.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		// Runs even when the index is unchanged, discarding any partial drag; doScroll relies on
		// this by saving the offset before calling here.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int maxLength = adapter != null ? adapter.getMaximumLength() : 2;
		float textWidth = itemPaint.measureText("0") * maxLength;
		if (label != null) {
			textWidth += itemPaint.measureText(label);
		}
		int width = resolveSize((int) textWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);

		// 中间选中行的底色
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);

		int count = adapter.getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Rows are spaced one row height apart around the view's centre and shifted together
			// by the drag offset; subtracting half of ascent plus descent centres each text
			// vertically on y.
			float y = centerY + i * itemHeight + scrollingOffset;
			if (i == 0) {
				String text = adapter.getItem(index) + (label != null ? label : "");
				canvas.drawText(text, centerX, y - (valuePaint.ascent() + valuePaint.descent()) / 2, valuePaint);
			} else {
				canvas.drawText(adapter.getItem(index), centerX,
						y - (itemPaint.ascent() + itemPaint.descent()) / 2, itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// Returning true keeps the rest of the gesture coming to this view. With this listener
		// only a fling makes GestureDetector report the release as handled, so a plain drag or a
		// tap ends here with a snap to the nearest row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			// 松手且没有快速滑动：对齐到最近的一行
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			// A new touch during a fling or snap stops that motion where it is; the remaining
			// offset is kept and the next drag continues from it.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				animationHandler.removeCallbacks(animation);
			}
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			animationHandler.post(animation);
			return true;
		}
	};

	// 快速滑动与对齐的动画：每一帧按 Scroller 的位置滚动
	private Runnable animation = new Runnable() {
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				// Repeats about every 16 ms until the Scroller finishes; then a leftover partial
				// row is snapped, or the gesture is reported finished if already aligned.
				animationHandler.postDelayed(this, 16);
			} else if (scrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	// 偏移超过半行就滚到下一行，否则回到当前行
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		int target = 0;
		// Example with 64-pixel rows: an offset of 40 is past half a row, so the target is 64 and
		// the snap scrolls 24 more, which doScroll turns into one step and offset 0; an offset of
		// -20 snaps back by 20 to 0.
		if (Math.abs(offset) > itemHeight / 2) {
			target = offset > 0 ? itemHeight : -itemHeight;
		}
		if (offset == target) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - offset, JUSTIFY_DURATION);
		animationHandler.post(animation);
	}

	// 滚动 delta 像素：每满一行当前项变一次
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so 150 pixels with 64-pixel rows is 2 steps
		// toward earlier items and -150 is 2 steps toward later ones.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Without wrapping, the step count is clamped to what reaches the first or last item,
			// so only the rows actually moved are taken off the offset.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem zeros scrollingOffset, so the accumulated value is kept here and the
		// consumed rows subtracted afterwards: 150 with 2 steps of 64 leaves 22.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - steps * itemHeight;
		// 不循环时首尾不能再拖出去
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			// Example: on item 1 a drag of 150 clamps to item 0 with offset 86, which is zeroed
			// here and any running fling stopped.
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}
}
