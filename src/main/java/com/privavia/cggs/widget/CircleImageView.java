/*
 * Draws the ImageView's picture scaled to cover its padded content area and clipped to the largest
 * centered circle. onDraw gets a bitmap from getBitmap, scales and centers it through a shader
 * matrix, and paints a circle with that shader. Drawables that are not bitmaps are rendered once
 * into a cached bitmap, reused while the same drawable stays set.
 */
package com.privavia.cggs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture center-cropped into a circle (user faces).
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		// The larger of the two ratios covers the area, like center-crop; e.g. a 200x100 bitmap in
		// a 100x100 view gives scale 1, and the 100 px overflow is split 50 per side by the
		// translate.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		// Radius is half the shorter side, so a non-square view shows a circle centered in it.
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, mPaint);
	}

	/** The drawable's bitmap; other drawables are rendered once into a bitmap and kept. */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Re-renders only when a different drawable is set or nothing is cached yet.
		if (drawable != mCachedDrawable || mCachedBitmap == null) {
			// Drawables without an intrinsic size, such as colors, are drawn at the view's content
			// size.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
			mCachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mCachedBitmap);
			Rect bounds = drawable.copyBounds();
			// The drawable's own bounds are saved and restored so this off-screen render leaves
			// its state unchanged.
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
			drawable.setBounds(bounds);
			mCachedDrawable = drawable;
		}
		return mCachedBitmap;
	}
}
