/*
 * Shows the drawable as a circle. onDraw scales the drawable to cover the view, centres it, draws
 * it into a bitmap the size of the view, and paints that bitmap through a shader as the largest
 * circle that fits. The bitmap is remade only when the drawable object or the view's size changes.
 */
package com.sy.mobile.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture centre-cropped into the largest circle that fits the view.
 */
public class NewCircleImageView extends ImageView {
	/**
	 * The anti-alias flag smooths the circle's edge.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The drawable and view size the shader's bitmap was made for. A mismatch in onDraw rebuilds
	 * the bitmap.
	 */
	private Drawable shaded;
	private int shadedW, shadedH;

	public NewCircleImageView(Context context) {
		super(context);
	}

	public NewCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		if (d == null || w == 0 || h == 0) return;
		if (d != shaded || w != shadedW || h != shadedH) {
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Rect old = d.copyBounds();
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			if (dw <= 0 || dh <= 0) {
				d.setBounds(0, 0, w, h);
			} else {
				// For a 200x100 picture in a 100x100 view, s = max(0.5, 1.0) = 1. The picture is
				// drawn 200x100 starting at left -50, so the circle shows its middle.
				float s = Math.max(w / (float) dw, h / (float) dh);
				int sw = Math.round(dw * s), sh = Math.round(dh * s);
				d.setBounds((w - sw) / 2, (h - sh) / 2, (w - sw) / 2 + sw, (h - sh) / 2 + sh);
			}
			d.draw(new Canvas(bmp));
			// Puts the drawable's own bounds back after the off-screen draw.
			d.setBounds(old);
			paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			shaded = d;
			shadedW = w;
			shadedH = h;
		}
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Clearing the cache means that setting even the same drawable object again rebuilds the
		// bitmap.
		shaded = null;
		super.setImageDrawable(drawable);
	}
}
