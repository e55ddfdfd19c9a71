/*
 * Holds one category: a display name, a numeric id, a type code matching the TIPO_ constants, and
 * the name of its drawable icon. CatRowAdapter resolves that icon name at run time.
 */
package com.belsanex.abertis.bcn;

public class CategoriaAbertis {
	/**
	 * Type codes for tipo; the constructor and setTipo accept any int without checking it against
	 * these.
	 */
	public static final int TIPO_CIUDAD=0;
	public static final int TIPO_POI=1;
	public static final int TIPO_AREA_ABERTIS=2;
	public static final int TIPO_RUTA_IMP=3;
	public static final int TIPO_SERVICIOS=4;
	
	private String nombre;
	private int id;
	private int tipo;
	private String iconoId;
	
	public CategoriaAbertis(String nombre,int id,int tipo,String icon){
		this.nombre=nombre;
		this.id=id;
		this.tipo=tipo;
		this.iconoId=icon;
	}
	
	public String getNombre() {
		return nombre;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getIconoId() {
		return iconoId;
	}

	public void setIconoId(String iconoId) {
		this.iconoId = iconoId;
	}
}
