package com.aldavik.phototangler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Uploads bitmaps as OpenGL textures. Sizes are padded to powers of two and capped by
 * m_maxTextureSize.
 */
public class TextureCache {

	private int		m_maxTextureSize = 512;

	//  Constructor
	TextureCache() {
	}

	/**
	 * Returns null on any failure, including OutOfMemoryError. The vertical flip puts the image's
	 * top row at t = 1 in GL texture space.
	 */
	Bitmap loadResourceToBitmap( Context context, int resourceId ) {
        //  Try to load the texture
        Bitmap bitmap;
        try {
            //  You need to flip the image top-to-bottom 
            Matrix flip = new Matrix();
            flip.postScale( 1.0f, -1.0f );
            //  Set options
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Keeps the resource's pixel size instead of scaling it for screen density.
			opts.inScaled = false;
            //  Load the bitmap
			Bitmap temp_bitmap = BitmapFactory.decodeResource( context.getResources(), resourceId, opts );
        	bitmap = Bitmap.createBitmap( temp_bitmap, 0, 0, temp_bitmap.getWidth(), temp_bitmap.getHeight(), flip, true );
        	temp_bitmap.recycle();
        }
        //  Make sure to use throwable since bitmaps can throw OutOfMemoryError
        catch( Throwable t ) {
            bitmap = null;
        }
	    //  All set
	    return bitmap;
	}

	/**
	 * Returns null if decoding or uploading fails.
	 */
	Texture load( GL11 gl_inst, Context context, int resourceId ) {
        Texture texture_info = null;
        //  Try to load the texture
        try {
            //  You need to flip the image top-to-bottom 
            Matrix flip = new Matrix();
            flip.postScale( 1.0f, -1.0f );
            //  Set options
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
            //  Load the bitmap
			Bitmap temp_bitmap = BitmapFactory.decodeResource( context.getResources(), resourceId, opts );
        	Bitmap bitmap = Bitmap.createBitmap( temp_bitmap, 0, 0, temp_bitmap.getWidth(), temp_bitmap.getHeight(), flip, true );
        	temp_bitmap.recycle();
            //  Create the texture from the bitmap
            texture_info = createFromBitmap( gl_inst, bitmap );
        }
        //  Make sure to use throwable since bitmaps can throw OutOfMemoryError
        catch( Throwable t ) {
            //  Nothing we haven't already handled
        }
        //  All set
        return texture_info;
    }
	
    /**
     * Records three sizes: original, used (the drawn region) and physical (allocated). Returns
     * null on failure.
     */
    public Texture createFromBitmap( GL11 gl, Bitmap bitmap ) {

        Texture texture_info = null;
        try {
            //  Save an instance that we'll *possibly* scale down to power of two sizes
            Bitmap bmpToTexture = bitmap;
            //  Set the dimensions
            int nBitmapWidth = bitmap.getWidth();
            int nBitmapHeight = bitmap.getHeight();
            //  Set defaults - preserving texture size
            int nWidthToUse = nBitmapWidth;
            int nHeightToUse = nBitmapHeight;
            //  The allocated (power of two) size
            int final_w = nBitmapWidth;
            int final_h = nBitmapHeight;
            if( !isPowerOfTwo( nBitmapWidth ) || !isPowerOfTwo( nBitmapHeight ) ) {
            	final_w = getNextPowerOfTwo( nBitmapWidth );
            	final_h = getNextPowerOfTwo( nBitmapHeight );
                //  Should we reset the destination dimensions?
                if( nBitmapWidth >= nWidthToUse || nBitmapHeight >= nHeightToUse ) {
		            //  Bitmaps must be powers of two in width and height so we must
		            //  create a new bitmap with power of two dimensions
		            if( nBitmapWidth > nBitmapHeight ) {
		            	//  Load this one as wide as possible
		            	final_w = m_maxTextureSize;
		            	nWidthToUse = final_w;
		            	nHeightToUse = (int)( ( (float)nBitmapHeight / nBitmapWidth ) * m_maxTextureSize );
		            	final_h = getNextPowerOfTwo( nHeightToUse );
		            } else {
		            	//  Load this as tall as possible
		            	final_h = m_maxTextureSize;
		            	nHeightToUse = final_h;
		            	nWidthToUse = (int)( ( (float)nBitmapWidth / nBitmapHeight ) * m_maxTextureSize );
		            	final_w = getNextPowerOfTwo( nWidthToUse );
		            }
                }
	            // The image is drawn into the top-left corner. Padding outside rect_d stays
	            // transparent.
	            Bitmap newBitmap = Bitmap.createBitmap( final_w, final_h, Bitmap.Config.ARGB_8888 );
	            Canvas newBitmapCanvas = new Canvas( newBitmap );
	            Rect rect_s = new Rect( 0, 0, nBitmapWidth, nBitmapHeight );
	            Rect rect_d = new Rect( 0, 0, nWidthToUse, nHeightToUse );
	            newBitmapCanvas.drawBitmap( bmpToTexture, rect_s, rect_d, null );
	            bmpToTexture = newBitmap;
	        }
            //  Generate a new OpenGL texture pointer
            int[] textures = new int[1];
            gl.glGenTextures( 1, textures, 0 );
            int texturePtr = textures[0];
            //  Create a linear filtered texture
            gl.glBindTexture( GL10.GL_TEXTURE_2D, texturePtr );
            // The default minification filter expects mipmaps, which are never built here. Setting
            // LINEAR keeps the texture complete.
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
            //  Create the Texture
            GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bmpToTexture, 0 );
            //  Build the instance
            texture_info = new Texture();
            //  Set the texture pointer
            texture_info.m_id = texturePtr;
            //  And save the texture size
            texture_info.m_original_w = nBitmapWidth;
            texture_info.m_original_h = nBitmapHeight;
            // used/physical gives the texture-coordinate extent of the image. For 384 of 512 that
            // is 0.75.
            texture_info.m_used_w = nWidthToUse;
            texture_info.m_used_h = nHeightToUse;
            texture_info.m_physical_w = final_w;
            texture_info.m_physical_h = final_h;
        }
        //  Make sure to use throwable since bitmaps can throw OutOfMemoryError
        catch( Throwable t ) {
            texture_info = null;
        }
        //  All set
        return texture_info;
    }

    /**
     * Check if number is powerOfTwo (zero and negative values count as such)
     */
    public boolean isPowerOfTwo( int number ) {
        // Subtraction binds before &. n-1 & n clears the lowest set bit: 64 gives 0, while 48
        // gives 32.
        return number <= 0 || ( number - 1 & number ) == 0;
    }

    /**
     * Get next powerOfTwo number
     */
    public int getNextPowerOfTwo( int value ) {
    	//  Don't go over the allowed maximum
    	if( value >= m_maxTextureSize ) {
    		value = m_maxTextureSize;
    	} else {
	        boolean notPowerOfTwo = !isPowerOfTwo( value );
	        if( notPowerOfTwo ) {
	        	//  Testing from a power of 2^3 and above (2x2x2=8) and below the maximum texture size
	            for( int currPowerOfTwo = 8 ; currPowerOfTwo < m_maxTextureSize ; currPowerOfTwo <<= 1 ) {
	            	int nextPowerOfTwo = currPowerOfTwo << 1;
	                if( value > currPowerOfTwo && value <= nextPowerOfTwo ) {
	                    value = nextPowerOfTwo;
	                    break;
	                }
	            }
	        }
        }
        //  All set
        return value;
    }

    void flush() {
    	//  Do nothing for now
    }
    
	/**
	 * Applies only to textures created after this call.
	 */
	void setMaxTextureSize( int maxSize ) {

		//  Set the maximum texture size
		m_maxTextureSize = maxSize;
	}

	
	//  Public structure for the textures
	class Texture {

		//  Constructor
		Texture() {
			// -1 marks a texture without a GL handle, which Sprite.render reads as "no mask".
			m_id = -1;
			m_original_w = 0;
			m_original_h = 0;
			m_used_w = 0;
			m_used_h = 0;
			m_physical_w = 0;
			m_physical_h = 0;
		}

		//  The OpenGL handle
		public int		m_id;
		//  The original size
		public int		m_original_w;
		public int		m_original_h;
		//  The used (translation) size
		public int		m_used_w;
		public int		m_used_h;
		//  The allocated size
		public int		m_physical_w;
		public int		m_physical_h;
	}
}
