/*
 * Node of a category tree holding POIs, child categories, display images and a selection flag.
 * Parent links lead up and subCategories lead down. equals compares ids ignoring case, while
 * compareTo orders by title with case.
 */
package com.belsanex.arcore.model;

import java.io.Serializable;
import java.util.Vector;

public class Category implements Comparable<Category>, Serializable {

	private static final long serialVersionUID = 1L;
	protected String id = "";
	protected Category parent = null;
	protected String title = "";
	protected String text = "";
	protected GeoImage icon = null;
	protected Vector<GeoPoi> pois = new Vector<GeoPoi>();
	protected Vector<Category> subCategories = new Vector<Category>();
	
	protected GeoImage selectedIcon = null;
	protected GeoImage noSelectedIcon = null;
	protected GeoImage panelBackground = null;
	protected GeoImage arrowBackground = null;
	protected GeoImage infoPanelBackground = null;
	
	/**
	 * New categories start selected.
	 */
	protected boolean selected = true;
	/**
	 * order is stored only; compareTo and equals ignore it.
	 */
	protected int order = 0;
	
	public final boolean isLeaf(){
		// A null child list and an empty one both count as a leaf.
		return (subCategories==null || subCategories.size()==0);
	}
	
	public final Category getTopCategory(){
		// Recurses up the parent links; a category with no parent returns itself.
		return ((this.parent!=null)?this.parent.getTopCategory():this);
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean res = false;
		
		if (obj instanceof Category){
			Category cat = (Category)obj;
			// The id match ignores case. Null or non-Category arguments give false.
			res = this.id.equalsIgnoreCase(cat.getId());
		}
		
		return res;
	}
	
	public int compareTo(Category another) {
		// Titles compare case-sensitively by UTF-16 value, so "Zoo" sorts before "art".
		return this.title.compareTo(another.getTitle());
	}
	

	// GETTERS AND SETTERS
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Category getParent() {
		return parent;
	}
	public void setParent(Category parent) {
		this.parent = parent;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public GeoImage getIcon() {
		return icon;
	}
	public void setIcon(GeoImage icon) {
		this.icon = icon;
	}
	public Vector<GeoPoi> getPois() {
		return pois;
	}
	public void setPois(Vector<GeoPoi> pois) {
		this.pois = pois;
	}
	public Vector<Category> getSubCategories(){
		return this.subCategories;
	}
	public void setSubCategories(Vector<Category> subCats){
		this.subCategories = subCats;
	}
	
	public GeoImage getSelectedIcon() {
		return selectedIcon;
	}
	public void setSelectedIcon(GeoImage selectedIcon) {
		this.selectedIcon = selectedIcon;
	}
	public GeoImage getNoSelectedIcon() {
		return noSelectedIcon;
	}
	public void setNoSelectedIcon(GeoImage noSelectedIcon) {
		this.noSelectedIcon = noSelectedIcon;
	}
	public GeoImage getPanelBackground() {
		return panelBackground;
	}
	public void setPanelBackground(GeoImage panelBackground) {
		this.panelBackground = panelBackground;
	}
	public GeoImage getArrowBackground() {
		return arrowBackground;
	}
	public void setArrowBackground(GeoImage arrowBackground) {
		this.arrowBackground = arrowBackground;
	}
	public GeoImage getInfoPanelBackground() {
		return infoPanelBackground;
	}
	public void setInfoPanelBackground(GeoImage infoPanelBackground) {
		this.infoPanelBackground = infoPanelBackground;
	}
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public String toString() {
		// Returns the title, so list widgets that call toString display it.
		return title;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
	
}
