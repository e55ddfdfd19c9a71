package com.belsanex.arcore.ar;

import android.content.Context;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.Poi;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class manages the textures used in the AR rendering
 */
public class TextureManager {

	/** Total textures number */
	protected final static int TEXTURES_SIZE = 200;
	
	/** Array that contains the textures */
	protected static int[] textures = new int[TEXTURES_SIZE];
	
	/** Array that marks used and free textures */
	protected static boolean[] usedTextures = new boolean[TEXTURES_SIZE];

	/** Initialize the textures */
	static {
		// Clears every used flag once, when the class loads.
		initTextures();
	}
	
	/** Sets all the textures like free textures */
	public static final void initTextures() {
		// Every method that reads or writes usedTextures locks on the textures array.
		synchronized(textures) {
			for (int i = 0; i < TEXTURES_SIZE; i++) {
				usedTextures[i] = false;
			}
		}
	}
	
	/**
	* Takes a texture away from a POI and returns its index in the textures array
	* 
	* @param gl OpenGL ES reference
	* @return freed texture index, or -1 if none could be freed
	*/
	protected static final int freeTexture(GL10 gl) {
		
		
		List<GeoPoi> pois = ARCore.getCore().getModel().getPois();

		// Prefers POIs that are not among the nearest ones
		int textureId = -1, k = 0;
		boolean found = false;
		
		List<GeoPoi> nearestPois = ARCore.getCore().getModel().getNearestPois();
		
		// Evicts from POIs outside the nearest list only while such POIs exist; otherwise it takes
		// one back from the nearest list.
		if (pois!=null && pois.size()>0 && nearestPois!=null && pois.size()>nearestPois.size()) {
			while (k < pois.size() && found == false) {
				if (!nearestPois.contains(pois.get(k))) {
					
					// Finds a poi that have textures or whose resources is not free 
					if (pois.get(k).getArrowTextureIndex() != -1) {
						found = true;
						textureId = pois.get(k).getArrowTextureIndex();
						pois.get(k).setArrowTextureIndex(-1);
						// Marks the POI so its texture is rebuilt later.
						pois.get(k).setUpdateTexture(true);
						// Deletes the GL texture name stored at textures[textureId] only. The slot
						// keeps its used flag, so the caller can take over that index directly.
						gl.glDeleteTextures(1, textures, textureId);
					} else if (pois.get(k).getPanelTextureIndex() != -1) {
						found = true;
						textureId = pois.get(k).getPanelTextureIndex();
						pois.get(k).setPanelTextureIndex(-1);
						pois.get(k).setUpdateTexture(true);
						gl.glDeleteTextures(1, textures, textureId);
					}
				}
				
				k++;
			}
		} else {
			
			if (nearestPois!=null && nearestPois.size()>0) {
				// Scans the nearest list from its last entry backwards.
				k = nearestPois.size() - 1;
				while (k>=0 && found == false) {
					// Finds a poi that have textures or whose resources is not free 
					if (nearestPois.get(k).getArrowTextureIndex() != -1) {
						found = true;
						textureId = nearestPois.get(k).getArrowTextureIndex();
						nearestPois.get(k).setArrowTextureIndex(-1);
						nearestPois.get(k).setUpdateTexture(true);
						gl.glDeleteTextures(1, textures, textureId);
					} else if (nearestPois.get(k).getPanelTextureIndex() != -1) {
						found = true;
						textureId = nearestPois.get(k).getPanelTextureIndex();
						nearestPois.get(k).setPanelTextureIndex(-1);
						nearestPois.get(k).setUpdateTexture(true);
						gl.glDeleteTextures(1, textures, textureId);
					}
					
					k--;
				}
			}
		}
		
		// Returns -1 when no POI held an arrow or panel index.
		return textureId;
	}
	
	
	public static final int updateTextureId(GeoPoi poi, GL10 gl) {
		synchronized (textures) {
			
			// Saves a free resource, if any is free
			int id=0;
			// First-fit scan, so the lowest free index always wins.
			while (id < TEXTURES_SIZE && usedTextures[id] == true) {
				id++;
			}
			if (id < TEXTURES_SIZE) {
				usedTextures[id] = true;
			} else {
				// If all the resources are being used, it frees a texture
				// calling freeTexture method
				id = freeTexture(gl);
			}
			
			return id;
		}
	}
	
	
	public static final void cleanTextures(List<GeoPoi> pois, GL10 gl) {
		synchronized (textures) {
			
			if (pois!=null && pois.size()>0) {
				for (int j = 0; j<pois.size(); j++) {
					Poi poi = pois.get(j);
				
					// Releases at most one texture per POI per call. The panel index is freed only
					// when the POI has no arrow index.
					if (poi.getArrowTextureIndex() != -1) {
						gl.glDeleteTextures(1, textures, poi.getArrowTextureIndex());
						usedTextures[poi.getArrowTextureIndex()] = false;
						
						poi.setArrowTextureIndex(-1);
						poi.setUpdateTexture(true);
					} else if (poi.getPanelTextureIndex() != -1) {
						gl.glDeleteTextures(1, textures, poi.getPanelTextureIndex());
						usedTextures[poi.getPanelTextureIndex()] = false;
						
						poi.setPanelTextureIndex(-1);
						poi.setUpdateTexture(true);
					}
					
				}
				
			}
		}
	}
	
		
	
	
    /**
     * Get a texture
     * 
     * @return OpenGL texture name stored at the given index
     */
	public static final int getTexture(int i) {
		return textures[i];
	}
	
	public static void startTextures(GL10 gl, Context c) {
		// Fills all TEXTURES_SIZE slots with GL texture names. Until this runs, getTexture returns
		// 0 for every slot.
		gl.glGenTextures(textures.length, textures, 0);
	}
	
	public static void setTexturesToUpdate(List<GeoPoi> pois) {
		if (pois!=null && pois.size()>0) {
			for (int i=0; i<pois.size(); i++) {
				pois.get(i).setUpdateTexture(true);
			}
		}
	}
	
	
}
