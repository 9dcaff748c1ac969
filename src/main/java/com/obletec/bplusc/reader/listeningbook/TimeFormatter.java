/*
 * Formats a count of seconds as zero-padded MM:SS text.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

public class TimeFormatter {
   public static int lastIndex;
   /**
    * How much of the chapter being streamed is downloaded, in percent.
    */
   public static int bufferPercent;

   /**
    * Minutes are not wrapped into hours: 3725 seconds gives 62 minutes and 5 seconds, so "62:05",
    * and 65 gives "01:05". Zero returns "00:00" directly.
    */
   public static String formatTime(Context context, long totalSeconds) {
      int minutes = (int)totalSeconds / 60;
      int seconds = (int)totalSeconds % 60;
      String result;
      if(minutes == 0 && seconds == 0) {
         result = "00:00";
      } else {
         if(seconds < 10) {
            result = "0" + seconds;
         } else {
            result = "" + seconds;
         }

         String minuteText;
         if(minutes < 10) {
            minuteText = "0" + minutes;
         } else {
            minuteText = "" + minutes;
         }

         result = minuteText + ":" + result;
      }

      return result;
   }
}
