/*
 * Static image slots indexed by id, filled from "/pic/<id>.png" through AppLog.imageLoader and
 * cleared by id. images must hold a large enough array before load or unload runs.
 */
package com.a.a.a.f;

import com.a.a.a.AppLog;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	public static int[] keptIds = new int[0];
	public static Image[] images = null;
	private static final Vector cachedIds = new Vector();

	public static void load(Vector images_to_load){
		for (int i = 0; i < images_to_load.size(); i++){
			int LoadId = ((Integer)images_to_load.elementAt(i)).intValue();

			// Only empty slots are loaded, so an id repeated in the Vector loads once.
			if (ImageCache.images[LoadId] == null){
				ImageCache.images[LoadId] = AppLog.imageLoader.loadImage("/pic/", new StringBuffer().append(LoadId).append(".png").toString());
			}
		}
	}

	// Drops the given images unless their ids are listed in keptIds
	public static void unload(Vector images_to_unload){
		// The Vector copy of keptIds is rebuilt only when its size differs from keptIds.length.
		if (cachedIds.size() != keptIds.length) {
			cachedIds.removeAllElements();

			for (int k = 0; k < keptIds.length; k++) {
				cachedIds.addElement(new Integer(keptIds[k]));
			}
		}
		for (int i = 0; i < images_to_unload.size(); i++){
			int removeid = ((Integer)images_to_unload.elementAt(i)).intValue();

			if (!cachedIds.contains(new Integer(removeid))) {
				ImageCache.images[removeid] = null;
			}
		}
		System.gc();
	}

}
