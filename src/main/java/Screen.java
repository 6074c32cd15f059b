import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A custom-drawn screen. GameCanvas shows the current one: it paints it, ticks it every frame and
 * hands it keys (type 0 press, 1 release) and show/hide notices.
 */
public abstract class Screen {
   public abstract void paint(Graphics graphics);

   public void handleKey(int keyCode, int type) {
   }

   public void update() {
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void attachCommand(Command command) {
   }

   public void attachListener(CommandListener listener) {
   }

   /**
    * This is final, while onKeyReleased can be overridden.
    */
   public final void onKeyPressed(int keyCode) {
      this.handleKey(keyCode, 0);
   }

   public void onKeyReleased(int keyCode) {
      this.handleKey(keyCode, 1);
   }

   public final void tick() {
      this.update();
   }

   /** Makes the game canvas current and hands this screen to it for its next frame. */
   public final void showOn(Display display) {
      GameCanvas canvas = GameCanvas.getInstance();
      // nextScreen is set before the display switch, so this screen is already in place when the
      // canvas is shown.
      canvas.nextScreen = this;
      // Setting the current canvas again would send it hide and show notices.
      if(display.getCurrent() != canvas) {
         display.setCurrent(canvas);
      }
   }

   public final void refresh() {
      GameCanvas.getInstance().repaint();
   }
}
