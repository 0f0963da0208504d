/*
 * Replaces ImageView drawing with a circular crop of the current drawable, centred in the view,
 * plus up to two concentric rings of one shared thickness. The drawable becomes a bitmap, scaled
 * so its shorter side matches the circle's diameter, and is painted through a BitmapShader.
 * super.onDraw is never called, so scaleType and padding have no effect on the result.
 */
package com.jalnovia.ha.comm.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnovia.ha.ylkq.activity.R;

/**
 * 圆形头像：把图片画成圆形，可选内、外两圈边框（属性 roundedimageview）
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	// 颜色为 0（透明）表示不画该圈边框
	private int defaultColor = Color.TRANSPARENT;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		// Thickness and colors default to 0 and transparent, so an attribute left out means no
		// ring; a ring whose color value is exactly 0 counts as absent too.
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, defaultColor);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, defaultColor);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable);
		int size = Math.min(getWidth(), getHeight());
		int radius;
		if (mBorderInsideColor != defaultColor && mBorderOutsideColor != defaultColor) {
			// 两圈边框
			radius = size / 2 - 2 * mBorderThickness;
			// Example with a 100-pixel view and thickness 4: image radius 42, inner ring centred
			// at 44 covering 42 to 46, outer ring centred at 48 covering 46 to 50, so the rings
			// sit edge to edge just inside the view.
			drawRoundBitmap(canvas, bitmap, radius);
			drawCircleBorder(canvas, radius + mBorderThickness / 2f, mBorderInsideColor);
			drawCircleBorder(canvas, radius + mBorderThickness + mBorderThickness / 2f, mBorderOutsideColor);
		} else if (mBorderInsideColor != defaultColor || mBorderOutsideColor != defaultColor) {
			// 一圈边框
			radius = size / 2 - mBorderThickness;
			// One ring: with the same numbers the image radius is 46 and the ring, centred at 48,
			// covers 46 to 50, in whichever color is set.
			drawRoundBitmap(canvas, bitmap, radius);
			drawCircleBorder(canvas, radius + mBorderThickness / 2f,
					mBorderInsideColor != defaultColor ? mBorderInsideColor : mBorderOutsideColor);
		} else {
			radius = size / 2;
			drawRoundBitmap(canvas, bitmap, radius);
		}
	}

	// 取出图片：BitmapDrawable 直接取，其它画到一张位图上
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	// 以控件中心为圆心，把图片居中裁剪缩放后画成半径为 radius 的圆
	private void drawRoundBitmap(Canvas canvas, Bitmap bitmap, int radius) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// Centre-crop: a 200×100 bitmap with radius 42 scales by 84/100 = 0.84 to 168×84, then is
		// shifted so its centre sits on the view's centre and the 84-pixel circle spans the full
		// short side.
		float scale = 2f * radius / Math.min(bw, bh);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bw * scale / 2f, cy - bh * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	// 边框
	private void drawCircleBorder(Canvas canvas, float radius, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mBorderThickness);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
