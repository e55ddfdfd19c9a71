package com.belsanex.arcore.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Image reference with lazy loading. Only id and URL are serialized, so the drawable must be
 * loaded again after deserialization.
 */
public class GeoImage implements Serializable{
	private static final long serialVersionUID = 1L;

	protected String id;
	protected String imageURL;
	protected volatile Drawable image = null;
	
	/**
	 * Set while a background download runs. Until it ends, a later call for a remote URL with no
	 * image returns null instead of starting another download.
	 */
	protected volatile boolean loading = false;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public Drawable getImage(){
		// wait=true loads synchronously through Utils.getImage, even for http URLs. The result is
		// not cached.
		return getImage(null, false, true);
	}
	
	public Drawable getImage(Context ctx, boolean link){
		// wait=false sends http URLs to a background download and returns null right away.
		return getImage(ctx, link, false);
	}
	
	public Drawable getImage(Context ctx, boolean link, boolean wait){
		Drawable im;
		// a remote image already being downloaded is not requested again
		if (this.image==null && (!loading || !imageURL.startsWith("http"))){
			im = null;
			if (im==null && this.imageURL.startsWith("http") && !wait){
				loading = true;
				final Context myContext = (ctx==null?ARCore.getCore().getAppContext():ctx);
				Thread th = new Thread(){
					@Override
					public void run() {
						// The download result is stored in the field, so later calls return it. A
						// failed download is tried again on a later call.
						GeoImage.this.image = Utils.downloadImage(myContext, id, imageURL);
						loading = false;
					}
				};
				th.start();
	    	}else{
	    		im = Utils.getImage(this.imageURL, (ctx==null?ARCore.getCore().getAppContext():ctx));
	    	}
			// Only a synchronous load can be cached here. The remote branch leaves im as null.
			if (link) image = im;
		}else{
			im = this.image;
		}
		return im;
	}
	
	public Drawable getDrawable(){
		return image;
	}
	
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o instanceof GeoImage){
			GeoImage gi = (GeoImage)o;
			res = id.equalsIgnoreCase(gi.id);
		}
		return res;
	}
	
	/**
	 * Drawable is not serializable. After reading, image is null and loading is false.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(id);
		out.writeObject(imageURL);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		id = (String)in.readObject();
		imageURL = (String)in.readObject();
	}
	
	public String getImageURL() {
		return imageURL;
	}
	
	/**
	 * The image must be a BitmapDrawable. Any other type is only logged and stays set. After a
	 * free, a later call loads the image again.
	 */
	public void free(){
		try{
			if (this.image!=null){
				((BitmapDrawable)this.image).getBitmap().recycle();
				this.image = null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
