/*
 * Rebuilds the matrix on every move from a copy saved when the gesture began, so changes never add
 * up event by event. A first finger drags from the view's current matrix; a second finger more
 * than 10 px away switches to a zoom around the two fingers' midpoint; lifting any finger ends
 * both. Each event writes the matrix back to the view.
 */
package com.zalrarel.lib;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Set on an ImageView whose scale type is MATRIX: one finger drags the picture, two fingers
 * pinch-zoom it around their midpoint.
 */
public class MulitPointTouchListener implements View.OnTouchListener
{
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	private int mMode = NONE;
	private float mOldDist = 1f;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		ImageView view = (ImageView) v;
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mMatrix.set(view.getImageMatrix());
			mSavedMatrix.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Fingers closer than 10 px are taken as one touch.
			if(mOldDist > 10f)
			{
				mSavedMatrix.set(mMatrix);
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if(mMode == DRAG)
			{
				mMatrix.set(mSavedMatrix);
				// The offset is measured from the first touch, not the last move: from (10,10) to
				// (30,40) gives a shift of (20,30).
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
			}
			else if(mMode == ZOOM)
			{
				float newDist = spacing(event);
				if(newDist > 10f)
				{
					mMatrix.set(mSavedMatrix);
					// Fingers 100 px apart that move to 200 px apart give a scale of 2.
					float scale = newDist / mOldDist;
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				}
			}
			break;
		}
		view.setImageMatrix(mMatrix);
		// Taking every event is what lets the moves after a down reach this listener.
		return true;
	}

	private float spacing(MotionEvent event)
	{
		// Only pointers 0 and 1 count; a third finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
