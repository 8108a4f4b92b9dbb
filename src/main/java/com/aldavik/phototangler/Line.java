/*
 * Draws one coloured line segment with OpenGL ES fixed-function client arrays. set writes both
 * endpoints, one colour for both ends and the index pair into direct native-order buffers, and
 * render binds those buffers and issues GL_LINES. The buffers are allocated zero-filled, so
 * nothing visible is drawn until set has been called.
 */
package com.aldavik.phototangler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

class Line {
	private static final int VerticesPerLine = 2;
	private static final int FloatsPerVertex = 2;
	private static final int FloatsPerColor = 4;
	private FloatBuffer m_line_vertex_buffer;
	private FloatBuffer m_color_buffer;
	private ShortBuffer m_index_buffer;
	private static final int ShortsPerVertex = 1;
	
	public Line() {		
		// GL pointer calls read from direct buffers in native byte order, hence allocateDirect and
		// order().
		ByteBuffer byte_buffer = ByteBuffer.allocateDirect(FloatsPerVertex * VerticesPerLine * (Float.SIZE / Byte.SIZE));
		byte_buffer.order(ByteOrder.nativeOrder());
		m_line_vertex_buffer = byte_buffer.asFloatBuffer();
		
		ByteBuffer byte_buffer_c = ByteBuffer.allocateDirect(FloatsPerColor * VerticesPerLine * (Float.SIZE / Byte.SIZE));
		byte_buffer_c.order(ByteOrder.nativeOrder());
		m_color_buffer = byte_buffer_c.asFloatBuffer();
		
		ByteBuffer byte_buffer_i = ByteBuffer.allocateDirect(ShortsPerVertex * VerticesPerLine * (Short.SIZE / Byte.SIZE));
		byte_buffer_i.order(ByteOrder.nativeOrder());
		m_index_buffer = byte_buffer_i.asShortBuffer();
		
		m_line_vertex_buffer.position(0);
		m_color_buffer.position(0);
		m_index_buffer.position(0);
	}
	
	/**
	 * Each put sequence starts at position 0 and ends by rewinding, so each call overwrites the
	 * last and render reads from the start.
	 */
	void set(float a_x, float a_y, float b_x, float b_y, float c_r, float c_g, float c_b, float c_a) {
		m_line_vertex_buffer.put(a_x);
		m_line_vertex_buffer.put(a_y);
		m_line_vertex_buffer.put(b_x);
		m_line_vertex_buffer.put(b_y);
		m_line_vertex_buffer.position(0);
		
		m_color_buffer.put(c_r);
		m_color_buffer.put(c_g);
		m_color_buffer.put(c_b);
		m_color_buffer.put(c_a);
		m_color_buffer.put(c_r);
		m_color_buffer.put(c_g);
		m_color_buffer.put(c_b);
		m_color_buffer.put(c_a);
		m_color_buffer.position(0);
		
		m_index_buffer.put((short)0);
		m_index_buffer.put((short)1);
		m_index_buffer.position(0);
	}
	
	public void render(GL11 gl) {
		
		// Texturing and depth test stay off and blending stays on after render returns; callers
		// that need other state must set it again.
		gl.glDisable(GL11.GL_TEXTURE_2D);
		
		// Disable depth.
        gl.glDisable(GL11.GL_DEPTH_TEST);
        
        // No texture coordinate arrays.
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		
		// Enable Blend
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        
		// Enable vertex array support.
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        
        // Set vertex pointer.
        gl.glVertexPointer(FloatsPerVertex, GL11.GL_FLOAT, 0, m_line_vertex_buffer);
        
        // Enable color array support.
        gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
        
        // Set color pointer.
        gl.glColorPointer(FloatsPerColor, GL11.GL_FLOAT, 0, m_color_buffer);
        
        // Draw.
        gl.glDrawElements(GL11.GL_LINES, VerticesPerLine, GL11.GL_UNSIGNED_SHORT, m_index_buffer);
        
        // Disable arrays.
        gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
	}
}
