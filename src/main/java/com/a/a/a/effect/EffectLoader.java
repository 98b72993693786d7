/*
 * Loads effect animation tables and the images they need into a shared singleton that sprites read
 * while drawing. load reads one resource per effect id into frames[id] as rows of frames of int
 * values, and gathers the image slot numbers each effect lists, without duplicates and sorted.
 * loadImages then reads the shared image file, decodes only those listed slots, and reads
 * frameInfo pairs that map a part index to an image slot and a second value. The count fields are
 * scratch space reused by both methods. Errors are logged and stop the current step, but
 * loadImages still runs after load.
 */
package com.a.a.a.effect;

import com.a.a.a.AppLog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class EffectLoader {
   private int count;
   private int subCount;
   private int valueCount;
   /**
    * Created at class initialisation; the constructor also assigns it, so the last constructed
    * loader becomes the shared instance.
    */
   public static EffectLoader instance = new EffectLoader();
   private int[] effectIds;
   public int[][][][] frames;
   public Image[] images;
   private int[] imageIndices;
   public int[][] frameInfo;

   public final void load(int[] ids, int level) {
      this.effectIds = ids;
      // Twelve fixed slots indexed directly by effect id, so each id must be 0 to 11. Any other id
      // throws, and the exception is caught and logged below.
      this.frames = new int[12][][][];

      try {
         Vector vector = new Vector();

         for(int index = 0; index < this.effectIds.length; ++index) {
            // The name is built from the id, so id 5 reads /eff/ieff5.bf.
            InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer("/eff/ieff").append(this.effectIds[index]).append(".bf").toString());
            DataInputStream data = new DataInputStream(resourceAsStream);
            // File layout: a row count, then for each row a frame count, then for each frame a
            // value count followed by that many ints.
            this.count = data.readInt();
            this.frames[this.effectIds[index]] = new int[this.count][][];

            for(int row = 0; row < this.count; ++row) {
               this.subCount = data.readInt();
               this.frames[this.effectIds[index]][row] = new int[this.subCount][];

               for(int col = 0; col < this.subCount; ++col) {
                  this.valueCount = data.readInt();
                  this.frames[this.effectIds[index]][row][col] = new int[this.valueCount];

                  for(int v = 0; v < this.valueCount; ++v) {
                     this.frames[this.effectIds[index]][row][col][v] = data.readInt();
                  }
               }
            }

            // Image slots used by this effect, collected without duplicates
            this.count = data.readInt();

            for(int p = 0; p < this.count; ++p) {
               this.subCount = data.readInt();
               Integer value = new Integer(this.subCount);
               // indexOf compares Integer values with equals, so a slot listed by several effects
               // is kept once.
               if(vector.indexOf(value) == -1) {
                  vector.addElement(value);
               }
            }

            data.close();
            resourceAsStream.close();
         }

         this.count = vector.size();
         if(vector.size() > 0) {
            // The sort is required because loadImages walks imageIndices with a single cursor in
            // file order. With [2, 7] it decodes slot 2, moves on, then decodes slot 7; unsorted,
            // a slot listed out of order would be passed and never decoded.
            this.quickSort(vector, 0, vector.size() - 1);
         }

         this.imageIndices = new int[this.count];

         for(int k = 0; k < this.count; ++k) {
            this.imageIndices[k] = ((Integer)vector.elementAt(k)).intValue();
         }
      } catch (Exception ex) {
         AppLog.log(new StringBuffer("loadingdata A Error : ").append(ex.getMessage()).toString());
      }

      this.loadImages();
   }

   // Reads every image from the shared file but decodes only the slots listed in imageIndices
   private void loadImages() {
      try {
         // File layout: an image count, then each image as a length followed by its bytes, then a
         // frameInfo count and two ints per entry.
         InputStream resourceAsStream = this.getClass().getResourceAsStream("/eff/ieff.bf");
         DataInputStream data = new DataInputStream(resourceAsStream);
         this.count = data.readInt();
         this.images = null;
         // The array is rebuilt on every load, so images decoded by an earlier load are dropped.
         this.images = new Image[this.count];
         int imageCursor = 0;
         for(int index = 0; index < this.count; ++index) {
            // Every image's bytes are read even when the image is not decoded, which keeps the
            // stream positioned at the next entry.
            byte[] bytes = new byte[data.readInt()];
            data.readFully(bytes);
            // The cursor moves only on a match, so a listed slot at or beyond the file's image
            // count is never reached.
            if(imageCursor < this.imageIndices.length && this.imageIndices[imageCursor] == index) {
               if(this.images[index] == null) {
                  this.images[index] = Image.createImage(bytes, 0, bytes.length);
               }

               imageCursor++;
            }
         }
         this.count = data.readInt();
         this.frameInfo = new int[this.count][];

         for(int index = 0; index < this.count; ++index) {
            this.frameInfo[index] = new int[2];

            for(int k = 0; k < 2; ++k) {
               this.frameInfo[index][k] = data.readInt();
            }
         }

         data.close();
         resourceAsStream.close();
      } catch (Exception ex) {
         AppLog.log(new StringBuffer("loadingdata B Error : ").append(ex.getMessage()).toString());
      }
   }

   // Sorts the Integer elements between low and high in ascending order
   private void quickSort(Vector vector, int low, int high) {
      // Partitions around the middle element's value, recurses into the right part and loops on
      // the left part by narrowing high.
      while(true) {
         int left = low;
         int right = high;
         int pivot = ((Integer)vector.elementAt((low + high) / 2)).intValue();

         while(true) {
            if(((Integer)vector.elementAt(left)).intValue() - pivot < 0 && left < high) {
               ++left;
               continue;
            }

            while(((Integer)vector.elementAt(right)).intValue() - pivot > 0 && right > low) {
               --right;
            }

            if(left <= right) {
               Object temp = vector.elementAt(left);
               vector.setElementAt(vector.elementAt(right), left);
               vector.setElementAt(temp, right);
               ++left;
               --right;
            }

            // Once the indices cross, the range [low, right] holds values no greater than the
            // pivot and [left, high] values no smaller.
            if(left > right) {
               if(left < high) {
                  this.quickSort(vector, left, high);
               }

               if(right > low) {
                  high = right;
                  break;
               }

               return;
            }
         }
      }
   }

   /**
    * Public constructor; every new instance replaces the shared one.
    */
   public EffectLoader() {
      instance = this;
   }
}
