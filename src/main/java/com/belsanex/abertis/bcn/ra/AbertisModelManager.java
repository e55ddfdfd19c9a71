/*
 * Subclass whose four loadPois overloads each pass their arguments unchanged to ModelManager, so
 * loading behaves as it does in the base class.
 */
package com.belsanex.abertis.bcn.ra;

import android.content.Context;

import com.belsanex.arcore.model.ModelManager;

public class AbertisModelManager extends ModelManager{

	@Override
	public void loadPois(Context ctx) {
		super.loadPois(ctx);
	}

	@Override
	public void loadPois(Context ctx, boolean perfil) {
		super.loadPois(ctx, perfil);
	}

	@Override
	public void loadPois(Context ctx, String category) {
		super.loadPois(ctx, category);
	}

	@Override
	public void loadPois(Context ctx, String category, boolean perfil) {
		super.loadPois(ctx, category, perfil);
	}

}
