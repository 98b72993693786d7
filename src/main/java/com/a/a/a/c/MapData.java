/*
 * Reads one map's binary resource into nested int tables, then reads a shared image pack and keeps
 * only the images that map lists. loadMap fills six count-prefixed sections in a fixed order and
 * then calls loadImages, even after a logged read error. loadImages needs animIndices, the last
 * section, in ascending order. The scratch counters and the static instance are shared state, and
 * the constructor points instance at the newest object. Read errors are logged rather than thrown,
 * so fields can be left partly filled.
 */
package com.a.a.a.c;

import com.a.a.a.AppLog;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MapData{
	private int count, //Section sizes, reused while reading
	subCount,
	itemCount,
	dataCount;
	
	public static MapData instance = new MapData();
	
	public Image[] images; //Loaded Images for drawing the Map
	
	public int[][][] layerTiles;
	
	public int[][] tileRows;
	
	public int[][][][] collisionBoxes;
	
	private int[] animIndices; //Indices of loaded Images
	
	public int[] layerIds;
	
	public int[][][][] animFrames; //Animation Position offsets
	
	public int[][] tileInfo; //Image index and transform for each Tile

	private int mapIndex;
	
	public final void loadMap(int mapId){
		this.mapIndex = mapId;
		try{
			// For mapId 3 the resource is "/map/imap3.bf".
			InputStream data = getClass().getResourceAsStream(new StringBuffer("/map/imap").append(mapIndex).append(".bf").toString());
			DataInputStream dis = new DataInputStream(data);

			// Every int is big-endian as DataInputStream reads it, and each section and each
			// nested array starts with its own length.
			count = dis.readInt();
	  		layerIds = new int[count];
	  		for (int i=0; i<count; i++){
	   			layerIds[i] = dis.readInt();
	  		}
	
	  		count = dis.readInt();
	  		layerTiles = new int[count][][];
	  		for (int i=0; i<count; i++){
	   			subCount = dis.readInt();
	   			layerTiles[i] = new int[subCount][];
				for (int j=0; j<subCount; j++){
		    		itemCount = dis.readInt();
		    		layerTiles[i][j] = new int[itemCount];
		    		for (int k=0; k<itemCount; k++){
		     			layerTiles[i][j][k] = dis.readInt();
		    		}
		   		}
	  		}
	
	  		count = dis.readInt();
	  		// AnimatedEntity indexes this as animFrames[animIndex][frame set][frame][part].
	  		animFrames = new int[count][][][];
	  		for (int i=0; i<count; i++){
	   			subCount = dis.readInt();
	   			animFrames[i] = new int[subCount][][];
				for (int j=0; j<subCount; j++){
		    		itemCount = dis.readInt();
		    		animFrames[i][j] = new int[itemCount][];
		    		for (int k=0; k<itemCount; k++){
	    				dataCount = dis.readInt();
		    			animFrames[i][j][k] = new int[dataCount];
		     			for (int l=0; l<dataCount; l++){
		      				animFrames[i][j][k][l] = dis.readInt();
		     			}
		    		}
		   		}
	  		}
	  		
	  		count = dis.readInt();
	  		tileRows = new int[count][];
	  		for (int i=0; i<count; i++){
	   			subCount = dis.readInt();
	   			tileRows[i] = new int[subCount];
				for (int j=0; j<subCount; j++){
		     		tileRows[i][j] = dis.readInt();
		   		}
	  		}
	  		
	  		count = dis.readInt();
	  		collisionBoxes = new int[count][][][];
	  		for (int i=0; i<count; i++){
	   			subCount = dis.readInt();
	   			collisionBoxes[i] = new int[subCount][][];
				for (int j=0; j<subCount; j++){
		    		itemCount = dis.readInt();
		    		collisionBoxes[i][j] = new int[itemCount][];
		    		for (int k=0; k<itemCount; k++){
	    				dataCount = dis.readInt();
		    			collisionBoxes[i][j][k] = new int[dataCount];
		     			for (int l=0; l<dataCount; l++){
		      				collisionBoxes[i][j][k][l] = dis.readInt();
		     			}
		    		}
		   		}
	  		}
	  		
	  		count = dis.readInt();
		   	// Must be ascending, since loadImages matches these against image positions with one
		   	// pointer that only moves forward.
		   	animIndices = new int[count];
		   	for (int i=0; i<count; i++){
		    	animIndices[i] = dis.readInt();
		   	}
		   	
			dis.close();
			data.close();
		}catch(Exception e){
			AppLog.log(new StringBuffer("loadingdata Map Error : ").append(e.getMessage()).toString());
		}
		loadImages();
	}

	private void loadImages(){
		try{
			// One pack serves every map, and the map id plays no part here.
			InputStream data = getClass().getResourceAsStream("/map/imap.bf");
			DataInputStream dis = new DataInputStream(data);

			count = dis.readInt();
			images = null;
			images = new Image[count];
			int i=0, j, idx=0;

			// Every image is read, but only those listed in animIndices are created
			for (i=0; i<count; i++){
			 	j = dis.readInt();
			 	byte[] temp = new byte[j];
			 	// The bytes are read even for skipped images, so the next length int sits at the
			 	// right stream offset.
			 	dis.readFully(temp);
			 	// With animIndices {1, 4}, i = 1 creates image 1 and moves idx to 1, then i = 4
			 	// creates image 4, and every other slot stays null.
			 	if ((idx < animIndices.length) && (animIndices[idx] == i)){
			  		if (images[i] == null){
			   			images[i] = Image.createImage(temp, 0, temp.length);
			  		}
			  		++idx;
			 	}
			}
			
			count = dis.readInt();
	  		tileInfo = new int[count][];
	  		// AnimatedEntity uses tileInfo[i][0] as an index into images and passes tileInfo[i][1]
	  		// as the last ImageDrawer.draw argument.
	  		for (i=0; i<count; i++){
	   			tileInfo[i] = new int[2];
			    for (j=0; j<2; j++)
			     	tileInfo[i][j] = dis.readInt();
	  		}

			dis.close();
			data.close();
		}catch(Exception e){
			AppLog.log(new StringBuffer("loadingdata Map Error : ").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Each tile getter takes one byte of coord and subtracts one, so a zero byte gives -1. For
	 * coord 0x030201, low, mid and high give 0, 1 and 2.
	 */
	public static int getLowTile(int coord) {
		return (coord & 0xFF) - 1;
	}

	public static int getMidTile(int coord) {
		return ((coord >> 8) & 0xFF) - 1;
	}

	public static int getHighTile(int coord) {
		return ((coord >> 16) & 0xFF) - 1;
	}

	public MapData(){
		instance = this;
	}
}
