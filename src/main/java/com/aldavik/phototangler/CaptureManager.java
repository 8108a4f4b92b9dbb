package com.aldavik.phototangler;

import android.graphics.Bitmap;

/*
 * This is how the capture manager works:
 * 
 * 1) Some activity calls captureBitmapRequest
 * 2) the renderer thread catches the request as it polls
 * 3) the renderer thread fills some ram with opengl data, converts it to a bitmap, and dispatches the resulting bitmap via onCaptureSuccess
 * 4) the capture manager receives a call to onCaptureSuccess and calls a handler in the parent activity
 * 5) the parent activity handles the capture and pulls the bitmap from the capture manager with getCapturedBitmap()
 * 6) the parent activity clears the capture manager when it is no longer needed
 */
public class CaptureManager
{
    private CanvasActivity m_parent_activity;
    private Bitmap m_capture_bitmap;
    private volatile boolean m_request_capture_bitmap;

    CaptureManager()
    {
    	m_parent_activity = null;
    	m_capture_bitmap = null;
    	m_request_capture_bitmap = false;
    }
    
    /*
     * Set the parent activity the callbacks will be dispatched to.
     */
    void setParentActivity(CanvasActivity parent)
    {
    	m_parent_activity = parent;
    }
    
    /*
     * Request that the render thread prepare a bitmap.
     */
    public void captureBitmapRequest()
    {
    	// Starting a request recycles any earlier capture, so a bitmap taken from
    	// getCapturedBitmap must not be used after a new request.
    	clearCapture();
    	m_request_capture_bitmap = true;
    }

    /*
     * Used by the rendering thread to determine if a bitmap is needed.
     */
    public boolean doesRequestCapture()
    {
    	return m_request_capture_bitmap;
    }
    
    public Bitmap getCapturedBitmap()
    {
    	return m_capture_bitmap;
    }
    
    public void clearCapture()
    {
    	if (m_capture_bitmap != null)
    	{
    		// The bitmap is recycled here; callers must copy or finish with it before clearing.
    		m_capture_bitmap.recycle();
    		m_capture_bitmap = null;
    	}
    	
    	m_request_capture_bitmap = false;
    }
    
    /*
     * The capture was successful and the bitmap was handed off to the capture manager.
     */
    public void onCaptureSuccess(Bitmap bitmap)
    {
        // Dispatch the capture to the parent activity.
    	m_capture_bitmap = bitmap;
        m_parent_activity.onCaptureSuccess();
        // The flag is cleared only after the callback returns, so the renderer does not start a
        // second capture meanwhile.
        m_request_capture_bitmap = false;
    }
    
    /*
     * The capture failed, this is most likely caused by an out of memory error.
     */
    public void onCaptureFailure()
    {
        m_parent_activity.onCaptureFailed();
        m_request_capture_bitmap = false;
    }
}
