/*
 * Draws a pill-shaped switch with a round knob that moves between four states: resting OFF and ON,
 * and pressed OFF2 and ON2. A tap in a resting state moves to the matching pressed state, which
 * stretches the knob, and calls OnStateChangedListener. The default listener forwards the tap to
 * OnClickSwitchListener and then commits to ON or OFF through toggleSwitch. Taps and commits set
 * the fractions sAnim and bAnim to 1, and each onDraw lowers them and redraws until both reach 0.
 * Only the opened flag survives saved instance state.
 */
package com.torrolor.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class SwitchView extends View {

	//画笔
	private final Paint paint = new Paint();

	private int lastState = STATE_SWITCH_OFF, state = STATE_SWITCH_OFF;
	//开关是否打开
	private boolean isOpened = false;
	
	//定义四种开关状态
	public static final int STATE_SWITCH_OFF = 1;
	/**
	 * The values run OFF 1, OFF2 2, ON2 3, ON 4, so state - lastState in calcBTranslate tells
	 * which transition is running. OFF to ON gives 3 and ON to OFF gives -3.
	 */
	public static final int STATE_SWITCH_OFF2 = 2;
	public static final int STATE_SWITCH_ON = 4;
	public static final int STATE_SWITCH_ON2 = 3;

	//设置坐标、大小
	private int mWidth, mHeight;
	//背景 Paint Path
	private final Path sPath = new Path();
	private float sLeft, sTop, sRight, sBottom;
	private float sWidth, sHeight;
	private float sCenterX, sCenterY;
	private float shadowHeight;
	private RadialGradient shadowGradient;

	//Button Paint Path
	private final Path bPath = new Path();
	private float bWidth;
	private float bTop, bRight, bLeft, bBottom;
	private float bStrokeWidth, bRadius;
	private float bOffset;
	private float bOffLeftX, bOn2LeftX, bOnLeftX, bOff2LeftX;

	private final RectF bRectF = new RectF();

	/**
	 * This is the scale of the white inner track. With the ratios in onSizeChanged it always comes
	 * to 0.95, because the stroke is 5% of the track height.
	 */
	private float sScale;
	/**
	 * sAnim drives the track fill and bAnim drives the knob. onDraw lowers each by 0.1 per frame,
	 * so an animation lasts ten frames.
	 */
	private float sAnim, bAnim;
	private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(2.0f);

	/**
	 * setOnClickSwitchListener must be called before the first tap, because this listener calls
	 * switchListener before committing the state.
	 */
	private OnStateChangedListener listener = new OnStateChangedListener() {
		@Override
		public void toggleToOn(final View view) {
			switchListener.switchToOn(view);
			toggleSwitch(STATE_SWITCH_ON);
		}
		@Override
		public void toggleToOff(final View view) {
			switchListener.switchToOff(view);
			toggleSwitch(STATE_SWITCH_OFF);
		}
	};
	private OnClickSwitchListener switchListener = null;

	public SwitchView(final Context context){
		this(context, null);
	}

	public SwitchView(final Context context, final AttributeSet attrs){
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For a width of 100 px the view measures 100 by 65.
		int height = (int) ( 0.65f * width );
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;

		sTop = 0;
		sLeft = 0;
		sRight = mWidth;
		// For a 100 by 65 view, sBottom is 59.15, leaving a 5.85 px band below for the knob
		// shadow. The knob square is 59.15 px with radius 28.10, bOffset 5.62 and stroke 2.96.
		sBottom = mHeight * 0.91f;
		sWidth = sRight - sLeft;
		sHeight = sBottom - sTop;
		sCenterX = (sRight + sLeft) / 2;
		sCenterY = (sBottom + sTop) / 2;
		shadowHeight = mHeight - sBottom;

		bTop = 0;
		bLeft = 0;
		bRight = bBottom = sBottom;
		bWidth = bRight - bLeft;
		bRadius = (bBottom - bTop) / 2 * 0.95f;
		bOffset = bRadius * 0.2f;
		bStrokeWidth = ((sBottom - sTop) / 2 - bRadius) * 2;
		// ON sits at track width minus knob width, 40.85 in the example. ON2 sits bOffset further
		// left, at 35.23, so the stretched knob keeps its right edge.
		bOnLeftX = sWidth - bWidth;
		bOn2LeftX = bOnLeftX - bOffset;
		bOffLeftX = bOff2LeftX = 0;

		sScale = 1f - bStrokeWidth / sHeight;

		RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);
		sPath.arcTo(sRectF, 90, 180);
		sRectF.left = sRight - sBottom;
		sRectF.right = sRight;
		sPath.arcTo(sRectF, 270, 180);
		sPath.close();

		bRectF.left = bLeft;
		bRectF.right = bRight;
		bRectF.top = bTop + bStrokeWidth / 2;
		bRectF.bottom = bBottom  - bStrokeWidth / 2;


		shadowGradient = new RadialGradient(bWidth/2, bWidth/2, bWidth/2, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
	}

	/**
	 * The right half circle shifts right by bOffset * percent. Percent 0 gives a circle, and
	 * percent 1 gives a pill wider by bOffset.
	 */
	private void calcBPath(final float percent) {
		bPath.reset();
		bRectF.left = bLeft + bStrokeWidth / 2;
		bRectF.right = bRight - bStrokeWidth / 2;
		bPath.arcTo(bRectF, 90, 180);
		bRectF.left = bLeft + bOffset * percent + bStrokeWidth / 2;
		bRectF.right = bRight + bOffset * percent - bStrokeWidth / 2;
		bPath.arcTo(bRectF, 270, 180);
		bPath.close();
	}

	/**
	 * percent falls from 1 to 0 as the animation runs; 1 gives the start position and 0 the
	 * target. For case 3 at width 100, percent 0.5 gives 40.85 - 40.85 * 0.5 = 20.43.
	 */
	private float calcBTranslate(final float percent){

		float offset = 0;

		switch (state - lastState) {
			case -3:
				offset = bOffLeftX + (bOnLeftX - bOffLeftX) * percent;
				break;
			case -2:
				if (state == STATE_SWITCH_OFF) {
					offset = bOffLeftX + (bOn2LeftX - bOffLeftX) * percent;
				} else if (state == STATE_SWITCH_OFF2) {
					offset = bOff2LeftX + (bOnLeftX - bOff2LeftX) * percent;
				}
				break;
			case -1:
				if (state == STATE_SWITCH_ON2) {
					offset = bOn2LeftX + (bOnLeftX - bOn2LeftX) * percent;
				} else if (state == STATE_SWITCH_OFF) {
					offset = bOffLeftX + (bOff2LeftX - bOffLeftX) * percent;
				}
				break;
			case 1:
				if (state == STATE_SWITCH_OFF2) {
					offset = bOff2LeftX - (bOff2LeftX - bOffLeftX) * percent;
				} else if (state == STATE_SWITCH_ON) {
					offset = bOnLeftX - (bOnLeftX - bOn2LeftX) * percent;
				}
				break;
			case 2:
				if (state == STATE_SWITCH_ON) {
					offset = bOnLeftX - (bOnLeftX - bOff2LeftX) * percent;
				} else if (state == STATE_SWITCH_ON) {
					offset = bOn2LeftX - (bOn2LeftX - bOffLeftX) * percent;
				}
				break;
			case 3:
				offset = bOnLeftX - (bOnLeftX - bOffLeftX) * percent;
				break;
			default:
				break;
		}
		return offset - bOffLeftX;
	}

	@Override
	protected void onDraw(final Canvas canvas){
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		final boolean isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isOn ? 0xff4bd763 : 0xffe3e3e3);
		canvas.drawPath(sPath, paint);

		sAnim = sAnim - 0.1f > 0 ? sAnim - 0.1f : 0;
		bAnim = bAnim - 0.1f > 0 ? bAnim - 0.1f : 0;
		final float dsAnim = aInterpolator.getInterpolation(sAnim);
		final float dbAnim = aInterpolator.getInterpolation(bAnim);

		// When on and settled, the white inner track scales to 0 so the green fill shows fully.
		// When off and settled, it scales to sScale and leaves a gray rim. While animating, the
		// pivot moves toward the knob's ON centre.
		final float scale = sScale * ( isOn ? dsAnim : 1 - dsAnim );
		final float scaleOffset = (bOnLeftX + bRadius - sCenterX) * (isOn ? 1 - dsAnim : dsAnim);
		canvas.save();
		canvas.scale(scale, scale, sCenterX +scaleOffset, sCenterY);
		paint.setColor(0xFFFFFFFF);
		canvas.drawPath(sPath, paint);
		canvas.restore();

		canvas.save();
		// The shadow is drawn first, shifted down by shadowHeight. The canvas then moves back up
		// and scales by 0.98 about the knob centre, and the white knob and its stroke are drawn
		// over the shadow.
		canvas.translate(calcBTranslate(dbAnim), shadowHeight);

		final boolean isState2 = (state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2);
		calcBPath(isState2 ? 1 - dbAnim : dbAnim);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff333333);
		paint.setShader(shadowGradient);
		canvas.drawPath(bPath, paint);
		paint.setShader(null);
		canvas.translate(0, -shadowHeight);
		canvas.scale( 0.98f, 0.98f, bWidth/2, bWidth/2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		canvas.drawPath(bPath, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(bStrokeWidth * 0.5f);
		paint.setColor(isOn ? 0xff4ada60 : 0xffbfbfbf);
		canvas.drawPath(bPath, paint);
		canvas.restore();

		paint.reset();

		if (sAnim > 0 || bAnim > 0)
			invalidate();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Taps count only in a resting state and only when at least one fraction is 0. A pressed
		// state ignores taps until it is committed.
		if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) && sAnim * bAnim == 0) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning true on the down event makes the view receive the matching up
					// event.
					return true;

				case MotionEvent.ACTION_UP:
					lastState = state;
					if (state == STATE_SWITCH_OFF) {
						refreshState(STATE_SWITCH_OFF2);
					} else if (state == STATE_SWITCH_ON) {
						refreshState(STATE_SWITCH_ON2);
					}
					bAnim = 1;
					invalidate();
					// OFF2 means the tap started from OFF, so the listener is asked to turn the
					// switch on.
					if (state == STATE_SWITCH_OFF2) {
						listener.toggleToOn(this);
					} else if (state == STATE_SWITCH_ON2) {
						listener.toggleToOff(this);
					}
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void refreshState(final int newState) {
		// The pressed states leave isOpened as it was; only ON and OFF change it. postInvalidate
		// lets this method run off the UI thread.
		if (!isOpened && newState == STATE_SWITCH_ON) {
			isOpened = true;
		} else if (isOpened && newState == STATE_SWITCH_OFF) {
			isOpened = false;
		}

		lastState = state;
		state = newState;

		postInvalidate();
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(final boolean isOpened) {
		refreshState(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
	}

	public void toggleSwitch(final boolean isOpened) {
		// The flag changes at once, but the visible state changes 300 ms later on the UI thread.
		this.isOpened = isOpened;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleSwitch(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
			}
		}, 300);
	}

	//修改switechview的状态。
	private synchronized void toggleSwitch(final int wich) {
		if (wich == STATE_SWITCH_ON || wich == STATE_SWITCH_OFF) {
			// The track animation restarts only when the side differs from lastState. The knob
			// animation restarts every time.
			if ((wich == STATE_SWITCH_ON && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2)) ||
					(wich == STATE_SWITCH_OFF && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2))) {
				sAnim = 1;
			}
			bAnim = 1;
			refreshState(wich);
		}
	}


	public interface OnClickSwitchListener {
		public void switchToOn(View view);
		public void switchToOff(View view);
	}

	//设置监听器
	public void setOnStateChangedListener(final OnStateChangedListener listener) {
		// A replacement listener must call setOpened or toggleSwitch to leave a pressed state,
		// because the default commit step is gone.
		if (listener == null) throw new IllegalArgumentException("empty listener");
		this.listener = listener;
	}

	public void setOnClickSwitchListener(final OnClickSwitchListener listener) {
		this.switchListener= listener;
	}

	public interface OnStateChangedListener {
		public void toggleToOn(View view);
		public void toggleToOff(View view);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();//保存View的状态信息
		SavedState ss = new SavedState(superState);
		ss.isOpened = isOpened;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {//恢复View的状态信息
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		isOpened = ss.isOpened;
		// Only the resting state comes back; lastState and the animation fractions are not
		// restored.
		this.state = isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
	}

	static final class SavedState extends BaseSavedState{
		private boolean isOpened = false;

		SavedState(final Parcelable superState) {
			super(superState);
		}

		private SavedState(final Parcel in) {
			super(in);
			// The flag is read as an int, 1 for true, after the superclass state, matching
			// writeToParcel.
			isOpened = (1 == in.readInt());
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(isOpened ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};
	}

}
