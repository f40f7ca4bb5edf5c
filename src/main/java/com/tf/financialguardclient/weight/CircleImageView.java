/*
 * Draws the view's image clipped to a circle centred in the view, then strokes an optional ring
 * over its edge. The ring's width and colour come from the CircleImageView styleable attributes
 * and default to 0 px (no ring) and white.
 */
package com.tf.financialguardclient.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tf.financialguardclient.R;

/**
 * 圆形图片，可带边框（border_width, border_color）
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(ta.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		ta.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on its circle, so onDraw insets the ring by half this width to
		// keep it inside the view.
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is half the shorter side: a 200×120 view gives cx 100, cy 60 and radius 60.
		float radius = Math.min(cx, cy);
		// The picture is drawn clipped to the circle, the border over its edge.
		path.reset();
		path.addCircle(cx, cy, radius, Path.Direction.CW);
		// The save and restore pair limits the clip to the picture, so it is gone before the ring
		// is drawn.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// With radius 60 and border 4, the circle is drawn at radius 58, and its stroke covers
			// 56 to 60.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
