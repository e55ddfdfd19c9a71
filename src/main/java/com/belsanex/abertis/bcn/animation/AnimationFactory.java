package com.belsanex.abertis.bcn.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the image flippers. Each one moves a whole parent width, so the image that
 * leaves and the one that enters slide together.
 */
public class AnimationFactory {

	private static final long DURACION = 350;

	public static Animation inFromRightAnimation() {
		return slide(+1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, +1.0f);
	}

	// Horizontal slide between two positions given as fractions of the parent width.
	private static Animation slide(float desde, float hasta) {
		Animation animacion = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, desde, Animation.RELATIVE_TO_PARENT, hasta,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animacion.setDuration(DURACION);
		animacion.setInterpolator(new AccelerateInterpolator());
		return animacion;
	}
}
