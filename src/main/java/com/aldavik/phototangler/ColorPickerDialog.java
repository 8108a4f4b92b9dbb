/*
 * Holds the colour being picked as an HSV triple that a drawn picker view and an Ok button share.
 * The view paints a saturation and value square, a hue strip and a preview band from that triple,
 * and each touch rewrites part of it and redraws. Only Ok turns the triple back into a colour,
 * hands it to the listener with the parent and view given at construction, and dismisses.
 * Cancelling or backing out leaves the listener uncalled.
 */
package com.aldavik.phototangler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Picks any colour by touch, starting from the initial one. Ok hands the chosen colour, with the
 * parent activity and the view it belongs to, to the listener once; backing out changes nothing.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(Activity parent, View v, int color);
	}
	
	private Activity m_parent;
	private View m_view;
	private OnColorChangedListener m_listener;
	/**
	 * Hue in degrees from 0 to 360, then saturation and value from 0 to 1; this is the whole state
	 * of the pick.
	 */
	private float[] m_hsv = new float[3];
	
	public ColorPickerDialog(Context context, Activity parent, View view, OnColorChangedListener listener, int initialColor) {
		super(context);
		m_parent = parent;
		m_view = view;
		m_listener = listener;
		// Converted once, so the marker and preview open on the initial colour and Ok without a
		// touch returns it.
		Color.colorToHSV(initialColor, m_hsv);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a Color");
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new PickerView(getContext()));
		Button button = new Button(getContext());
		button.setText("Ok");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passing the parent and view along lets one listener serve several colour balls
				// and tell them apart.
				m_listener.colorChanged(m_parent, m_view, Color.HSVToColor(m_hsv));
				dismiss();
			}
		});
		layout.addView(button);
		setContentView(layout);
	}
	
	/**
	 * The square runs from white to the hue left to right and darkens to black downward
	 * (saturation and value); the strip below it holds the hues; the band at the bottom shows the
	 * chosen colour.
	 */
	private class PickerView extends View {
		private final int m_size;
		private final int m_band;
		private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		PickerView(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes scale with screen density; at density 2 the square is 480 px and each band is
			// 64 px.
			m_size = (int)(240 * density);
			m_band = (int)(32 * density);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Fixed height of square plus hue strip plus preview band, whatever the parent's
			// measure specs allow.
			setMeasuredDimension(m_size, m_size + 2 * m_band);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// The pure hue at full saturation and value becomes the square's top-right corner.
			int hue = Color.HSVToColor(new float[] { m_hsv[0], 1.f, 1.f });
			Shader saturation = new LinearGradient(0, 0, m_size, 0, Color.WHITE, hue, Shader.TileMode.CLAMP);
			Shader value = new LinearGradient(0, 0, 0, m_size, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			m_paint.setStyle(Paint.Style.FILL);
			// Multiplying white-to-hue across by white-to-black down gives saturation x and value
			// 1 − y: the top-left is white, the top-right is the pure hue and the bottom row is
			// black.
			m_paint.setShader(new ComposeShader(saturation, value, PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(0, 0, m_size, m_size, m_paint);
			// Red sits at both ends, so the seven evenly spaced stops make six 60-degree steps and
			// match the touch mapping hue = x / size × 360.
			int[] hues = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };
			m_paint.setShader(new LinearGradient(0, 0, m_size, 0, hues, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, m_size, m_size, m_size + m_band, m_paint);
			m_paint.setShader(null);
			m_paint.setColor(Color.HSVToColor(m_hsv));
			canvas.drawRect(0, m_size + m_band, m_size, m_size + 2 * m_band, m_paint);
			//	Mark the chosen point and hue.
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(3);
			// Black marker on bright colours (value above 0.5), white on dark, so it stays
			// visible.
			m_paint.setColor(m_hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			// Inverse of the touch mapping: saturation 0.5 and value 0.75 draw at (size / 2, size
			// / 4).
			canvas.drawCircle(m_hsv[1] * m_size, (1.f - m_hsv[2]) * m_size, m_band / 4, m_paint);
			m_paint.setColor(Color.BLACK);
			float hue_x = m_hsv[0] / 360.f * m_size;
			canvas.drawLine(hue_x, m_size, hue_x, m_size + m_band, m_paint);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// x is clamped to 0..1, but y is clamped only at 0, so y ≥ 1 can select the strip
			// below the square.
			float x = Math.max(0.f, Math.min(1.f, e.getX() / m_size));
			float y = Math.max(0.f, e.getY() / m_size);
			if(y < 1.f) {
				// A touch at (size / 2, size / 4) gives saturation 0.5 and value 0.75.
				m_hsv[1] = x;
				m_hsv[2] = 1.f - y;
			} else if(e.getY() < m_size + m_band) {
				// Only the strip sets the hue: x = size / 3 gives 120 degrees. Touches in the
				// preview band change nothing but still redraw.
				m_hsv[0] = x * 360.f;
			}
			invalidate();
			// Claiming the down event keeps the rest of the gesture coming here, so dragging keeps
			// updating the pick.
			return true;
		}
	}
}
