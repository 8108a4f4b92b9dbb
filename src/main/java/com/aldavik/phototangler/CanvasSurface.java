package com.aldavik.phototangler;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The GL view of the canvas: draws the model through its CanvasRenderer and hands touches and
 * gestures to the parent activity.
 */
public class CanvasSurface extends GLSurfaceView
{
	CanvasRenderer m_renderer;
	private CanvasActivity m_parent_activity = null;
	private GestureDetector m_gesture_detector;
	
	public CanvasSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The renderer works through GL11, which OpenGL ES 1.x provides.
		m_renderer = new CanvasRenderer(context);
		setRenderer(m_renderer);
		
		m_gesture_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public void onLongPress(MotionEvent e)
			{
				m_parent_activity.handleLongPress(e);
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return m_parent_activity.handleDoubleTap(e);
			}
		});
	}
	
	public void setCommonModel(CommonModel model)
	{
		m_renderer.setCommonModel(model);
	}
	
	public void setParentActivity(CanvasActivity activity)
	{
		m_parent_activity = activity;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		m_gesture_detector.onTouchEvent(e);
		return m_parent_activity.handleTouchEvent(e);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// The EGL context goes with the pause, and the cached mask texture ids with it.
		m_renderer.flushTextures();
	}
}
