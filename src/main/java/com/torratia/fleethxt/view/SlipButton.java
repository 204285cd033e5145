/*
 * A drawn on/off switch whose state is the single flag nowChoose: performClick flips it, redraws
 * and tells the listener, and onDraw paints a rounded track and a round knob from it. It asks for
 * 56 by 28 dp unless the layout sets a size.
 */
package com.torratia.fleethxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，并把新状态交给OnChangedListener。
 * setChecked只改显示，不回调。
 */
public class SlipButton extends View {
	private boolean nowChoose = false;// 当前是否打开
	private OnChangedListener changedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes taps reach performClick through normal click handling.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		nowChoose = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		changedListener = listener;
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (changedListener != null) {
			changedListener.OnChanged(this, nowChoose);
		}
		// super.performClick still runs any OnClickListener, after the toggle and the callback.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// resolveSize keeps 56 x 28 dp (112 x 56 px at density 2) unless the spec gives an exact
		// size or a smaller limit.
		setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// 底色：开为绿色，关为灰色
		paint.setColor(nowChoose ? Color.parseColor("#4CAF50") : Color.parseColor("#BDBDBD"));
		rect.set(0, 0, w, h);
		// A corner radius of half the height rounds both short ends fully.
		canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
		// 滑块：开在右边，关在左边
		paint.setColor(Color.WHITE);
		float cx = nowChoose ? w - h / 2f : h / 2f;
		// The knob radius is 3 px under half the height, leaving a rim of track around it.
		canvas.drawCircle(cx, h / 2f, h / 2f - 3, paint);
	}

	/**
	 * 开关状态改变的回调
	 */
	public interface OnChangedListener {
		public void OnChanged(SlipButton wiperSwitch, boolean checkState);
	}

}
