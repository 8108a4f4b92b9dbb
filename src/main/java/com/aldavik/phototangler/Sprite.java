package com.aldavik.phototangler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A single textured quad drawn as a 4-vertex triangle strip. The source texture is on unit 0 and
 * an optional alpha mask on unit 1.
 */
class Sprite {
    /** The buffer holding the vertices */
    private FloatBuffer mFVertexBuffer;
    /** The buffer holding the texture coordinates */
    private FloatBuffer mTexBuffer;
    /** The buffer holding the mask coordinates */
    private FloatBuffer mMaskBuffer;
    /** The buffer holding the indices */
    private ShortBuffer mIndexBuffer;

    private static final int			VERTS = 4;

    //  Constructor - set up the buffers
    public Sprite() {
        //  Buffers to be passed to gl*Pointer() functions
        //  must be direct, i.e., they must be placed on the
        //  native heap where the garbage collector cannot
        //  move them.
        //
        //  Buffers with multi-byte datatypes (e.g., short, int, float)
        //  must have their byte order set to native order  
        ByteBuffer vbb = ByteBuffer.allocateDirect( VERTS * 3 * 4 );
        vbb.order( ByteOrder.nativeOrder() );
        mFVertexBuffer = vbb.asFloatBuffer();
        
        // 4 vertices × 2 floats × 4 bytes gives 32 bytes. The mask buffer below is the same size.
        ByteBuffer tbb = ByteBuffer.allocateDirect( VERTS * 2 * 4 );
        tbb.order( ByteOrder.nativeOrder() );
        mTexBuffer = tbb.asFloatBuffer();
        
        ByteBuffer mbb = ByteBuffer.allocateDirect( VERTS * 2 * 4 );
        mbb.order( ByteOrder.nativeOrder() );
        mMaskBuffer = mbb.asFloatBuffer();
        
        // 4 indices × 2 bytes per short gives 8 bytes.
        ByteBuffer ibb = ByteBuffer.allocateDirect( VERTS * 2 );
        ibb.order( ByteOrder.nativeOrder() );
        mIndexBuffer = ibb.asShortBuffer();

        // Fills every buffer once so they hold valid data before the first real setDimensions
        // call.
        setDimensions( 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f );
    }
   
    /**
     * Each call writes exactly the capacity of every buffer. This relies on the positions being
     * reset to 0 at the end of the previous call.
     */
    void setDimensions( float x, float y, float width, float height, float tleft, float ttop,
                        float tright, float tbottom, float blending_scale_x, float blending_scale_y ) {
    	
        float vertices[] = {	x + width,		y,              0.0f,
                            	x,              y,              0.0f,
                            	x + width,		y + height,		0.0f,
                            	x,              y + height,		0.0f };

    	float texture[] = {		tright,			tbottom,
    							tleft,			tbottom,
    	                        tright,			ttop,
    	                        tleft,			ttop };
        //  (Re)set the vertices
        for( int vertIdx = 0 ; vertIdx < VERTS ; ++vertIdx ) {
            for( int triadIdx = 0 ; triadIdx < 3 ; ++triadIdx ) {
                mFVertexBuffer.put( vertices[ vertIdx * 3 + triadIdx ] );
            }
        }

        for( int vertIdx = 0 ; vertIdx < VERTS * 2 ; ++vertIdx ) {
            mTexBuffer.put( texture[ vertIdx ] );
        }

        for( int vertIdx = 0 ; vertIdx < VERTS ; ++vertIdx ) {
            mIndexBuffer.put( (short)vertIdx );
        }

        // Rewinding is required twice over. The gl*Pointer calls read from the current position,
        // and without it the next setDimensions would hit BufferOverflowException.
        mFVertexBuffer.position( 0 );
        mTexBuffer.position( 0 );
        mIndexBuffer.position( 0 );
    	
    	float mwidth = 1.0f;
    	float mheight = 1.0f;
    	
    	// The mask covers 1/scale of the quad, centered. Scale 2 gives mask coords 0.25..0.75.
    	// Scale 0.5 gives -0.5..1.5, which CLAMP_TO_EDGE turns into edge texels.
    	mwidth /= blending_scale_x;
    	mheight /= blending_scale_y;
    	
    	float mx_offset = -0.5f * ( 1.0f - mwidth );
    	float my_offset = -0.5f * ( 1.0f - mheight );

    	// 1/scale - mwidth is 0 by construction, so the low edge is just -offset.
    	float mTexture[] = {		1.0f / blending_scale_x - mwidth - mx_offset,	1.0f / blending_scale_y - mheight - my_offset,
    	                            mwidth - mx_offset,                             1.0f / blending_scale_y - mheight - my_offset,
                            		1.0f / blending_scale_x - mwidth - mx_offset,	mheight - my_offset,
                                    mwidth - mx_offset,                             mheight - my_offset };
        
        for( int vertIdx = 0 ; vertIdx < VERTS * 2 ; ++vertIdx ) {
            mMaskBuffer.put( mTexture[ vertIdx ] );
        }

        mMaskBuffer.position( 0 );
    }

    public void render( GL11 gl, int texture_id, int mask_texture_id, boolean use_alpha, boolean image_alpha_only ) {

    	//  Activate the source texture
    	gl.glEnable( GL10.GL_TEXTURE_2D );
    	gl.glActiveTexture( GL10.GL_TEXTURE0 );
        gl.glEnable( GL10.GL_TEXTURE_2D );
        gl.glBindTexture( GL10.GL_TEXTURE_2D, texture_id );
        //  Clamp it
        gl.glTexParameteri( GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
        gl.glTexParameteri( GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
        //  Set the texture sampling method
        gl.glTexParameteri( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
        gl.glTexParameteri( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
        //  Use the mask only when blending and the image alpha isn't used on its own
        boolean allow_mask = use_alpha && !image_alpha_only;
        //  Make sure we have a mask texture id
        if( mask_texture_id == -1 ) {
        	allow_mask = false;
        }
        //  Are we using the alpha value of the mask?
        if( allow_mask ) {
        	//  Activate the mask texture
        	gl.glActiveTexture( GL10.GL_TEXTURE1 );
            gl.glEnable( GL10.GL_TEXTURE_2D );
            gl.glBindTexture( GL10.GL_TEXTURE_2D, mask_texture_id );
            //  Keep the color of the previous stage, take the alpha from the mask
            gl.glTexEnvi( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE );
            gl.glTexEnvi( GL10.GL_TEXTURE_ENV, GL11.GL_SRC0_RGB, GL11.GL_PREVIOUS );
            gl.glTexEnvi( GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL10.GL_REPLACE );
            gl.glTexEnvi( GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL10.GL_REPLACE );
            //  Clamp it
            gl.glTexParameteri( GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
            gl.glTexParameteri( GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
	    }
        //  Are we using the alpha values?
        if( use_alpha ) {
        	//  Turn on alpha blending
        	gl.glEnable( GL10.GL_BLEND );
        	gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
        }

        //  Enable the vertex and texture state
        gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
        gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, mFVertexBuffer );

        // The active client unit decides which unit the next glTexCoordPointer feeds. It must be
        // selected first.
        gl.glClientActiveTexture( GL10.GL_TEXTURE0 );
        gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, mTexBuffer );

        if( allow_mask ) {
        	gl.glClientActiveTexture( GL10.GL_TEXTURE1 );
            gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        	gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, mMaskBuffer );
	    }
        //  Draw at last!
        gl.glDrawElements( GL10.GL_TRIANGLE_STRIP, VERTS, GL10.GL_UNSIGNED_SHORT, mIndexBuffer );

        //  Turn off alpha
        gl.glDisable( GL10.GL_BLEND );
        gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
        //  Disable the mask
        gl.glClientActiveTexture( GL10.GL_TEXTURE1 );
        gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        gl.glActiveTexture( GL10.GL_TEXTURE1 );
        gl.glDisable( GL10.GL_TEXTURE_2D );
        //  Disable the source
        gl.glClientActiveTexture( GL10.GL_TEXTURE0 );
        gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
        gl.glActiveTexture( GL10.GL_TEXTURE0 );
        gl.glDisable( GL10.GL_TEXTURE_2D );
    }
}
