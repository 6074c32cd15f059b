import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the real MIDlet in MicroEmulator's headless host inside the test JVM (one start per
 * JVM: surefire forks a JVM per test class) and drives it with key presses as the emulator does.
 */
public final class GameHarness {

   /**
    * Navigation and soft keys are these negative codes. Digit keys are passed as their character
    * codes, '5' as 53.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   public static football midlet;
   public static ScreenController controller;
   public static final String INFO_URL = System.getProperty("midlet.info.url");
   /** Messages the emulator shows the user (e.g. the URL a MIDlet asks the device to open). */
   public static final List messages = Collections.synchronizedList(new ArrayList());

   /** Starts the MIDlet once and waits for the main menu (screen 2). */
   public static synchronized ScreenController start() throws Exception {
      // Later calls, including those from other test classes in the same JVM, reuse the running
      // MIDlet rather than starting the emulator twice.
      if(controller != null) {
         return controller;
      }
      // This is set before Headless.main, so AWT is headless from its first use.
      System.setProperty("java.awt.headless", "true");
      // The game reads its files as a phone does, through java.lang.Object's class (see pom.xml's argLine).
      if(new Object().getClass().getResourceAsStream("/lang/ENGLISH.TXT") == null) {
         throw new AssertionError("game resources are invisible to java.base: run with the surefire argLine of pom.xml");
      }
      // A record store of this JVM's own, apart from the user's and the other test classes'.
      File home = new File("target/home-" + System.nanoTime());
      home.mkdirs();
      // This is set before the emulator starts, so the record store lands in the new directory and
      // a first run sees default settings.
      System.setProperty("user.home", home.getAbsolutePath());
      // The listener is registered before the start, so no message the MIDlet triggers is missed.
      Message.addListener(new MessageListener() {
         public void showMessage(int level, String title, String text, Throwable throwable) {
            messages.add(text);
         }
      });
      // The build's JAD gives the MIDlet the attributes of its manifest (a class-name start reads none).
      Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/football.jad", "football"});
      long end = System.currentTimeMillis() + 30000L;
      SplashCanvas splash = null;
      // The MIDlet and then its splash appear some time after the start. splash is kept once seen,
      // because the display may already show another canvas by the time splash.game is set.
      while(controller == null) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("the splash never built the ScreenController");
         }
         MIDlet current = MIDletBridge.getCurrentMIDlet();
         if(current instanceof football) {
            midlet = (football) current;
            if(Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas) {
               splash = (SplashCanvas) Display.getDisplay(midlet).getCurrent();
            }
         }
         if(splash != null) {
            controller = splash.game;
         }
         // The loop polls every 20 ms until the 30 s deadline above.
         Thread.sleep(20L);
      }
      waitScreen(2);
      // The splash stays current a little while after the main menu is built; keys go to the canvas.
      waitUntil("the game canvas", new Condition() {
         public boolean holds() {
            return Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
         }
      }, 20000L);
      return controller;
   }

   /** Waits until the controller shows the given screen. */
   public static void waitScreen(int id) throws InterruptedException {
      // The "(now …)" part is built once, before waiting, so on a timeout it shows the screen
      // current when the wait began.
      waitUntil("screen " + id + " (now " + controller.screenId + ")", new Condition() {
         public boolean holds() {
            return controller.screenId == id;
         }
      }, 20000L);
      // After the screen id changes, 3 frames (270 ms) let the new screen finish building before
      // keys reach it.
      pause(3);
   }

   public interface Condition {
      boolean holds();
   }

   /**
    * The wait polls every 20 ms. millis is an upper bound, and a condition that already holds
    * returns at once.
    */
   public static void waitUntil(String what, Condition condition, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while(!condition.holds()) {
         if(System.currentTimeMillis() > end) {
            // what every thread was doing, for the report
            for(Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
               System.err.println("thread " + thread.getKey().getName() + Arrays.asList(thread.getValue()));
            }
            throw new AssertionError("timed out waiting for " + what);
         }
         Thread.sleep(20L);
      }
   }

   /** Presses and releases a key on the game's canvas, then lets a few frames run. */
   public static void press(int keyCode) throws InterruptedException {
      GameCanvas canvas = GameCanvas.getInstance();
      // This calls the canvas on the test thread, not the display's event thread; see
      // pressOnDevice.
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
      pause(2);
   }

   public static void press(int keyCode, int times) throws InterruptedException {
      for(int i = 0; i < times; ++i) {
         press(keyCode);
      }
   }

   /** Presses a key the way the emulator delivers it: through the display's event thread. */
   public static void pressOnDevice(int keyCode) throws InterruptedException {
      DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      display.keyPressed(keyCode);
      display.keyReleased(keyCode);
      pause(2);
   }

   /** The screen the controller shows now. */
   public static Screen screen() throws Exception {
      return (Screen) field(controller, "currentScreen");
   }

   /** Whether the MIDlet has told the host it is destroyed (MIDlet.notifyDestroyed ran). */
   public static boolean destroyed() throws Exception {
      // MIDlet.class is used because getDeclaredField sees only fields declared by that exact
      // class, not inherited ones.
      return ((Boolean) field(midlet, MIDlet.class, "destroyed")).booleanValue();
   }

   /** Whether every character but space has its own glyph in the bitmap font of that size (0 small, 1 medium). */
   public static boolean drawable(String text, int size) throws Exception {
      // The tables are indexed by char value 0..255. A 0 entry means no glyph, and a char above
      // 255 has no entry at all.
      byte[] codes = (byte[]) field(null, BitmapFont.class, size == 0 ? "smallCodes" : "mediumCodes");
      // The medium font is looked up on the upper-cased text, as BitmapFont.toUpperCase gives it.
      text = size == 0 ? text : BitmapFont.toUpperCase(text);
      for(int i = 0; i < text.length(); ++i) {
         if(text.charAt(i) != ' ' && (text.charAt(i) > 255 || codes[text.charAt(i)] == 0)) {
            return false;
         }
      }
      return true;
   }

   /** Reads a (possibly private) field of the object's class. */
   public static Object field(Object target, String name) throws Exception {
      // The field must be declared by the runtime class itself. Inherited fields need the
      // three-argument form.
      return field(target, target.getClass(), name);
   }

   /** Reads a field declared by the given class; target null reads a static field. */
   public static Object field(Object target, Class type, String name) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
   }

   /**
    * Nulling a static singleton makes the next getInstance build it afresh.
    */
   public static void setStatic(Class type, String name, Object value) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
   }

   /** Moves the shown list menu to an entry, selects it and waits for the next screen. */
   public static void choose(int entry, int next) throws Exception {
      CelebrationScreen menu = (CelebrationScreen) screen();
      // At most 8 DOWN presses are made. If the entry is never reached, FIRE still selects what is
      // shown and waitScreen then times out.
      for(int i = 0; i < 8 && menu.selected != entry; ++i) {
         press(DOWN);
      }
      press(FIRE);
      waitScreen(next);
   }

   /** Lets the given number of 80 ms frames run. */
   public static void pause(int frames) throws InterruptedException {
      // A frame is 80 ms; 90 ms each leaves a margin, so pause(2) sleeps 180 ms.
      Thread.sleep(90L * frames);
   }
}
