// Stand-in for the OpenGL ES 1.x driver (a device part, not rebuilt); see the class comment.
package com.aldavik.phototangler;

import android.graphics.Color;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES 1.x driver, which is not rebuilt here. It hands out texture
 * ids (never the same twice), answers GL_MAX_TEXTURE_SIZE and keeps a framebuffer of the
 * viewport's size that glClear fills with the clear colour and glReadPixels reads back as RGBA
 * rows, bottom row first. Every other call does nothing. surfaceCreated plays the GL thread's part
 * when a surface appears.
 */
public class StandInGL implements InvocationHandler {
	private final int m_max_texture_size;
	private static int s_next_texture = 1;
	private int m_width = 0;
	private int m_height = 0;
	private int[] m_pixels = new int[0];
	private int m_clear_color = Color.BLACK;
	
	private StandInGL(int max_texture_size) {
		m_max_texture_size = max_texture_size;
	}
	
	public static GL11 create(int max_texture_size) {
		return (GL11)Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class, GL10.class }, new StandInGL(max_texture_size));
	}
	
	/**
	 * What the GL thread does when the surface of the view appears or comes back after a pause.
	 */
	public static void surfaceCreated(CanvasSurface surface, GL11 gl) {
		surface.m_renderer.onSurfaceCreated(gl, null);
		surface.m_renderer.onSurfaceChanged(gl, surface.getWidth(), surface.getHeight());
	}
	
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch(method.getName()) {
			case "glGenTextures":
				if(args[1] instanceof int[]) {
					for(int i = 0; i < (Integer)args[0]; i++)
						((int[])args[1])[(Integer)args[2] + i] = s_next_texture++;
				}
				break;
			case "glGetIntegerv":
				if((Integer)args[0] == GL10.GL_MAX_TEXTURE_SIZE && args[1] instanceof int[])
					((int[])args[1])[(Integer)args[2]] = m_max_texture_size;
				break;
			case "glViewport":
				if(m_width != (Integer)args[2] || m_height != (Integer)args[3]) {
					m_width = (Integer)args[2];
					m_height = (Integer)args[3];
					m_pixels = new int[m_width * m_height];
				}
				break;
			case "glClearColor":
				m_clear_color = Color.argb(channel(args[3]), channel(args[0]), channel(args[1]), channel(args[2]));
				break;
			case "glClear":
				if(((Integer)args[0] & GL10.GL_COLOR_BUFFER_BIT) != 0)
					Arrays.fill(m_pixels, m_clear_color);
				break;
			case "glReadPixels": {
				ByteBuffer buffer = (ByteBuffer)args[6];
				for(int y = 0; y < (Integer)args[3]; y++) {
					for(int x = 0; x < (Integer)args[2]; x++) {
						int pixel = m_pixels[((Integer)args[1] + y) * m_width + (Integer)args[0] + x];
						buffer.put((byte)Color.red(pixel)).put((byte)Color.green(pixel)).put((byte)Color.blue(pixel)).put((byte)Color.alpha(pixel));
					}
				}
				break;
			}
			case "equals":
				return proxy == args[0];
		}
		if(method.getReturnType() == int.class)
			return 0;
		if(method.getReturnType() == boolean.class)
			return false;
		return null;
	}
	
	private static int channel(Object value) {
		return Math.round((Float)value * 255.f);
	}
}
