/*
 * Loads sprite frame tables, and the images those frames use, into one shared bank that
 * AnimatedSprite reads. loadFrames reads a frame file for each requested id and collects the image
 * indices those files reference. It sorts the indices and then calls loadImages. loadImages reads
 * the common image file, decodes only the listed images and reads the frame reference pairs. Any
 * exception is only logged, which can leave the tables partly filled.
 */
package com.game.core.engine.sprite;

import com.a.a.a.AppLog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteBank {

    public static SpriteBank instance = new SpriteBank();
    
    public Image[] images;                      // images dos SPRITEs
    public int[][] frameRefs;                   // [image index | draw parameter]
    public int[][][][] frames;                  // frames

	/**
	 * Ascending, duplicate-free image indices needed by the loaded frames; loadImages depends on
	 * this order.
	 */
	private int[] sortedIds;

    private int frameIds[]; // ids dos arquivos sprites carregados na memoria, usa esses ids para referenciar os sprites

    /**
     * Scratch counters shared by both loaders for lengths read from the stream.
     */
    private int count;
    private int partCount;
    private int subCount;
   
    public SpriteBank() 
    {
        // Each construction replaces the static instance, so sprites draw from the most recently
        // built bank.
        instance = this;
    }

	public final void loadFrames(int isprt[], int filesCount) {
		frameIds = isprt;
		// There are four slots, so ids must be 0 to 3; a larger id throws, and the exception is
		// caught and logged.
		frames = new int[4][][][];
		InputStream is;
		DataInputStream dis;
		try {
			Vector vctUniqueImgs = new Vector();
			for (int i = 0; i < frameIds.length; i++) {
				is = getClass().getResourceAsStream("/ui/iui" + frameIds[i] + ".bf");
				dis = new DataInputStream(is);
				// frames
				count = dis.readInt();
				frames[frameIds[i]] = new int[count][][];
				for (int j = 0; j < count; ++j) {
					partCount = dis.readInt();
					frames[frameIds[i]][j] = new int[partCount][];
					for (int k = 0; k < partCount; ++k) {
						subCount = dis.readInt();
						frames[frameIds[i]][j][k] = new int[subCount];
						for (int x = 0; x < subCount; ++x) {
							frames[frameIds[i]][j][k][x] = dis.readInt();
						}
					}
				}
				// Read used images
				count = dis.readInt();
				for (int j = 0; j < count; ++j) {
					partCount = dis.readInt();
					Integer I = new Integer(partCount);
					// Each image index is kept once, however many files list it.
					if (vctUniqueImgs.indexOf(I) == -1) {
						vctUniqueImgs.addElement(I);
					}
				}
				// Close streams
				dis.close();
				is.close();
			}
			count = vctUniqueImgs.size();
			if (vctUniqueImgs.size() > 0) {
				sortIds(vctUniqueImgs, 0, vctUniqueImgs.size() - 1);
			}
			sortedIds = new int[count];
			for (int i = 0; i < count; ++i) {
				sortedIds[i] = ((Integer) vctUniqueImgs.elementAt(i)).intValue();
			}
		} catch (Exception ex) {
			AppLog.log("loadingdata A Error : " + ex.getMessage());
		}

		loadImages();
	}

    private void loadImages() 
    {
        InputStream is;
        DataInputStream dis;
        try {
            // Load sprites
            is = getClass().getResourceAsStream("/ui/iui.bf");
            dis = new DataInputStream(is);
            // images
            count = dis.readInt();
            images = null;
            images = new Image[count];
            int currentUniqueIndex = 0;
            for (int i = 0; i < count; ++i) {
                // Every image's bytes are read even when the image is skipped, because the next
                // length prefix follows them in the stream.
                byte[] data = new byte[dis.readInt()];
                dis.readFully(data);
                // only images referenced by the loaded frames are decoded
                if (currentUniqueIndex < sortedIds.length) {
                    // Since sortedIds is ascending, one cursor is enough: with {2,5}, images 0 and
                    // 1 are skipped, 2 is decoded and the cursor moves on, then 5 is decoded.
                    if (sortedIds[currentUniqueIndex] == i) {
                        currentUniqueIndex++;
						if (images[i] == null) {
							images[i] = Image.createImage(data, 0, data.length);
						}
					}
				}
			}
            // frame refs
            count = dis.readInt();
            // Each pair is an image index and a value AnimatedSprite passes on to the drawer.
            frameRefs = new int[count][];
            for (int i = 0; i < count; ++i) {
                frameRefs[i] = new int[2];
                for (int j = 0; j < 2; ++j) {
                    frameRefs[i][j] = dis.readInt();
                }
            }
            // Close streams
            dis.close();
            is.close();
        } catch (Exception ex) {
            AppLog.log("loadingdata B Error : " + ex.getMessage());
        }
    }

	// quicksort of the image ids in ascending order
	private void sortIds(Vector images2, int left, int right) {
		Object temp;
		int ridx = right;
		int lidx = left;
		// Partitions around the middle element, with scans bounded by the range ends, then
		// recurses into both sides until each side has one element.
		int pivot = ((Integer) images2.elementAt((left + right) / 2)).intValue();

		do {
			while (((Integer) images2.elementAt(lidx)).intValue() - pivot < 0 && lidx < right) {
				lidx++;
			}
			while (((Integer) images2.elementAt(ridx)).intValue() - pivot > 0 && ridx > left) {
				ridx--;
			}

			if (lidx <= ridx) {
				temp = images2.elementAt(lidx);
				images2.setElementAt(images2.elementAt(ridx), lidx);
				images2.setElementAt(temp, ridx);
				lidx++;
				ridx--;
			}
		} while (lidx <= ridx);
		if (lidx < right)
			sortIds(images2, lidx, right);
		if (ridx > left)
			sortIds(images2, left, ridx);
	}
}
