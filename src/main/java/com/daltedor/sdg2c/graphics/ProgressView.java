/*
 * Draws a progress track as a straight line across the view, either horizontal or vertical, with a
 * filled part proportional to ongoing/total and a two-circle marker at the end of the filled part.
 * The constructor reads colours, gradient use, marker radius, orientation and cross-axis position
 * from XML attributes. Callers push values through onProgress, which stores them, sets visibility
 * and schedules a redraw. onDraw then dispatches to drawHorizental or drawVertical. Both share
 * constrainRadius, the cached gradient shader and one Paint whose shader, colour and alpha are
 * reset step by step.
 */
package com.daltedor.sdg2c.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
	private static final String sNameSpace = Process.class.getName();
	/**
	 * With gradient on, slots 0 and 1 are the two ends of the track gradient. In both modes slot 0
	 * is the track colour and slot 1 colours the filled part.
	 */
	private final int[] mColor;
	protected LinearGradient mShader = null;
	/**
	 * Clip bounds the current shader was built for. It starts empty, so the first gradient draw
	 * with a non-empty clip builds a shader.
	 */
	private final Rect mOldRect = new Rect();
	private final Rect mNewRect = new Rect();
	protected Paint mPaint;
	protected int mTotal;
	protected int mOngoing;
	/**
	 * A negative value marks a radius that constrainRadius has not yet fitted to the view. After
	 * that it holds the positive radius used for the marker circles.
	 */
	protected int mRadius;
	private final boolean mGradient;
	private final int mOrientation;
	/**
	 * Cross-axis placement: 1 centres the line, while 0 and 2 put it a sixth in from opposite
	 * edges. Any other value falls back to centred.
	 */
	private final int mPosition;

	/**
	 * attrs is dereferenced directly, so it must be non-null.
	 */
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGradient = attrs.getAttributeBooleanValue(sNameSpace, "gradient", true);
		mColor = new int[mGradient ? 3 : 2];
		if (mGradient) {
			mColor[0] = attrs.getAttributeIntValue(sNameSpace, "bgColorBegin",
					Color.argb(0xFF, 0, 154, 211));
			mColor[1] = attrs.getAttributeIntValue(sNameSpace, "bgColorEnd", 0xFFFFFFFF);
			mColor[2] = attrs.getAttributeIntValue(sNameSpace, "elaplsedColor",
					Color.argb(0xFF, 40, 76, 255));
		}
		else {
			mColor[0] = attrs.getAttributeIntValue(sNameSpace, "bgColorEnd", 0xFFCCCCCC);
			mColor[1] = attrs.getAttributeIntValue(sNameSpace, "bgcolor", Color.argb(0xFF, 40, 76, 255));
		}
		
		// Stored negated so constrainRadius can tell the value is still unfitted; the default 8 is
		// stored as -8.
		mRadius = -attrs.getAttributeIntValue(sNameSpace, "radius", 8);
		mOrientation = attrs.getAttributeIntValue(sNameSpace, "orientation", 0);
		if (mOrientation == 0) {
			mPosition = attrs.getAttributeIntValue(sNameSpace, "v_position", 1);
		}
		else {
			mPosition = attrs.getAttributeIntValue(sNameSpace, "h_position", 1);
		}
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * ongoing above total is clamped down to total. A negative ongoing or a total of zero or less
	 * hides the view instead.
	 */
	public void onProgress(int ongoing, int total) {
		mOngoing = (ongoing > total) ? total : ongoing;
		mTotal = total;

		setVisibility((ongoing < 0 || total <= 0) ? View.INVISIBLE : View.VISIBLE);
		if (total > 0) {
			// postInvalidate may be called off the UI thread. With total <= 0 no redraw is
			// scheduled, and onDraw would draw nothing anyway.
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Guards the division by mTotal in both draw methods.
		if (mTotal > 0) {
			if (mOrientation == 0) {
				drawHorizental(canvas);
			}
			else {
				drawVertical(canvas);
			}
		}
	}

	/**
	 * Runs on every draw but clamps only once. While mRadius is negative, it caps the radius at
	 * half the cross-axis span when centred and at a sixth of it otherwise. For example, radius 8
	 * on a 10 px tall centred horizontal view gives min(8, 5) = 5. The sign then turns positive,
	 * so later size changes are not re-applied.
	 */
	private void constrainRadius() {
		if (mRadius < 0) {
			int span;
			if (mOrientation == 0) {
				span = mNewRect.height();
			}
			else {
				span = mNewRect.width();
			}

			int maxRadius;
			if (1 == mPosition) {
				maxRadius = span >> 1;
			}
			else {
				maxRadius = span / 6;
			}

			if (-mRadius > maxRadius) {
				mRadius = maxRadius;
			}
			else {
				mRadius = -mRadius;
			}
		}
	}

	private void drawHorizental(Canvas canvas) {
		canvas.getClipBounds(mNewRect);
		constrainRadius();

		// Multiplies before dividing to keep precision: width 200, ongoing 3, total 4 gives 150.
		int hPos = mNewRect.width() * mOngoing / mTotal;

		// Background
		int vPos;
		// On a 60 px tall view, position 0 gives 50, position 2 gives 10, and anything else gives
		// 30.
		switch (mPosition) {
		case 0:
			vPos = mNewRect.height() * 5 / 6;
			break;
		case 2:
			vPos = mNewRect.height() / 6;
			break;
		default:
			vPos = mNewRect.height() >> 1;
			break;
		}

		if (mGradient) {
			// Rebuilds the gradient only when the clip bounds change. The gradient runs across the
			// full width from colour 0 to colour 1.
			if (!mOldRect.equals(mNewRect)) {
				mOldRect.set(mNewRect);
				mShader = new LinearGradient(0, vPos, mNewRect.width(), vPos, new int[] { mColor[0], mColor[1] }, null,
						Shader.TileMode.CLAMP);
			}
			mPaint.setAlpha(0xFF);
			mPaint.setShader(mShader);
		}
		else {
			mPaint.setColor(mColor[0]);
		}
		canvas.drawLine(0, vPos, mNewRect.width() - 1, vPos, mPaint);
		// Cleared so the filled part and the marker are painted in plain colour rather than
		// through the gradient.
		mPaint.setShader(null);

		// Active
		mPaint.setColor(mColor[1]);
		canvas.drawLine(0, vPos, hPos, vPos, mPaint);

		// Tag
		mPaint.setARGB(0xFF, 97, 194, 251);
		// The marker is an opaque inner dot of half the radius, then a half-transparent
		// full-radius circle drawn over it.
		canvas.drawCircle(hPos, vPos, mRadius >> 1, mPaint);

		mPaint.setARGB(0x80, 0, 255, 255);
		canvas.drawCircle(hPos, vPos, mRadius, mPaint);
	}

	private void drawVertical(Canvas canvas) {
		canvas.getClipBounds(mNewRect);
		constrainRadius();

		int vPos = mNewRect.height() * mOngoing / mTotal;

		// Background
		int hPos;
		switch (mPosition) {
		case 0:
			hPos = mNewRect.width() / 6;
			break;
		case 2:
			hPos = mNewRect.width() * 5 / 6;
			break;
		default:
			hPos = mNewRect.width() >> 1;
			break;
		}
		// Flipped so progress grows upward from the bottom. Height 300 with ongoing 1 of total 3
		// gives 100, so the filled part runs from y 300 up to y 200.
		vPos = mNewRect.height() - vPos;

		if (mGradient) {
			if (!mOldRect.equals(mNewRect)) {
				mOldRect.set(mNewRect);
				// The vertical gradient runs from colour 0 at the bottom to colour 1 at the top.
				mShader = new LinearGradient(hPos, mNewRect.height(), hPos, 0, new int[] { mColor[0], mColor[1] }, null,
						Shader.TileMode.CLAMP);
			}
			mPaint.setAlpha(0xFF);
			mPaint.setShader(mShader);
		}
		else {
			mPaint.setColor(mColor[0]);
		}
		canvas.drawLine(hPos, 0, hPos, mNewRect.height() - 1, mPaint);
		mPaint.setShader(null);

		// Active
		mPaint.setColor(mColor[1]);
		canvas.drawLine(hPos, mNewRect.height(), hPos, vPos, mPaint);

		// Tag
		mPaint.setARGB(0xFF, 97, 194, 251);
		canvas.drawCircle(hPos, vPos, mRadius >> 1, mPaint);

		mPaint.setARGB(0x80, 0, 255, 255);
		canvas.drawCircle(hPos, vPos, mRadius, mPaint);
	}
}
