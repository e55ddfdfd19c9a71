package com.belsanex.arcore.ar;

import android.content.Context;
import android.opengl.Matrix;

import com.belsanex.arcore.model.Poi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured quad drawn for a POI, with fixed collision and touch settings.
 */
public class Arrow {
	protected float vertex[]; // arrow vertices
	protected float arrowCenter[];
	//entero que indica el angulo mas pequenyo que reconoce colision
	protected int minCollisionAngle;
	//radio que indica el area de ataque
	protected  float touchRadio;
	protected byte[] indices;
	protected float[] texture;
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer textureBuffer;
	protected ByteBuffer indexBuffer;

	public Arrow(){
		minCollisionAngle = 20;
		touchRadio = 1.5f;
		// Quad spans x 2 to 6 and y -1 to 1 at z -16, so its center is (4, 0, -16). The fourth
		// value 1 lets it be multiplied as a homogeneous point.
		vertex = new float[]{
				2.0f, -1.0f, -16.0f,	//bottom left
				6.0f, -1.0f, -16.0f,	//bottom right
				6.0f, 1.0f, -16.0f,		//top right
				2.0f, 1.0f, -16.0f		//top left
		};
		arrowCenter = new float[]{
				4.0f, 0.0f, -16.0f, 1.0f
		}; //center of the arrow
		// Bottom vertices take v = 1 and top ones v = 0, so the texture is flipped vertically
		// relative to vertex y.
		texture = new float[] {
				//Mapping coordinates for the vertices
				0.0f, 1.0f,		// top left 		(V3)
				1.0f, 1.0f,		// top right 		(V4)
				1.0f, 0.0f,		// bottom right 	(V2)
				0.0f, 0.0f		// bottom left 		(V1)
		};
		indices = new byte[] {
				0, 1, 2, //first triangle (bottom left - bottom right - top right)
				2, 3, 0 //second triangle (top right - top left - bottom left)
		};
		// Four bytes per float, in native order, in a direct buffer so GL can read it.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertex.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertex);
		((Buffer) vertexBuffer).position(0);
		byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(texture);
		((Buffer) textureBuffer).position(0);
		// Indices are single bytes, so byte order does not matter.
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);		
	}

	/**
	 * Draw the arrow
	 * @param gl
	 */
	public void draw(Poi p,GL10 gl,Context ctx) {
		try{			
			//bind the texture for the arrow and draw it
			p.drawArrowTexture(gl, ctx);
			// The GL matrix and the POI's stored transformation get the same rotation and
			// translation, keeping the stored matrix in step with what is drawn.
			gl.glRotatef(p.getAngle(), 0.0f, 0.0f, 1.0f); //rotate the arrow to point to the position
			Matrix.rotateM(p.getTransformation(), 0, p.getAngle(), 0.0f, 0.0f, 1.0f);
			if (p.getCollisionHeight()>0){
				// Shifts along the rotated x axis by 4.1 per unit of collision height, e.g. height
				// 2 gives 8.2.
				gl.glTranslatef(p.getCollisionHeight() * 4.1f, 0.0f, 0.0f); //translate the arrow to point right
				Matrix.translateM(p.getTransformation(), 0, p.getCollisionHeight() * 4.1f, 0.0f, 0.0f);
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureManager.getTexture(p.getArrowTextureIndex()));
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glFrontFace(GL10.GL_CCW);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
					GL10.GL_UNSIGNED_BYTE, indexBuffer);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public int getMinCollisionAngle(){
		return minCollisionAngle;
	}

	public float getTouchRadio(){
		return touchRadio;
	}

	public float[] getArrowCenter(){
		return arrowCenter;
	}
}
