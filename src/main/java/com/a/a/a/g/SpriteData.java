/*
 * Loads sprite animation tables for several file ids, then reads the shared sprite image pack and
 * creates only the images those files reference. loadFiles stores each file's tables in animData
 * at that id and gathers the distinct image ids from all files. It sorts them ascending into
 * indices and then calls loadImages, even after a logged error. loadImages walks the pack with one
 * pointer into that sorted list. The count fields are scratch shared by both readers, and the
 * constructor points the static instance at the newest object.
 */
package com.a.a.a.g;

import com.a.a.a.AppLog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteData{
	public boolean loaded = false;
	private int count, subCount, itemCount;
	
	public static SpriteData instance = new SpriteData();
	
	public Image[] images;
	
	private int[] indices;
	
	public int[][] frameInfo;
	
	private int[][][][][] fullData;
	
	private int[] fileIds;
	
	public int[][][][] animData;
	
	public final void loadFiles(int[] ids, int cHeroType){
		fileIds = ids;
		// The arrays are sized 4, so ids must lie in 0..3; any other id throws
		// ArrayIndexOutOfBoundsException, which the catch logs.
		animData = new int[4][][][];
		fullData = new int[4][][][][];
		try{
			Vector indexIds = new Vector();
			for (int i=0; i<fileIds.length; i++){
				// For id 2 the resource is "/spx/ispx2.bf".
				InputStream data = getClass().getResourceAsStream(new StringBuffer("/spx/ispx").append(fileIds[i]).append(".bf").toString());
				DataInputStream dis = new DataInputStream(data);

				count = dis.readInt();
				animData[fileIds[i]] = new int[count][][];
	  			for (int j=0; j<count; j++){
	   				subCount = dis.readInt();
	   				animData[fileIds[i]][j] = new int[subCount][];
					for (int k=0; k<subCount; k++){
		   				itemCount = dis.readInt();
		   				animData[fileIds[i]][j][k] = new int[itemCount];
		   				for (int l=0; l<itemCount; l++){
		    				animData[fileIds[i]][j][k][l] = dis.readInt();
		   				}
		  			}
	  			}
	  			
				// Collect the distinct image ids used by this file
				count = dis.readInt();
	  			for (int j=0; j<count; j++){
	   				subCount = dis.readInt();
					// Files listing {5, 2} and {2, 7} leave indexIds as {5, 2, 7}.
					if (indexIds.indexOf(new Integer(subCount)) == -1) {
						indexIds.addElement(new Integer(subCount));
					}
	  			}
	  			dis.close();
	  			data.close();
			}
			
			int i=0, size = indexIds.size();
			
			count = size;

			// The guard matters because sortIds reads the middle element even for an empty range.
			if (indexIds.size() > 0) {
				sortIds(indexIds, 0, indexIds.size() - 1);
			}
			
			this.indices = new int[count];

			for (i=0; i<size; i++){
	 			indices[i] = ((Integer) indexIds.elementAt(i)).intValue();
			}
		}catch(Exception e){
			AppLog.log(new StringBuffer("loadingdata A Error : ").append(e.getMessage()).toString());
		}
		loadImages();
	}
	
	private void loadImages(){
		try{
			InputStream data = getClass().getResourceAsStream("/spx/ispx.bf");
			DataInputStream dis = new DataInputStream(data);

			count = dis.readInt();
			images = null;
			images = new Image[count];
			int i = 0;
			int j;
			int idx = 0;
			// Every image is read, but only those listed in indices are created
			for (i=0; i<count; i++){
			 	j = dis.readInt();
			 	byte[] temp = new byte[j];
			 	// Skipped images are still read so the next length int lines up.
			 	dis.readFully(temp);
			 	// After sorting to {2, 5, 7}, positions 2, 5 and 7 get images. Deduplication keeps
			 	// a repeated id from holding the pointer back and blocking later ids.
			 	if ((idx < indices.length) && (indices[idx] == i)){
			  		if (images[i] == null)
			   			images[i] = Image.createImage(temp, 0, temp.length);
			  		++idx;
			 	}
			}
			
			count = dis.readInt();
	  		frameInfo = new int[count][];
	  		for (i=0; i<count; i++){
	   			frameInfo[i] = new int[2];
			    for (j=0; j<2; j++){
			     	frameInfo[i][j] = dis.readInt();
			    }
	  		}
			
			dis.close();
			data.close();
		}catch(Exception e){
			AppLog.log(new StringBuffer("loadingdata B Error : ").append(e.getMessage()).toString());
		}
	}
	
	// Quicksort of Integer ids in ascending order
	private void sortIds(Vector v, int first, int last) {
        int lower = first;
        int upper = last;
        // Partitions around the middle element's value, moving lower up past smaller ids and upper
        // down past larger ones.
        int pivot = ((Integer) v.elementAt((first+last)/2)).intValue();
        
        do {
            while (((((Integer) v.elementAt(lower)).intValue()) - pivot) < 0
                      && lower < last) {
                lower++;
            }
            while ((((((Integer) v.elementAt(upper)).intValue()) - pivot) > 0)
                        && upper > first) {
                upper--;
            }
            // Ids equal to the pivot are swapped too, and both indices step past the swapped pair.
            if (lower <= upper) {
                Object temp = v.elementAt(lower);
                v.setElementAt(v.elementAt(upper), lower);
                v.setElementAt(temp, upper);
                lower++;
                upper--;
            }
        }
        while (lower <= upper);
        
        // For {5, 2, 7}, pivot 2 swaps 5 and 2 to give {2, 5, 7}; then only the range 1..2
        // recurses, and it changes nothing.
        if (lower < last) {
            sortIds(v, lower, last);
        }
        
        if (upper > first) {
            sortIds(v, first, upper);
        }
    }

	public SpriteData(){
		instance = this;
	}
}
