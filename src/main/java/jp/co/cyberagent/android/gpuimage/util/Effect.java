/*
 * Draws one bitmap as a textured quad with OpenGL ES 2.0. It can act as a plain overlay, as a mask
 * that writes destination alpha, or as a frame that is cropped to the effect size and blended by
 * destination alpha. setBitmap stores the image and marks it for upload, while calculateVertices
 * and setWidthHeight set where the quad goes and the frame size. On the GL thread, draw or
 * drawFrame uploads the texture on the first call after setBitmap and then draws. Each draw looks
 * up the vPosition, a_texCoord, uMVPMatrix and s_texture inputs by name in the program held by
 * riGraphicTools.sp_Image.
 */
package jp.co.cyberagent.android.gpuimage.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class Effect {
    /**
     * -1 means no GL texture name yet; loadGLTexture generates one on the first upload and reuses
     * it for later uploads.
     */
    int mTextureId = -1;
    /**
     * Pixel size of the last bitmap given to setBitmap; the frame crop in loadGLTexture weighs it
     * against effectWidth and effectHeight.
     */
    public int width,height;
    public Bitmap mBitmap; 
    /**
     * Centre of the quad in normalised device coordinates, set by calculateVertices.
     */
    public float cx, cy;
    public int orientation,effectWidth,effectHeight;
    public int screeWidth;
    /**
     * Set by setBitmap and cleared once draw or drawFrame has uploaded the texture, so each new
     * bitmap is uploaded once.
     */
    public boolean mShouldLoadTexture = true;
    /**
     * Corners as x, y, z triples in normalised device coordinates: by default the full viewport,
     * ordered top-left, bottom-left, bottom-right, top-right; calculateVertices overwrites them in
     * place.
     */
    float[] vertices = {
             -1.0f,  1.0f, 0.0f,
             -1.0f, -1.0f, 0.0f,
              1.0f, -1.0f, 0.0f,
              1.0f,  1.0f, 0.0f };
    /**
     * Direct buffers built on the first texture load and reused by every later draw.
     */
    Buffer mVerticesBuffer,mTextureBuffer,mIndicesBuffer;
    float unitHeight = 1f,aspectRatio;
    short[] indices = {0, 1, 2,0, 2, 3 }; // The order of vertex rendering.
    public boolean isBitmap =false,isFrame=false,isMask = false,fliphorizontal = false,isMagzine=false;
    float scale;
    
    public void setBitmap(Bitmap bitmap){
    	if(bitmap!=null){
    		mBitmap = bitmap;
    		aspectRatio = (float)bitmap.getWidth()/bitmap.getHeight();
    		width = bitmap.getWidth();
            height  = bitmap.getHeight();
            mShouldLoadTexture = true;
            isBitmap = true;
    	}else{
    		isBitmap = false;
    	}
    }
    
    public void loadGLTexture(GL10 gl) {
    	int[] texturenames = new int[1];

    	 // Texture coordinates and vertex and index buffers are built only on this first upload;
    	 // later calls go to the else branch and reuse them.
    	 if (mTextureId == -1) {
             
             GLES20.glGenTextures(1, texturenames, 0);
             mTextureId = texturenames[0];
             // Local crop margins as a fraction of the texture on each axis, separate from the
             // aspectRatio field; zero means no crop.
             float aspectRatio  = 0;
             float aspectRatioy  = 0;
             if(isFrame){
            	 // Magazine frames crop (width-height)/(2*width) from each end of the s axis:
            	 // width 1200 and height 800 give 0.167, keeping the middle 800 pixels.
            	 if(isMagzine){
            		 aspectRatio = (1.0f*(width-height))/(2.0f*width);
            	 }else{
            		 // Effect sides are matched crosswise, effectHeight against width and
            		 // effectWidth against height, to fit the crosswise texture mapping below;
            		 // scale fits one axis first and switches to the other's ratio if the scaled
            		 // effect would overrun it.
            		 if(effectWidth>effectHeight){
            			 scale = width*1.0f/effectHeight;
            			 if(height< effectWidth*scale){
            				 scale = height*1.0f/effectWidth;
            			 }
            		 }else{
            			 scale = height*1.0f/effectWidth;
            			 if(width< effectHeight*scale){
            				 scale = width*1.0f/effectHeight;
            			 }
            		 }
            		 // Example: width 1000, height 2000, effectWidth 1200, effectHeight 800 give
            		 // scale 1.25, an x margin of 0 and a y margin of (2000-1500)/4000 = 0.125, so
            		 // t runs from 0.125 to 0.875.
            		 aspectRatio = (1.0f*(width-effectHeight*scale))/(2.0f*width);
            		 aspectRatioy = (1.0f*(height-effectWidth*scale))/(2.0f*height);
            		 Log.d("TAG", " scale "+scale+" aspectRatioX "+aspectRatio+"aspectRatioY "+aspectRatioy);
            	 }
            	 // Both frame layouts vary s along the quad's vertical edges and t along its
            	 // horizontal ones; the flipped layout swaps the two s values to mirror the frame.
            	 if(fliphorizontal){
            		 float[] texture = {
                     		aspectRatio, 1.0f-aspectRatioy, //top left
                     		1.0f-aspectRatio, 1.0f-aspectRatioy, //bottom left
                     		1.0f-aspectRatio, aspectRatioy, //bottom right
                     		aspectRatio, aspectRatioy }; //top right
                     mTextureBuffer = createFloatBuffer(texture);
            	 }else{
            		 float[] texture = {
                     		1.0f-aspectRatio, 1.0f-aspectRatioy, //top left
                     		aspectRatio, 1.0f-aspectRatioy, //bottom left
                     		aspectRatio, aspectRatioy, //bottom right
                     		1.0f-aspectRatio, aspectRatioy }; //top right
                     mTextureBuffer = createFloatBuffer(texture);
            	 }
            	 Log.d("Tag", "Effect "+fliphorizontal);
             }else{
                 // Plain images map the whole texture with t=0 at the top corners, so bitmap row 0
                 // lands at the top of the default quad.
                 float[] texture = {
                 		0.0f, 0.0f, //top left
                 		0.0f, 1.0f, //bottom left
                 		1.0f, 1.0f, //bottom right
                 		1.0f, 0.0f }; //top right
                 mTextureBuffer = createFloatBuffer(texture);
             }
             
             mVerticesBuffer = createFloatBuffer(vertices);
             mIndicesBuffer = createShortBuffer(indices);
             // Unit 0 matches the value 0 that the draw methods give the s_texture sampler.
             GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
             GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
             GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
             GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

             // ES 2.0 needs clamp-to-edge wrapping for a non-power-of-two bitmap to be sampled at
             // all.
             GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
             GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
             if(mBitmap!=null){
            	 GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            	 // The pixels now live in the GL texture, so the bitmap's memory is released right
            	 // after upload.
            	 mBitmap.recycle();
             }
         }else{
        	 // The texture name already exists, so the current mBitmap replaces its pixels while
        	 // the coordinates built on the first load stay as they were.
        	 GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        	 GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
         }
    }
    
    
    /**
     * Uploads on demand, binds the texture, sets the attributes and MVP matrix, and draws the quad
     * twice with the same state before turning off blending and the attributes. For a mask without
     * isFrame, no blend function is set here, so the one left by the previous draw applies.
     */
    public void drawFrame(GL10 gl,float[] mvpMatrix){
    	
    	 int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
    	 GLES20.glEnableVertexAttribArray(mPositionHandle);
    	 
    	 if (mShouldLoadTexture) {
             loadGLTexture(gl);
             mShouldLoadTexture = false;
         }

         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
         GLES20.glVertexAttribPointer(
        		 mPositionHandle,3, GLES20.GL_FLOAT, false,
                 0, mVerticesBuffer);

         int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord" );
         
         GLES20.glEnableVertexAttribArray ( mTexCoordLoc );
         GLES20.glEnable(GL10.GL_BLEND);
         if (isFrame) {
             // The source is weighted by the destination alpha already in the framebuffer, so the
             // frame shows only where earlier drawing, such as a mask pass in draw, left alpha.
             GLES20.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_DST_ALPHA);
         }else if (!isMask) {
             // Premultiplied-alpha over: source plus destination scaled by one minus source alpha.
             GLES20.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
         }
         
         GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
         GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
         
         GLES20.glVertexAttribPointer (
        		 mTexCoordLoc, 2, GLES20.GL_FLOAT,
                 false,
                 0,
                 mTextureBuffer);
         int mMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
         GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
         
         int mSampleTextureLoc = GLES20.glGetUniformLocation ( riGraphicTools.sp_Image, "s_texture" );
         
         GLES20.glUniform1i ( mSampleTextureLoc,0);
         GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length,GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
         
         GLES20.glVertexAttribPointer(
        		 mPositionHandle,3, GLES20.GL_FLOAT, false,
                 0, mVerticesBuffer);
         GLES20.glVertexAttribPointer (
        		 mTexCoordLoc, 2, GLES20.GL_FLOAT,
                 false,
                 0,
                 mTextureBuffer);
         mMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
         GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
         
         mSampleTextureLoc = GLES20.glGetUniformLocation ( riGraphicTools.sp_Image, "s_texture" );
         
         GLES20.glUniform1i ( mSampleTextureLoc,0);
         GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length,GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
         GLES20.glDisable(GL10.GL_BLEND);
         GLES20.glDisableVertexAttribArray(mPositionHandle);
         GLES20.glDisableVertexAttribArray(mTexCoordLoc);
         
    }
    
    /**
     * Single-pass draw for overlays and masks; mvpMatrix goes untransposed to uMVPMatrix, so it
     * must be column-major.
     */
    public void draw(GL10 gl,float[] mvpMatrix){
    	
    	 int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
    	 GLES20.glEnableVertexAttribArray(mPositionHandle);
    	 
    	 // On the first upload loadGLTexture leaves the new texture bound, so the explicit bind is
    	 // only needed here.
    	 if (mShouldLoadTexture) {
             loadGLTexture(gl);
             mShouldLoadTexture = false;
         }else{
        	 GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
             GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
         }

         GLES20.glVertexAttribPointer(
        		 mPositionHandle,3, GLES20.GL_FLOAT, false,
                 0, mVerticesBuffer);

         int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord" );
         
         GLES20.glEnableVertexAttribArray ( mTexCoordLoc );
         GLES20.glEnable(GL10.GL_BLEND);
         if (isFrame) {
             GLES20.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_DST_ALPHA);
         }else if (isMask) {
        	 // Leaves colour untouched (RGB factors zero and one) and writes alpha as source alpha
        	 // times itself, for example 0.5 becomes 0.25; a later frame pass with GL_DST_ALPHA
        	 // then shows only where the mask was opaque.
        	 GLES20.glBlendFuncSeparate(GL10.GL_ZERO, GL10.GL_ONE, GL10.GL_SRC_COLOR, GL10.GL_ZERO);
         }else{
             GLES20.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
         }
         
         GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
         GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
         
         GLES20.glVertexAttribPointer (
        		 mTexCoordLoc, 2, GLES20.GL_FLOAT,
                 false,
                 0,
                 mTextureBuffer);
         int mMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
         GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
         
         int mSampleTextureLoc = GLES20.glGetUniformLocation ( riGraphicTools.sp_Image, "s_texture" );
         
         GLES20.glUniform1i ( mSampleTextureLoc,0);
         GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length,GL10.GL_UNSIGNED_SHORT, mIndicesBuffer);
         
         GLES20.glDisable(GL10.GL_BLEND);
         GLES20.glDisableVertexAttribArray(mPositionHandle);
         GLES20.glDisableVertexAttribArray(mTexCoordLoc);
         
    }
    /**
     * Packs floats into a native-order direct buffer at 4 bytes each, rewound to position 0 so GL
     * reads from the start.
     */
    private static Buffer createFloatBuffer(float[] floats) {
        return ((Buffer)ByteBuffer
                .allocateDirect(floats.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(floats)).rewind();
    }
    private static Buffer createShortBuffer(short[] shorts) {
        return ((Buffer)ByteBuffer
                .allocateDirect(shorts.length * 4)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(shorts)).rewind();
    }
    

    /**
     * Maps a pixel rectangle {x0, y0, x1, y1} onto the quad, dividing both axes by width and
     * negating y because pixel y grows downward; it also resets indices. With width 1000 and {250,
     * 250, 750, 750}, x runs from -0.5 to 0.5, y from 0.5 to -0.5, and the centre is (0, 0).
     */
    public void calculateVertices(float[] verticesMask,int width){
    	indices = new short[]{0, 1, 2,0, 2, 3 };
    	cx = (verticesMask[0]+verticesMask[2])*0.5f*1.0f/width*2-1.0f;
        cy = -((verticesMask[1]+verticesMask[3])*0.5f*1.0f/width*2-1.0f);
    	// The corners become (x0,y1), (x0,y0), (x1,y0), (x1,y1) once mapped, still going round the
    	// rectangle, so triangles 0-1-2 and 0-2-3 cover it.
    	vertices[0] = verticesMask[0]*1.0f/width*2.0f-1.0f;
    	vertices[7] = -(verticesMask[1]*1.0f/(width)*2-1);
    	vertices[2] = 0;
    	
    	vertices[3] = verticesMask[0]*1.0f/width*2.0f-1.0f;
		vertices[10] = -(verticesMask[3]*1.0f/(width)*2-1);
		vertices[5] = 0;

		vertices[6] = verticesMask[2]*1.0f/width*2-1;
		vertices[1] = -(verticesMask[3]*1.0f/(width)*2-1);
		vertices[8] = 0;

		vertices[9] = verticesMask[2]*1.0f/width*2-1;
		vertices[4] = -(verticesMask[1]*1.0f/(width)*2-1);
		vertices[11] = 0;
    }
    /**
     * Same mapping with y divided by height: with width 1000, height 2000 and {0, 500, 1000,
     * 1500}, x spans -1 to 1 and y spans 0.5 to -0.5.
     */
    public void calculateVertices(float[] verticesMask,int width, int height){
    	cx = (verticesMask[0]+verticesMask[2])*0.5f*1.0f/width*2-1.0f;
        cy = -((verticesMask[1]+verticesMask[3])*0.5f*1.0f/height*2-1.0f);
    	vertices[0] = verticesMask[0]*1.0f/width*2.0f-1.0f;
    	vertices[7] = -(verticesMask[1]*1.0f/(height)*2-1);
    	vertices[2] = 0;
    	
    	vertices[3] = verticesMask[0]*1.0f/width*2.0f-1.0f;
		vertices[10] = -(verticesMask[3]*1.0f/(height)*2-1);
		vertices[5] = 0;

		vertices[6] = verticesMask[2]*1.0f/width*2-1;
		vertices[1] = -(verticesMask[3]*1.0f/(height)*2-1);
		vertices[8] = 0;

		vertices[9] = verticesMask[2]*1.0f/width*2-1;
		vertices[4] = -(verticesMask[1]*1.0f/(height)*2-1);
		vertices[11] = 0;
		Log.d("Vertex", "w "+width+" h "+height);
		for(int i=0;i<vertices.length;i++){
			Log.d("Vertex","value "+vertices[i]);
		}
    	
    }
    /**
     * For non-magazine frames this value is replaced by the fit that loadGLTexture computes on
     * first upload.
     */
    public void setScaleFactor(float scale){
    	this.scale = scale;
    	Log.d("TAG", " scale "+scale);
    }

	/**
	 * Frame size read only by the first texture load of a frame effect, so it must be set before
	 * that load for the crop to use it.
	 */
	public void setWidthHeight(int w, int h) {
		effectWidth = w;
		effectHeight = h;
	}
}
