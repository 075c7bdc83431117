package com.velvaza.dibits.view.item;

/**
 * Property of a widget that BaseLinearLayoutView finds by reflection
 */
public class ViewProperty {

	/**
	 * true: clicks on the widget call onClick_<field name>(View)
	 */
	public boolean onClick;

	public ViewProperty(boolean onClick) {
		this.onClick = onClick;
	}
}
