/*
 * Two-method contract for hiding or showing all photos in one call.
 */
package com.velvaza.dibits.main.post;

public interface WoulaPhotoShowHide
{
	public void hideAll();
	
	public void showAll();
}
