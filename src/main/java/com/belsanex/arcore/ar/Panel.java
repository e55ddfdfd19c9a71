package com.belsanex.arcore.ar;

import android.content.Context;

import com.belsanex.arcore.model.Poi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Model for a panel with one texture
 * 
 */
public class Panel
{
	/** Vertex modes for full panels */
	protected FloatBuffer vertexBuffer;
	/** Texture modes for full panels */
	protected FloatBuffer textureBuffer;
	/** Index modes for full panels */
	protected ByteBuffer indexBuffer;
	
	/** Angle for select the panel (in grades) */
	protected int minCollisionAngle = 20;
	/** Radio for the touch area */
	protected float touchRadio = (float)1.25;
	
	/** Panel vertex */
	protected float[] vertex = {
			//Plain X
			 14,-2,-4,
			 14,2,-4,
			 14,2,-2,
			 14,-2,-2
	};	

	/** Center panel */
	protected float[] panelCenter = {14, 0, -3, 1};
	/** Panel textures */
	protected float[] texture = {		
			// Mapping coordinates for the vertexes
			// 2, up, right
			1.0f, 1.0f,
			// 3, bottom, right
			0.0f, 1.0f,
			// 0, bottom, left
			0.0f, 0.0f,
			// 1, up, left
			1.0f, 0.0f
	};
	protected byte[] indices;
	
	/**
	 * Create the model
	 */
	public Panel()
	{
		//Define plain indices
		//The order is very important. If I have an rectangule (square) I start defining
		//the first triangle with the first three corners (0, 1, 2). Then, the second
		//triangle is defined by second, third and forth corner (2, 3, 0).
		indices = new byte[6];
		// Corners 0,1,2 form the first triangle and 2,3,0 the second, sharing the 0–2 diagonal;
		// both wind the same way for glFrontFace(GL_CCW).
		indices[0]=0;
		indices[1]=1;
		indices[2]=2;
		indices[3]=2;
		indices[4]=3;
		indices[5]=0;
		
		//Buffer for vertexes
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertex.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertex);
		// Position goes back to 0 after put, or GL would read from the end of the data.
		vertexBuffer.position(0);
		
		//Buffer for textures
		byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
    	textureBuffer = byteBuf.asFloatBuffer();
    	textureBuffer.put(texture);
    	textureBuffer.position(0);
		
		//Buffer for indexes
		indexBuffer = ByteBuffer.allocateDirect(indices.length * 1);
	    indexBuffer.put(indices);
	    indexBuffer.position(0);
	}
	
	/**
	 * Draw the panel
	 * @param poi POI to draw 
	 * @param gl OpenGL context to draw on
	 * @param context Android context used to build the texture
	 */
    public void draw(Poi poi, GL10 gl, Context context)
    {    	
    	// Any exception is printed and swallowed, so draw never throws.
    	try{
			//Generate panel texture for the poi
			poi.drawPanelTexture(gl, context);
		    		
    		//Rotate according the poi
			gl.glRotatef(poi.getAngle(), 0, 0, 1);
			// The same rotation is applied to the poi's transformation array, keeping it in step
			// with the GL matrix.
			android.opengl.Matrix.rotateM(poi.getTransformation(), 0, poi.getAngle(), 0, 0, 1);
			
			//Displace away according collision height
			gl.glTranslatef(poi.getCollisionHeight()* 1, 0, poi.getCollisionHeight()* 2.5f);
			// At height 0 the translation is identity, so skipping it leaves the array equal to
			// the GL matrix.
			if (poi.getCollisionHeight() > 0){
				android.opengl.Matrix.translateM(poi.getTransformation(), 0, poi.getCollisionHeight()* 1, 0, poi.getCollisionHeight()* 2.5f);
			}
				
			gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureManager.getTexture(poi.getPanelTextureIndex()));

	    	// Enable the vertex and texture state
	    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		    //Define the vertex pointer, which points to the vertexBuffer
		    gl.glFrontFace(GL10.GL_CCW);
			// 3 floats per vertex with stride 0 (tightly packed); 6 indexes draw two triangles.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			//Set the texture coordinate pointer to the texture buffer
		    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			// Draw all the vertices as triangles, from the indexBuffer
		    gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
			// Disable the vertices buffer
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			 gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }  
    
    
	public int getMinCollisionAngle() {
		return minCollisionAngle;
	}

	/**
	 * The centre of the quad at x = 14, y −2..2, z −4..−2 is (14, 0, −3), with w = 1 for matrix
	 * multiplication.
	 */
	public float[] getPanelCenter() {
		return panelCenter;
	}

	public float getTouchRadio() {
		return touchRadio;
	}
}
