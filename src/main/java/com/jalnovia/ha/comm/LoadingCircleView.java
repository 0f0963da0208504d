/*
 * Draws a ring progress indicator sized to the smaller side of the view and centred in it;
 * setProgress stores the value and invalidates, and onDraw recomputes all geometry from the
 * current size each time.
 */
package com.jalnovia.ha.comm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载进度圈：灰色底环上画一段蓝色圆弧表示进度（从 12 点方向顺时针），中间写百分比。
 */
public class LoadingCircleView extends View {

	private int progress = 0;
	private Paint ringPaint;
	private Paint textPaint;
	private RectF oval = new RectF();

	public LoadingCircleView(Context context) {
		this(context, null);
	}

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#61A5CB"));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置进度（0-100）并重绘
	 */
	public void setProgress(int progress) {
		// Not clamped: 150 sweeps 540°, which draws a full ring, and shows "150%".
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		// The stroke is centred on the oval's outline, so insetting by half the stroke keeps the
		// ring inside the square; e.g. a 200×100 view gives size 100, stroke about 8.3 and an oval
		// from x 54.2 to 145.8.
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		ringPaint.setStrokeWidth(stroke);
		// 底环
		ringPaint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// 进度弧
		ringPaint.setColor(Color.parseColor("#61A5CB"));
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, ringPaint);
		// 百分比文字
		textPaint.setTextSize(size / 4);
		// Shifting by half of ascent plus descent centres the glyphs on the view's middle instead
		// of putting the baseline there.
		float baseline = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2, baseline, textPaint);
	}

}
