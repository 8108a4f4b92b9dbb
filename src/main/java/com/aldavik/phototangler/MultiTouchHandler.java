/*
 * Tracks the current and previous screen position of each touch pointer, indexed by pointer id,
 * and derives pan, pinch scale and twist rotation from pointers 0 and 1. processTouches must run
 * for each MotionEvent before the gesture getters are read. Pointer ids at or above max_points are
 * ignored.
 */
package com.aldavik.phototangler;

import android.view.MotionEvent;

public class MultiTouchHandler {
	public class TouchPointVector {
		public float m_x = 0.f;
		public float m_y = 0.f;
		
		public TouchPointVector() {
			m_x = 0.f;
			m_y = 0.f;
		}
		
		float getLength() {
			return (float)Math.sqrt(m_x * m_x + m_y * m_y);
		}
	}
	
	
	private final int m_max_points; 
	private final TouchPointVector[] m_curr_points;
	private final TouchPointVector[] m_prev_points;
	
	/**
	 * Counts the non-null current slots.
	 */
	public int getTouchCount() {
		int touch_count = 0;
		for(TouchPointVector p : m_curr_points) {
			if(p != null) touch_count++;
		}
		
		return touch_count;
	}
	
	public TouchPointVector getCurrPoint(int index) {
		return m_curr_points[index];
	}
	
	public TouchPointVector getPrevPoint(int index) {
		return m_prev_points[index];
	}
	
	/**
	 * Both current points must be non-null, or this throws NullPointerException.
	 */
	public TouchPointVector getCurrVector(int index0, int index1) {
		TouchPointVector vector = new TouchPointVector();
		vector.m_x = m_curr_points[index1].m_x - m_curr_points[index0].m_x;
		vector.m_y = m_curr_points[index1].m_y - m_curr_points[index0].m_y;
		return vector;
	}
	
	/**
	 * Falls back to the current vector when either previous point is missing, so getScale gives 1
	 * and getRotation 0 on the first move.
	 */
	public TouchPointVector getPrevVector(int index0, int index1) {
		TouchPointVector vector;
		if(m_prev_points[index0] == null || m_prev_points[index1] == null) {
			vector = getCurrVector(index0, index1);
		} else {
			vector = new TouchPointVector();
			vector.m_x = (m_prev_points[index1].m_x - m_prev_points[index0].m_x);
			vector.m_y = (m_prev_points[index1].m_y - m_prev_points[index0].m_y);
		}
		return vector;
	}
	
	public MultiTouchHandler(int max_points) {
		m_max_points = max_points;
		m_curr_points = new TouchPointVector[max_points];
		m_prev_points = new TouchPointVector[max_points];
	}
	
	public void processTouches(MotionEvent e) { 
		final int action_type = MotionEvent.ACTION_MASK & e.getAction(); 
		int pointer_id;

		// A lifted pointer clears both of its slots.
		if( action_type == MotionEvent.ACTION_POINTER_UP || action_type == MotionEvent.ACTION_UP ) {
			pointer_id = e.getPointerId(e.getActionIndex());
			if(pointer_id < m_max_points) {
				m_prev_points[pointer_id] = null;
				m_curr_points[pointer_id] = null;
			}
		} else {
			for(int i = 0; i < m_max_points; i++) {
				// Slots whose index is at or beyond the pointer count are cleared, unless a pointer
				// with that id is still down.
				if(i < e.getPointerCount()) {
					pointer_id = e.getPointerId(i);
					TouchPointVector point = new TouchPointVector();
					point.m_x = e.getX(i);
					point.m_y = e.getY(i);
					
					if(pointer_id < m_max_points) {
						// On first sighting only the current point is stored; a previous point
						// appears on the next event.
						if(m_curr_points[pointer_id] == null) {
							m_curr_points[pointer_id] = point;
						} else {
							if(m_prev_points[pointer_id] != null) {
								m_prev_points[pointer_id].m_x = m_curr_points[pointer_id].m_x;
								m_prev_points[pointer_id].m_y = m_curr_points[pointer_id].m_y;
							} else {
								// A new previous point starts equal to the new position, so that
								// event's translation comes out as zero.
								m_prev_points[pointer_id] = new TouchPointVector();
								m_prev_points[pointer_id].m_x = point.m_x;
								m_prev_points[pointer_id].m_y = point.m_y;
							}
							
							TouchPointVector t = new TouchPointVector();
							t.m_x = m_curr_points[pointer_id].m_x - point.m_x;
							t.m_y = m_curr_points[pointer_id].m_y - point.m_y;
							float dist = t.getLength();
							// Jumps of 64 pixels or more are ignored: current stays put and
							// previous already equals it. Example: from (100,100) to (200,100) the
							// distance is 100, so current stays (100,100).
							if( dist < 64.f ) {
								m_curr_points[pointer_id].m_x = point.m_x;
								m_curr_points[pointer_id].m_y = point.m_y;
							}
						}
					}
				} else if(e.findPointerIndex(i) == -1) {
					m_curr_points[i] = null;
					m_prev_points[i] = null;
				}
			}
		}
	}
	
	/**
	 * Returns (0,0) when pointer 0 lacks a current or previous point.
	 */
	TouchPointVector getTranslate() {
		TouchPointVector result = new TouchPointVector();
		if(m_curr_points[0] != null && m_prev_points[0] != null) {
			result.m_x = m_curr_points[0].m_x - m_prev_points[0].m_x;
			result.m_y = m_curr_points[0].m_y - m_prev_points[0].m_y;
		}
		return result;
	}
	
	/**
	 * Ratio of current to previous finger distance; 150 against 100 gives 1.5.
	 */
	float getScale() {
		TouchPointVector curr = getCurrVector(0, 1);
		TouchPointVector prev = getPrevVector(0, 1);
		
		float c_len = curr.getLength();
		float p_len = prev.getLength();
		
		return c_len / p_len;
	}
	
	/**
	 * Returns degrees as previous angle minus current angle. Example: previous vector (100,0) at
	 * angle 0 and current (0,100) at π/2 gives about -90. A zero-length vector counts as angle 0.
	 */
	float getRotation() {
		TouchPointVector curr = getCurrVector(0, 1);
		TouchPointVector prev = getPrevVector(0, 1);
		
		float c_len = curr.getLength();
		float p_len = prev.getLength();
		
		float curr_angle = 0.f;
		float prev_angle = 0.f;
		
		if(c_len != 0.f)
			curr_angle = (float)Math.atan2((curr.m_y / c_len), (curr.m_x / c_len));
		
		if(p_len != 0.f)
			prev_angle = (float)Math.atan2((prev.m_y / p_len), (prev.m_x / p_len));
	
		return ((prev_angle - curr_angle) / 3.1415f) * 180.f;
	}
}
