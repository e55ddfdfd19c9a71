package com.belsanex.arcore.ar;

import android.graphics.PixelFormat;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.Surface;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.ModelManager;
import com.belsanex.arcore.model.Poi;
import com.belsanex.arcore.utils.Language;
import com.belsanex.arcore.utils.SensorManager;
import com.belsanex.arcore.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Clase que se ocupa de dibujar la vista aumentada con OpenGL.
 * 
 */
public class ARRenderer extends GLSurfaceView implements GLSurfaceView.Renderer {
	/** Lista que contiene los puntos que se dibujan en la aplicación */
	protected List<GeoPoi> pois = new Vector<GeoPoi>();
	
	/** Lista que contiene los poi tocados por el usuario */
	protected List<GeoPoi> touchedPois = new Vector<GeoPoi>();
	
	/** Ultima localización utilizada para calcular los puntos de la aplicación **/
	protected Location updatedLocation = null;
	
	/** Ultima localización utilizada para reordenar los puntos de la aplicación **/
	protected Location updatedLocationNear = null;
	
	/** Contendrá el paniel que se utilizará para dibujar las etiquetas **/
	protected Panel panel;
	
	/** Contendrá la flecha que indicará la dirección de los puntos de interes **/
	protected Arrow arrow;
	
	/** Instancia de la vista que ofrece el contexto */
	protected ARView arView;
	
	/** Fecha de cuando se muestra el último mensaje */
	protected long messageTime = 0;
	
	/** Indica si hay que mostrar los pois o el mensaje con la precisión del gps */
	protected boolean showPoisMessage = true;
	
	/** Tiempo que se espera para permitir bajar el panel automaticamente */
	protected long blockingTime =  new Date().getTime();
	
	/** Tiempo que se espera para permitir borrar las etiquetas tocadas por el usuario */
	protected long touchTime = 0;
	
	/** Indica si la vista esta en vertical o no */
	protected boolean vertical = true;
	
	/** Indica cual es la última orientación */
	protected int orientation = SensorManager.TOP;
		
	/**
	 * True while a drag is in progress; it stops the decay in moveObjectsBackToCenter.
	 */
	protected boolean isMoving = false;
	
	/** Pos actual de movimiento */
	protected float movementX = 0;
	protected float movementY = 0;
	/** Ultima posicion de la pantalla donde pulso el usuario */
	protected float oldY = 0;
	protected float oldX = 0;
	
	/** Factor para calcular el movimiento */
	protected final float TOUCH_SCALE = 0.05f;
	
	/** Indicará el movimiento exterior realizado por el ususer en la vista*/
	protected final int yLayoutMovement;

	/**
	 * Constructor
	 * @param arView Vista de la aplicación
	 */
	public ARRenderer(ARView arView) {
		super(arView);
		
		this.arView = arView;
		yLayoutMovement = arView.getyMovement();

		// RGBA 8888 with a 16-bit depth buffer, a translucent holder and a clear alpha of 0 keep
		// the GL surface see-through over the views behind it.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		setRenderer(this);
		requestFocus();
		setFocusableInTouchMode(true);
		
		// Se crean las diferentes vistas que se puden utilizar para dibujar los puntos
		panel = new Panel();
		arrow = new Arrow();

		touchedPois = new Vector<GeoPoi>();
		
		pois = ARCore.getCore().getModel().getPoisToShow();
		final CountDownLatch latch = new CountDownLatch(1);
		
		// Se utilizará este thread para esperar por una localización en la primera
		// carga de puntos
		Thread thread = new Thread() {
			public void run() {
				try {
					// The thread waits on the latch handed to updateNearestPois below. It is
					// started first so it is already waiting when the load begins.
					synchronized (latch) {
						latch.await();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Location loc = ARCore.getLocation();
				
				updatedLocation = loc;
				updatedLocationNear = loc;
				ModelManager.updatePoisAngleAndDistance(ARCore.getCore().getModel().getNearestPois(), updatedLocation);
				
				pois = ARCore.getCore().getModel().getPoisToShow();
				vertical = SensorManager.isVertical();				
				int activeView = ARCore.getCore().getAr().getActiveView(vertical);
				
				updateCollisionHeight(pois, activeView);
			}
		};
		thread.start();
		
		// Arrancamos un thread para que cargue los puntos 
		if(ARCore.getCore().getModel().generateLoadPoisURL().startsWith("http")) {
			ARCore.getCore().getModel().setLoadingPois(true);
		}
		ARCore.getCore().getModel().updateNearestPois(arView, latch);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Avoids a division by zero in the aspect ratio.
		if (h == 0) {
			h = 1;
		}

		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// A later surface change starts again from identity instead of the previous projection.
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, (float) w / (float) h, 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		TextureManager.startTextures(gl, arView);

		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClearDepthf(1.0f);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glEnable(GL10.GL_BLEND);

		// With depth testing off, draw order decides overlap. drawPanels and drawArrows run
		// backwards, so the first poi is drawn on top.
		gl.glDisable(GL10.GL_DEPTH_TEST);		

		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glEnable(GL10.GL_SMOOTH);

		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT,
				GL10.GL_NICEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
		arView.updateChangeViewButtons();
		
		//Borramos todas las texturas
		TextureManager.cleanTextures(ARCore.getCore().getModel().getNearestPois(),gl);		
	}

	public void onDrawFrame(GL10 gl) {
		try {
						
			vertical = SensorManager.isVertical();
			orientation = SensorManager.getOrientation();
			
			if (SensorManager.isVerticalChanged()) {
				// Si se cmabia la vertical, borramos las texturas
				SensorManager.setVerticalChanged(false);
				SensorManager.setOrientationChanged(false);
				
				TextureManager.setTexturesToUpdate(ARCore.getCore().getModel().getNearestPois());

				
				
				// A true result closes the activity. Otherwise the layout is reloaded, drag
				// offsets are reset and a reorder is forced.
				boolean finish = ARCore.getCore().getAr().changeOrientation(vertical, arView);
				if(finish){
					arView.finish();					
				}else{
					arView.loadLayout(orientation, true);
					movementX=0;
					movementY = 0;
					updatedLocationNear = null;	
				}
				
				
				
			} else {
				if(SensorManager.isOrientationChanged()) {
					//Se ha camibado la orientación
					SensorManager.setOrientationChanged(false);
					arView.loadLayout(orientation, true);
				}else{
					// Each frame works on its own copy of the rotation matrix. Each poi also gets
					// its own clone, because drawPanels translates it in place.
					float[] matrix = SensorManager.getRotationMatrix().clone();
					
					final Location loc = ARCore.getCore().getModel().getLocation();
					

					int activeView = ARCore.getCore().getAr().getActiveView(vertical);
					
					moveObjectsBackToCenter();
					
					// Si se ha movido la distancia minima entre las localizaciones para progatr nuevos puntos se vuelven a calcular.
					if ((pois.size() == 0 || updatedLocation == null ||
							Utils.getDistanceBetween(updatedLocation.getLatitude(), updatedLocation.getLongitude(), loc.getLatitude(), loc.getLongitude()) >ARCore.getCore().getConfiguration().getUpdateDistance()) && !ARCore.getCore().getModel().isLoadingPois()) {
						updatedLocation = loc;
						updatedLocationNear = loc;
						final CountDownLatch latch = new CountDownLatch(1);
						Thread thread = new Thread() {
							public void run() {
								try {
									latch.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								ModelManager.updatePoisAngleAndDistance(ARCore.getCore().getModel().getNearestPois(), updatedLocation);
								pois = ARCore.getCore().getModel().getPoisToShow();	
								updateCollisionHeight(pois, activeView);
							}
						};
						thread.start();
						
						// Arrancamos un thread para que cargue los puntos 
						if(ARCore.getCore().getModel().generateLoadPoisURL().startsWith("http")) {
							ARCore.getCore().getModel().setLoadingPois(true);
						}
						ARCore.getCore().getModel().updateNearestPois(arView, latch);
					} 

					// A cheaper reorder recomputes angle and distance on the loaded pois without
					// reloading. A null updatedLocationNear forces it.
					if (updatedLocationNear == null || Utils.getDistanceBetween(updatedLocationNear.getLatitude(), updatedLocationNear.getLongitude(), loc.getLatitude(), loc.getLongitude()) >ARCore.getCore().getConfiguration().getReorderDistance()) {
						updatedLocationNear = loc;
						ModelManager.updatePoisAngleAndDistance(ARCore.getCore().getModel().getNearestPois(), loc);
						pois = ARCore.getCore().getModel().getPoisToShow();	
							
						updateCollisionHeight(pois, activeView);
					}

					for (int i = 0; i < pois.size(); i++) {
						pois.get(i).setTransformation(matrix.clone());						
					}
					
					updateStatusMessage(loc);
					
					// The selection is cleared each blocking period. Taps reset blockingTime, so a
					// selection lasts at least that long after a tap.
					if(new Date().getTime()-blockingTime>ARCore.getCore().getConfiguration().getBlockingTime()) {
						blockingTime = new Date().getTime();
						ARCore.getCore().getModel().setSelectedPoi(null);
					}
					
					drawInfoPanel();
					
					
					synchronized (pois) {						
									
						// The touched group expires once the blocking time has passed since the
						// last tap.
						if(touchTime>0 && touchedPois!=null && touchedPois.size()>0&& (new Date().getTime()-touchTime)>ARCore.getCore().getConfiguration().getBlockingTime()){							
							touchedPois = new Vector<GeoPoi>();
							touchTime=0;
						}
						
						
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT
								| GL10.GL_DEPTH_BUFFER_BIT);
		
						gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);					
						
						gl.glLoadIdentity();
						gl.glLoadMatrixf(matrix, 0);				
						
						switch(activeView) {
							case ARManager.FLOATING_PANEL:
								arView.drawRadar(false, true);
								drawPanels(gl);
								arView.updateMiniRadar(pois);
							break;
							case ARManager.FLOATING_ARROW:
								arView.drawRadar(false, false);
								drawArrows(gl,matrix);
							break;
							case ARManager.RADAR:
								arView.drawRadar(true, false);
								arView.updateRadar(pois,touchedPois);
							break;
						}
					}
		
				}
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		final float y = event.getY();
		final float x = event.getX();
		
		boolean consumed=false;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (pois) {
				List<GeoPoi> touchedBefore = touchedPois;
				
				touchedPois = new Vector<GeoPoi>();
				touchTime=0;
				boolean touched = false;
				int activeView = ARCore.getCore().getAr().getActiveView(vertical);
	
				if(activeView==ARManager.RADAR){
	
					//Se comprueban los puntos que se han tocado en el radar
					for (int i = 0; i < pois.size(); i++) {
						GeoPoi poi = pois.get(i);
	
						// yLayoutMovement offsets the touch for the layout shift. The threshold is
						// a fraction of the width in density-independent units. Example: width 360
						// gives a radius of 20 at density >= 1 and 16 below it.
						int dist = (int) Math.sqrt(Math.pow(poi.getRadarX()-x, 2)+Math.pow(poi.getRadarY()-y+yLayoutMovement, 2));
						
						final float screenDens = ARCore.getCore().getConfiguration().getScreenDensity();
						final float screenWidth = ARCore.getCore().getConfiguration().getScreenWidth()/screenDens;
						
						if ((screenDens >= 1 && dist < (int) (screenWidth*0.05714285714285715)) || (screenDens < 1 && dist < (int) (screenWidth*0.04642857142857143))) 			{
							touched = true;
							touchedPois.add(poi);
						}
					}
	
					// si no se ha tocado ningún punto se desactiva el selected
					if(!touched){
						ARCore.getCore().getModel().setSelectedPoi(null);
						drawInfoPanel();
					}	
					
					boolean isTouching=false;
					
					//Se comprueba si se ha tocado en punto existente
					if(touchedPois.size()>0 && touchedBefore.size()>0){
						int i = 0;
						while(i<touchedBefore.size()&& !isTouching) {
							isTouching = touchedPois.contains(touchedBefore.get(i));
							i++;
						}
						if(isTouching){
							blockingTime = new Date().getTime();
							// i was incremented after the match, so i-1 is the earlier poi that
							// was found again.
							ARCore.getCore().getModel().setSelectedPoi(touchedBefore.get(i-1));
							TextureManager.setTexturesToUpdate(pois);
							drawInfoPanel(touchedBefore.get(i-1));
							
							// The earlier group is kept and touchTime restarted, so further taps
							// inside the same cluster keep resolving against it.
							touchedPois = touchedBefore;
							touchTime = new Date().getTime();
						}
					}
					
					//Si no se ha tocdado un punto existente se comrpueban los demás.
					if(!isTouching) {			
						// Si se ha detectado una colision, se oculta el panel 
						// y se muestra el panel informativo del punto tocado.
						if (touchedPois.size() == 1) {
							blockingTime = new Date().getTime();
							ARCore.getCore().getModel().setSelectedPoi(touchedPois.get(0));
							TextureManager.setTexturesToUpdate(pois);
							drawInfoPanel(touchedPois.get(0));
							// A single hit clears the group, so the next tap starts fresh.
							touchedPois = new Vector<GeoPoi>();
						} else if(touchedPois.size()>1){
							
							Poi selectedPoi = ARCore.getCore().getModel().getSelectedPoi();
							if(selectedPoi!=null) {
								selectedPoi.setUpdateTexture(true);
							}
							ARCore.getCore().getModel().setSelectedPoi(null);
							// With several overlapping hits the group is kept, and touchTime
							// starts the timeout that clears it in onDrawFrame.
							touchTime = new Date().getTime();
							drawInfoPanel(touchedPois.get(0));
						} else if(!touched){
							Poi selectedPoi = ARCore.getCore().getModel().getSelectedPoi();
							if(selectedPoi!=null) {
								selectedPoi.setUpdateTexture(true);
							}
							
							ARCore.getCore().getModel().setSelectedPoi(null);
							if(pois.size()>0){
								drawInfoPanel(pois.get(0));
							}
						}
					}
	
	
				} else {
					
					float screenDens = ARCore.getCore().getConfiguration().getScreenDensity();
					
					final float SCREEN_WIDTH = ARCore.getCore().getConfiguration().getScreenWidth()/screenDens;
					final float SCREEN_HEIGHT = ARCore.getCore().getConfiguration().getScreenHeight()/screenDens;
					
					final float ASPECT = SCREEN_WIDTH/SCREEN_HEIGHT;					
					
					//Creamos un rayo que va desde el centro de la pantalla (eje de vista de la camara) hasta 
					//el poi tocado por el usuario
					// The touch is in pixels and the screen sizes above in dp, so it is scaled too.
					float centered_y = SCREEN_HEIGHT - y/screenDens - SCREEN_HEIGHT/2;
					float centered_x = x/screenDens - SCREEN_WIDTH/2;
				    
				    float unit_x = centered_x/(SCREEN_WIDTH/2);
				    float unit_y = centered_y/(SCREEN_HEIGHT/2);
				    
				    // PI/8 is half of the 45° field of view, and 0.1 is the near plane; both must
				    // match the gluPerspective call in onSurfaceChanged or taps will miss.
				    // Example: near_height = 0.1*tan(22.5°) ≈ 0.0414.
				    double frustum_half_fov_rad = Math.PI/8;
				    float near_height = 0.1f * (float)Math.tan(frustum_half_fov_rad);
				    
				    
				    float[] ray_wor = new float[4];
				    ray_wor[0] = unit_x*near_height*ASPECT;
				    ray_wor[1] = unit_y*near_height;
				    ray_wor[2] = -0.1f;
				    // w = 0 marks a direction, so the matrix rotates it without translating it.
				    // The start point below uses w = 1 and is translated.
				    ray_wor[3] = 0f;
				    
				    float[] ray_start_wor = new float[4];
				    ray_start_wor[0]=0;
				    ray_start_wor[1]=0;
				    ray_start_wor[2]=0;
				    ray_start_wor[3]=1;
				    
				    float[] ray_wor_transformation = new float[4];
				    float[] ray_start_wor_transformation = new float[4];
				    
				    
				    // Se comprueba si el rayo colisiona con algún objeto de la vista.
				    boolean touch=false;
				    GeoPoi poi = null;
				    
				    // The loop stops at the first hit, so poi holds the hit element and earlier
				    // entries in the list win.
				    for (int i = 0; i < pois.size()&& !touch; i++) {
				    	poi = pois.get(i);
					    if(poi.getTransformation()!=null){
					    
						    float[] rot = new float[16];
						    // The ray is moved into each poi's local space, where the panel or
						    // arrow center and the touch radius are defined.
						    Matrix.invertM(rot, 0, poi.getTransformation(), 0);
						    
						    Matrix.multiplyMV(ray_wor_transformation, 0, rot, 0, ray_wor, 0);
						    Matrix.multiplyMV(ray_start_wor_transformation, 0, rot, 0, ray_start_wor, 0);
						    
						    switch(activeView) {
						    	case ARManager.FLOATING_PANEL:
						    		touch = getCollision(ray_wor_transformation,ray_start_wor_transformation,panel.getPanelCenter(), panel.getTouchRadio());
						    	break;
						    	case ARManager.FLOATING_ARROW:
						    		touch = getCollision(ray_wor_transformation,ray_start_wor_transformation,arrow.getArrowCenter(), arrow.getTouchRadio());
							    break;
						    }
					    }					    
				    }
				    
				    if(touch){
					    ARCore.getCore().getModel().setSelectedPoi(poi);
						poi.onClick(arView);
				    }				    

			    }
			}
			
			oldY=y;
			oldX=x;
			
			consumed=true;
		} else	if (event.getAction() == MotionEvent.ACTION_MOVE) {
			isMoving = true;
			float dy = oldY - y;
			float dx = oldX - x;
			
			// Example: a 100-pixel drag moves the offset by 5 units.
			movementY += -dy * TOUCH_SCALE;
			movementX += -dx * TOUCH_SCALE;
			
			oldY=y;
			oldX=x;
			
			
			consumed=true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isMoving = false;
		}		
			

		return consumed;
	}
	
	/**
	 * Método para actualizar la altura de coisión de todos los puntos, dependiendo de la vista.
	 * @param pois Lista de puntos a los que hay que cambiar la altura.
	 */
	protected void updateCollisionHeight(List<GeoPoi> pois, int activeView) {
		switch(activeView) {
			case ARManager.FLOATING_PANEL:
				ARManager.updateCollisionHeight(pois, panel.getMinCollisionAngle());
			break;
			default:
				ARManager.updateCollisionHeight(pois, arrow.getMinCollisionAngle());
			break;
		}
	}
	
	/**
	 * When not dragging, offsets decay by 5% per frame and snap to 0 below 0.1. Example: 1.0 needs
	 * about 45 frames.
	 */
	protected void moveObjectsBackToCenter() {
		if(!isMoving){
			if(Math.abs(movementY)<0.1){
				movementY=0;
			}else{
				movementY*=0.95f;
			}
			
			if(Math.abs(movementX)<0.1){
				movementX=0;
			}else{
				movementX*=0.95f;
			}
		}
	}
	
	/**
	 * Método para actualizar el mensaje de estado
	 * @param loc Localización actual
	 */
	protected void updateStatusMessage(Location loc) {
		// Messages alternate every status period. messageTime 0 shows one on the first frame, and
		// since the flag starts true, the accuracy message comes first.
		if((messageTime==0) || (new Date().getTime()-messageTime>ARCore.getCore().getConfiguration().getStatusMessageTime())) {
			messageTime=new Date().getTime();
			showPoisMessage = !showPoisMessage;
			if(showPoisMessage){ 
				if(!ARCore.getCore().getModel().isLoadingPois()) {
					arView.setMessage(pois.size()+" "+Language.getString("pois_found"));
				} else {
					arView.setMessage(Language.getString("loading"));
				}
			}else{
				//Mostramos un mensaje con la precisión de la localización
				arView.setMessage(Language.getString("gps_error")+Utils.getDistanceToString(loc.getAccuracy()));
			}
		}
	}
	
	/**
	 * Método que debe dibujar la ventana de información de un poi (thread ui)
	 * @param poi Punto cuya información se muestra.
	 */
	public void drawInfoPanel(final Poi poi) {
		arView.drawInfoPanel(poi.drawInfoPanel(arView));
	}
	
	/**
	 * Método que debe dibujar la ventana de información del primer POI (thread ui)
	 */
	public void drawInfoPanel() {
		// Info is shown only in view 4. A selection no longer in the list falls back to the first
		// poi and restarts the blocking time.
		if(ARCore.getCore().getAr().getActiveView(vertical)==4) {
			Poi poi = ARCore.getCore().getModel().getSelectedPoi();
			if(poi!=null && pois.contains(poi)) {
				arView.drawInfoPanel(poi.drawInfoPanel(arView));
			} else if(pois.size()>0 && ((poi==null || !pois.contains(poi)))) {
				ARCore.getCore().getModel().setSelectedPoi(null);
				blockingTime =  new Date().getTime();
				arView.drawInfoPanel(pois.get(0).drawInfoPanel(arView));
			} else{
				arView.drawInfoPanel(null);
			}
		} else {
			arView.drawInfoPanel(null);
		}
	}
	
	/**
	 * Método para dibujar y rotar todos los poi de la realidad aumentada en vista por paneles + mapa
	 * @param gl Instancia de la clase GL
	 */
	public void drawPanels(GL10 gl) {			
		for (int i = pois.size()-1; i >= 0; i--) {
			
			gl.glPushMatrix();
			// The push only applies in the drag direction matching the screen rotation. The poi
			// transformation is translated too, so hit testing sees the displaced panel.
			if(orientation==Surface.ROTATION_0 && movementY>0){
				gl.glTranslatef(0, 0, -movementY);
				Matrix.translateM(pois.get(i).getTransformation(), 0, 0, 0, -movementY);
			}else if(orientation==Surface.ROTATION_180 && movementX<0){
				gl.glTranslatef(0, 0, movementX);
				Matrix.translateM(pois.get(i).getTransformation(), 0, 0, 0, movementX);
			}else	if(orientation==Surface.ROTATION_270&& movementX>0){
				gl.glTranslatef(0, 0, -movementX);
				Matrix.translateM(pois.get(i).getTransformation(), 0, 0, 0, -movementX);
			}
			
			panel.draw(pois.get(i), gl,arView);
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Método para dibujar y rotar todos los poi de la realidad aumentada en vista por mapa + flechas
	 * @param gl Instancia de la clase GL
	 */
	public void drawArrows(GL10 gl,float[] rotationMatrix) {
		
		for (int i = pois.size()-1; i >= 0; i--) {		
			gl.glPushMatrix();				
			// The modelview is replaced by translate × rotation, and the same product is stored in
			// the poi for hit testing.
			if (movementX!=0 || movementY!=0) {	
				gl.glLoadIdentity();
				
				gl.glTranslatef(movementX, -movementY, 0);
				float[] temp = new float[16];
				float[] temp2 = new float[16];
				

				Matrix.setIdentityM(temp, 0);
				Matrix.translateM(temp, 0, movementX, -movementY, 0);
				Matrix.multiplyMM(temp2, 0, temp, 0, rotationMatrix, 0);
				pois.get(i).setTransformation(temp2);
				
				gl.glMultMatrixf(rotationMatrix, 0);					
			}	
			arrow.draw(pois.get(i),gl,arView);	
			gl.glPopMatrix();	
		}
	}
	
	/**
	 * Ray-sphere test: solves |origin + t*vector - center|² = touchRadio² as a*t² + b*t + c = 0. A
	 * negative discriminant means a miss; a hit needs at least one root t >= 0, so the sphere lies
	 * ahead of the ray start. Example: origin (0,0,0), vector (0,0,-1), center (0,0,-5), radius 1
	 * gives a=1, b=-10, c=24, d=4, t=6 and t=4, so it is a hit.
	 */
	protected boolean getCollision(float[] vector, float[] origin, float[] objectCenter, float touchRadio) {		
		float a = (float) (Math.pow(vector[0], 2)+Math.pow(vector[1], 2)+Math.pow(vector[2], 2));	
		float b = 2*origin[0]*vector[0]-2*vector[0]*objectCenter[0]+2*origin[1]*vector[1]-2*vector[1]*objectCenter[1]+2*origin[2]*vector[2]-2*vector[2]*objectCenter[2];
		float c = (float) (Math.pow(origin[0], 2)+Math.pow(objectCenter[0], 2)-2*origin[0]*objectCenter[0]+Math.pow(origin[1], 2)+Math.pow(objectCenter[1], 2)-2*origin[1]*objectCenter[1]+Math.pow(origin[2], 2)+Math.pow(objectCenter[2], 2)-2*origin[2]*objectCenter[2]-Math.pow(touchRadio, 2));
		
		float d = (float) Math.pow(b, 2)-4*a*c;
		
		boolean touch = false;
		if(d<0) {
			touch = false;
		}else if(d>=0) {		
			d = (float) Math.sqrt(d);
			float t1 = (-b + d) / (2 * a);
			float t2 = (-b - d) / (2 * a);
			
			if(t1>=0 || t2 >=0){
				touch = true;
			}
		}
		
		return touch;
	}
	
	public List<GeoPoi> getPois() {
		synchronized (pois) {
			return pois;
		}
	}
}
