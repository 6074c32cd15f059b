import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {
   /**
    * Base items ignore focus, are not selectable and return false from handleKey.
    */
   public abstract void paintRect(Graphics graphics, int x, int y, int width, int height);
   
   public abstract void paintItem(Graphics graphics, int offset);
   
   public abstract int getHeight();
   
   public abstract boolean isVisible();
   
   public void setFocused(boolean focused) {

   }
   
   public boolean isSelectable() {
      return false;
   }
   
   public boolean handleKey(int keyCode) {
      return false;
   }
}
