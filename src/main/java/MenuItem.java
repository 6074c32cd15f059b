/*
 * Base for menu entries: subclasses paint themselves, report their height and focusability, and
 * may override the focus and key hooks, which default to unfocused and unhandled.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {
   public abstract void paintRect(Graphics graphics, int width, int height, int x, int y);
   
   public abstract void paintCentered(Graphics graphics, int y);
   
   public abstract int getHeight();
   
   public abstract boolean isFocusable();
   
   public void setFocused(boolean focused) {

   }
   
   public boolean isFocused() {
      return false;
   }
   
   public boolean handleKey(int direction) {
      return false;
   }
}
