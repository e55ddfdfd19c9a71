/*
 * Draws a radar of pois: the radar image, then each poi's icon placed by bearing and by distance
 * scaled against the last poi, with touched pois drawn last and fanned out around the first
 * touched one. onDraw uses getBounds, which turns a poi into a box via getDistance and stores the
 * box centre in the poi, and draw, which dims untouched icons while any poi is touched. setBig
 * rescales all sizes from the screen width and density and switches untouched pois to the
 * getHazimuth heading. big is also the lock shared by setBig and onDraw.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.Poi;
import com.belsanex.arcore.utils.SensorManager;

import java.util.List;
import java.util.Vector;

public class Radar extends View {

	/**
	 * Defaults describe a 60-pixel radar at (5,5); setBig replaces each of these sizes.
	 */
	protected int width = 60;
	/**
	 * Half the side of each icon's square box.
	 */
	protected int touchRadio = 4;
	/**
	 * Radius of one distance band in getDistance; three bands span the radius, as ring is a sixth
	 * of width after setBig.
	 */
	protected int ring = 10;
	protected int x = 5;
	protected int y = 5;
	protected Boolean big = false;
	protected List<GeoPoi> pois = new Vector<GeoPoi>();
	protected List<GeoPoi> touchedPois = new Vector<GeoPoi>();
	protected int orientation = SensorManager.TOP;
	protected Drawable radar = getResources().getDrawable(ARCore.getCore().getAr().getRadarImage());

	public Radar(Context ctx, AttributeSet at) {
		super(ctx, at);
	}

	@Override
	public void onDraw(Canvas canvas) {

		try {
			synchronized (big) {

				// Rotations pivot on (35,35), the centre of the default 60-pixel radar placed at
				// offset 5.
				switch (orientation) {
				case SensorManager.RIGHT:
					canvas.rotate(90f, 35f, 35f);
					break;
				case SensorManager.LEFT:
					canvas.rotate(-90f, 35f, 35f);
					break;
				}
				radar.setBounds(x, y, x + width, y + width);
				radar.draw(canvas);

				int distance = 0;
				Rect bounds = null;

				if (pois != null && pois.size() > 0) {
					// The last poi's distance plus one is the scale; pois up to it land inside the
					// rings, farther ones on the edge.
					distance = (int) pois.get(pois.size() - 1).getDistance() + 1;
				}
				// Untouched pois are drawn first, from last to first, so touched icons end up on
				// top.
				for (int i = pois.size() - 1; i >= 0; i--) {
					Poi p = pois.get(i);
					if (touchedPois.size() == 0 || (touchedPois.size() > 0 && !touchedPois.contains(p))) {
						bounds = getBounds(p, distance, -1, null);
						draw(p, bounds, -1, canvas);
					}
				}
				if (touchedPois.size() > 0) {
					for (int i = touchedPois.size() - 1; i >= 0; i--) {
						Poi p = touchedPois.get(i);
						// Each touched poi is placed from the first touched poi's radius and its
						// own index.
						bounds = getBounds(p, distance, i, touchedPois.get(0));
						draw(p, bounds, i, canvas);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBig() {
		synchronized (big) {
			int w = ARCore.getCore().getConfiguration().getScreenWidth();
			float screenDensity = ARCore.getCore().getConfiguration().getScreenDensity();
			// E.g. width 720 at density 2 gives 720 * 0.8 / 2 = 288, so touchRadio 20, ring 48, x
			// = (360 - 288) / 2 = 36 and y 20.
			if (screenDensity >= 1) {
				width = (int) ((double) w * 0.8 / (double) screenDensity);
			} else {
				width = (int) (w * 0.65 / screenDensity);
			}
			touchRadio = width / 14;
			x = (int) ((w / screenDensity - width) / 2f);
			y = touchRadio;
			ring = width / 6;
			big = true;
		}
	}

	protected void draw(Poi poi, Rect bounds, int i, Canvas canvas) {
		try {
			Drawable sign = poi.getIcon(getContext());

			// While any poi is touched, untouched icons get alpha 50; mutate keeps this alpha from
			// reaching other users of the same drawable state.
			if (i == -1 && touchedPois.size() > 0) {
				sign.mutate().setAlpha(50);
			} else {
				sign.mutate().setAlpha(255);
			}

			sign.setBounds(bounds);

			sign.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the icon's square box, or null if computing it throws, and stores the box centre in
	 * the poi as its radar position.
	 */
	protected Rect getBounds(Poi p, int distance, int i, Poi initialTouched) {
		int r = 0;
		float dg = 0f;

		try {
			if (i == -1) {
				r = getDistance(p, distance);

				if (big) {
					dg = (p.getAngle() + SensorManager.getHazimuth()) % 360f;
				} else {
					dg = (p.getAngle() + SensorManager.getAzimuth()) % 360f;
				}

			} else {

				// Touched pois sit 50 pixels beyond the first touched poi's radius, capped at the
				// edge, and are spread by 25 to 50 degrees per index, more when r is smaller,
				// since p2 falls from near 1 at the centre to 0 at the edge.
				r = getDistance(initialTouched, distance) + 50;
				if (r > width / 2) {
					r = width / 2;
				}

				float p2 = (float) (width / 2 - r) / (float) (width / 2);

				dg = ((initialTouched.getAngle() + SensorManager.getHazimuth()) - i * (25f + 25f * p2)) % 360f;
			}

			int picX = 0;
			int picY = 0;

			// All four branches give x = cos(dg) * r and y = -sin(dg) * r, with y negated as
			// screen y grows downward; e.g. dg 90 puts the icon straight up. Subtracting
			// touchRadio moves from centre to top-left corner.
			if (dg <= 90) {
				picX = (int) (Math.cos(Math.toRadians(dg)) * r) - this.touchRadio;
				picY = (int) -(Math.sin(Math.toRadians(dg)) * r) - this.touchRadio;
			} else if (dg <= 180) {
				picY = (int) -(Math.cos(Math.toRadians(dg - 90)) * r) - this.touchRadio;
				picX = (int) -(Math.sin(Math.toRadians(dg - 90)) * r) - this.touchRadio;
			} else if (dg <= 270) {
				picX = (int) -(Math.cos(Math.toRadians(dg - 180)) * r) - this.touchRadio;
				picY = (int) (Math.sin(Math.toRadians(dg - 180)) * r) - this.touchRadio;
			} else {
				picY = (int) (Math.cos(Math.toRadians(dg - 270)) * r) - this.touchRadio;
				picX = (int) (Math.sin(Math.toRadians(dg - 270)) * r) - this.touchRadio;
			}

			p.setRadarX(this.x + (width / 2) + picX + touchRadio);
			p.setRadarY(this.y + (width / 2) + picY + touchRadio);

			return new Rect(this.x + (width / 2) + picX, this.y + (width / 2) + picY, this.x + (width / 2) + picX + touchRadio * 2,
					this.y + (width / 2) + picY + touchRadio * 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Maps distance to radius in bands: up to a quarter of the scale fills the first ring, up to
	 * half the second, the rest the third. E.g. scale 1000, ring 10: a poi at 375 gets 10 + 10 *
	 * 125 / 250 = 15.
	 */
	protected int getDistance(Poi p, int distance) {
		int r = 0;

		if (p.getDistance() > distance) {
			r = width / 2;
		} else {
			int min = (int) (0.25 * distance);
			int m = (int) (0.5 * distance);

			if (p.getDistance() <= min) {
				r = (int) (ring * (p.getDistance() / (double) (min * 1f)));
			} else if (p.getDistance() <= m) {
				r = ring + (int) (ring * ((p.getDistance() - min) / (double) (m - min) * 1d));
			} else {
				r = (ring * 2) + (int) (ring * ((p.getDistance() - m) / (double) (distance - m) * 1d));
			}
		}

		return r;
	}

	public void setPois(List<GeoPoi> pois) {
		this.pois = pois;
	}

	/**
	 * The list is kept by reference; an empty list turns dimming off in draw.
	 */
	public void setTouchedPois(List<GeoPoi> pois) {
		this.touchedPois = pois;

	}

	public void setOrientation(int o) {
		this.orientation = o;
	}
}
