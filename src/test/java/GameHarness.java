import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host inside the test JVM (one start per
 * JVM: surefire forks a JVM per test class) and drives it with key presses as the emulator does.
 */
public final class GameHarness {

   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   public static football midlet;
   public static ScreenController controller;

   /** Starts the MIDlet once and waits for the main menu (screen 2). */
   public static synchronized ScreenController start() throws Exception {
      if(controller != null) {
         return controller;
      }
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--usesystemclassloader", "football"});
      long end = System.currentTimeMillis() + 30000L;
      blockedCount splash = null;
      while(controller == null) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("the splash never built the ScreenController");
         }
         MIDlet current = MIDletBridge.getCurrentMIDlet();
         if(current instanceof football) {
            midlet = (football) current;
            if(Display.getDisplay(midlet).getCurrent() instanceof blockedCount) {
               splash = (blockedCount) Display.getDisplay(midlet).getCurrent();
            }
         }
         if(splash != null) {
            controller = splash.game;
         }
         Thread.sleep(20L);
      }
      waitScreen(2);
      return controller;
   }

   /** Waits until the controller shows the given screen. */
   public static void waitScreen(int id) throws InterruptedException {
      waitUntil("screen " + id + " (now " + controller.screenId + ")", new Condition() {
         public boolean holds() {
            return controller.screenId == id;
         }
      }, 20000L);
      pause(3);
   }

   public interface Condition {
      boolean holds();
   }

   public static void waitUntil(String what, Condition condition, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while(!condition.holds()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         Thread.sleep(20L);
      }
   }

   /** Presses and releases a key on the game's canvas, then lets a few frames run. */
   public static void press(int keyCode) throws InterruptedException {
      GameCanvas canvas = GameCanvas.getInstance();
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
      pause(2);
   }

   public static void press(int keyCode, int times) throws InterruptedException {
      for(int i = 0; i < times; ++i) {
         press(keyCode);
      }
   }

   /** Lets the given number of 80 ms frames run. */
   public static void pause(int frames) throws InterruptedException {
      Thread.sleep(90L * frames);
   }
}
