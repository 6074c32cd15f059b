import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
   /**
    * Splits text into lines no wider than maxWidth in the given font, breaking at spaces. A word
    * wider than maxWidth stays whole on its own line. Always returns at least one line.
    */
   public static String[] wrap(String text, Font font, int maxWidth) {
      Vector lines = new Vector();
      int start = 0;
      // End of the last word that still fitted on the current line.
      int end = 0;
      for(int i = 0; i <= text.length(); ++i) {
         if(i == text.length() || text.charAt(i) == ' ') {
            // end > start means at least one word already sits on the line, so a single overlong
            // word is never cut off into an empty line.
            if(end > start && font.substringWidth(text, start, i - start) > maxWidth) {
               lines.addElement(text.substring(start, end));
               // The + 1 skips the space at the break.
               start = end + 1;
            }
            end = i;
         }
      }
      lines.addElement(text.substring(start));
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
