package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over a video: the played value, the buffered part (stream progress) and, when shown,
 * min and max handles that select a range at least minSelection wide. All values are fractions of
 * the video, 0.0 to 1.0. Drags are reported to the listener that is set, of either kind.
 */
public class GalveraRangeSlider extends View {

	/** The editor's listener. */
	public interface Listener {
		/** The value is grabbed. */
		void onValueGrabbed();

		/** The value moved. */
		void onValueMoved(GalveraRangeSlider slider);

		/** The value is let go. */
		void onValueReleased(GalveraRangeSlider slider);

		/** The min handle is grabbed. */
		void onMinHandleGrabbed();

		/** The max handle is grabbed. */
		void onMaxHandleGrabbed();

		/** The min handle moved. */
		void onMinHandleMoved(GalveraRangeSlider slider);

		/** The max handle moved. */
		void onMaxHandleMoved(GalveraRangeSlider slider);

		/** A handle is let go. */
		void onHandleReleased(GalveraRangeSlider slider);
	}

	/** The timeline's listener. */
	public interface RangeSliderListener {
		void onSliderTouchDown();

		void onSliderMoved(GalveraRangeSlider slider);

		void onSliderTouchUp(GalveraRangeSlider slider);

		/** A handle is grabbed. */
		void onSliderStart(GalveraRangeSlider slider);

		/** The min handle moved. */
		void onSliderLeftChanged(GalveraRangeSlider slider);

		/** The max handle moved. */
		void onSliderRangeChanged(GalveraRangeSlider slider);

		/** A touch ended where it began. */
		void onSliderClick();

		void onSliderCancel();

		/** The range went back to the whole video. */
		void onSliderReset();
	}

	/**
	 * Which part a touch drags; -1 in dragged means none.
	 */
	private static final int VALUE = 0, MIN = 1, MAX = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float handleWidth;
	/**
	 * All are fractions from 0 to 1; minValue 0 and maxValue 1 mean the whole video.
	 */
	private float value = 0.0f, minValue = 0.0f, maxValue = 1.0f, minSelection = 0.0f, streamProgress = 0.0f;
	private boolean showMinMaxButtons = false;
	private boolean allowMinMaxExceedValue = false;
	private Listener listener = null;
	private RangeSliderListener rangeListener = null;
	private int dragged = -1;
	private boolean moved = false;

	public GalveraRangeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 16 dp in pixels, for example 32 px at density 2.
		handleWidth = 16 * context.getResources().getDisplayMetrics().density;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setListener(RangeSliderListener listener) {
		this.rangeListener = listener;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = clamp(value, 0.0f, 1.0f);
		invalidate();
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = clamp(minValue, 0.0f, 1.0f);
		rangeReset();
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = clamp(maxValue, 0.0f, 1.0f);
		rangeReset();
	}

	public float getMinSelection() {
		return minSelection;
	}

	public void setMinSelection(float minSelection) {
		// Not clamped or applied to the current handles. It takes effect on the next handle drag.
		this.minSelection = minSelection;
	}

	public void setShowMinMaxButtons(boolean show) {
		showMinMaxButtons = show;
		invalidate();
	}

	/**
	 * Whether the handles may be dragged past the value.
	 */
	public void setAllowMinMaxExceedValue(boolean allow) {
		allowMinMaxExceedValue = allow;
	}

	public void setStreamProgress(float progress) {
		streamProgress = clamp(progress, 0.0f, 1.0f);
		invalidate();
	}

	private void rangeReset() {
		// Exact float compare: only bounds at exactly 0 and 1 count as the whole video. The
		// listener hears this from whichever setter brings the second bound to its end.
		if (minValue == 0.0f && maxValue == 1.0f && rangeListener != null) {
			rangeListener.onSliderReset();
		}
		invalidate();
	}

	private static float clamp(float v, float low, float high) {
		return Math.max(low, Math.min(high, v));
	}

	private float toX(float fraction) {
		// The ends sit half a handle in from each edge. With width 432 and handle 32, fraction 0.5
		// gives 16 + 0.5 × 400 = 216.
		return handleWidth / 2 + fraction * (getWidth() - handleWidth);
	}

	private float toFraction(float x) {
		// This is the inverse of toX, clamped. The divisor is at least 1, so a view narrower than
		// a handle never divides by zero or a negative.
		return clamp((x - handleWidth / 2) / Math.max(1.0f, getWidth() - handleWidth), 0.0f, 1.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2.0f;
		// The track's half-height is an eighth of the view, and at least 2 px.
		float track = Math.max(2.0f, getHeight() / 8.0f);
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(toX(0), middle - track, toX(1), middle + track, paint);
		paint.setColor(Color.GRAY);
		canvas.drawRect(toX(0), middle - track, toX(streamProgress), middle + track, paint);
		paint.setColor(Color.rgb(0x2e, 0x9b, 0xe6));
		// The played part is drawn from minValue, not from 0.
		canvas.drawRect(toX(minValue), middle - track, toX(value), middle + track, paint);
		if (showMinMaxButtons) {
			paint.setColor(Color.YELLOW);
			// The min handle is drawn left of its position and the max handle right of its own, so
			// together they enclose the range.
			canvas.drawRect(toX(minValue) - handleWidth / 2, 0, toX(minValue), getHeight(), paint);
			canvas.drawRect(toX(maxValue), 0, toX(maxValue) + handleWidth / 2, getHeight(), paint);
		}
		paint.setColor(Color.WHITE);
		canvas.drawCircle(toX(value), middle, handleWidth / 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = toFraction(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			dragged = grabbed(event.getX());
			// Grabbing the value jumps it to the touch at once. Grabbing a handle moves nothing
			// until the finger moves.
			if (dragged == VALUE) {
				if (listener != null) {
					listener.onValueGrabbed();
				}
				if (rangeListener != null) {
					rangeListener.onSliderTouchDown();
				}
				moveTo(x);
			} else {
				if (listener != null) {
					if (dragged == MIN) {
						listener.onMinHandleGrabbed();
					} else {
						listener.onMaxHandleGrabbed();
					}
				}
				if (rangeListener != null) {
					rangeListener.onSliderStart(this);
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			moveTo(x);
			return true;
		case MotionEvent.ACTION_UP:
			if (dragged == VALUE) {
				if (listener != null) {
					listener.onValueReleased(this);
				}
				if (rangeListener != null) {
					rangeListener.onSliderTouchUp(this);
				}
			} else if (listener != null) {
				listener.onHandleReleased(this);
			}
			// A touch with no MOVE counts as a click, whichever part was grabbed.
			if (!moved && rangeListener != null) {
				rangeListener.onSliderClick();
			}
			dragged = -1;
			return true;
		// A cancelled touch leaves the values where the last move put them, and Listener is not
		// told.
		case MotionEvent.ACTION_CANCEL:
			dragged = -1;
			if (rangeListener != null) {
				rangeListener.onSliderCancel();
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * The handle under x when the handles show (the nearer one), else the value.
	 */
	private int grabbed(float x) {
		if (showMinMaxButtons) {
			float toMin = Math.abs(x - toX(minValue));
			float toMax = Math.abs(x - toX(maxValue));
			// A handle is grabbed within one handle width of its position. On a tie, MAX wins.
			if (Math.min(toMin, toMax) <= handleWidth) {
				return toMin < toMax ? MIN : MAX;
			}
		}
		return VALUE;
	}

	private void moveTo(float x) {
		if (dragged == VALUE) {
			// The value stays inside the selected range.
			value = clamp(x, minValue, maxValue);
			if (listener != null) {
				listener.onValueMoved(this);
			}
			if (rangeListener != null) {
				rangeListener.onSliderMoved(this);
			}
		} else if (dragged == MIN) {
			// min stays at least minSelection below max. For example, max 0.8 with minSelection
			// 0.1 keeps min at or under 0.7.
			minValue = clamp(x, 0.0f, maxValue - minSelection);
			// Unless allowed, min cannot pass the value, so the value stays inside the range.
			if (!allowMinMaxExceedValue) {
				minValue = Math.min(minValue, value);
			}
			if (listener != null) {
				listener.onMinHandleMoved(this);
			}
			if (rangeListener != null) {
				rangeListener.onSliderLeftChanged(this);
			}
		} else if (dragged == MAX) {
			// This mirrors the min handle: max stays at least minSelection above min and, unless
			// allowed, not below the value.
			maxValue = clamp(x, minValue + minSelection, 1.0f);
			if (!allowMinMaxExceedValue) {
				maxValue = Math.max(maxValue, value);
			}
			if (listener != null) {
				listener.onMaxHandleMoved(this);
			}
			if (rangeListener != null) {
				rangeListener.onSliderRangeChanged(this);
			}
		}
		invalidate();
	}
}
