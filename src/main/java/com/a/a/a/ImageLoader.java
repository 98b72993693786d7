/*
 * Looks up a picture name in the name/size table set by load, reads exactly the listed number of
 * bytes from the resource under dir, and decodes them into an Image. An unlisted name or any
 * failure is logged and gives null.
 */
package com.a.a.a;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Reads pictures by the byte sizes listed in the picture table.
public final class ImageLoader {
	private String[] entries = new String[0];

	private int stride = 2;

	// entries: name, size, name, size, ...
	public final void load(int stride, String[] entries) {
		this.stride = stride;
		this.entries = entries;
	}

	public final Image loadImage(String dir, String name) {
		for (int i = 0; i < entries.length; i += stride) {
			if (entries[i].equals(name)) {
				try {
					InputStream data = getClass().getResourceAsStream(dir + name);
					DataInputStream dis = new DataInputStream(data);
					// The size sits right after its name; readFully throws if the resource holds
					// fewer bytes than listed.
					byte[] bytes = new byte[Integer.parseInt(entries[i + 1])];
					dis.readFully(bytes);
					dis.close();
					return Image.createImage(bytes, 0, bytes.length);
				} catch (Exception e) {
					AppLog.log("loadImage " + dir + name + " Error : " + e.getMessage());
					return null;
				}
			}
		}
		AppLog.log("loadImage " + dir + name + " not listed");
		return null;
	}
}
