import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start, help, the main menu and exit, driven with keys on the real MIDlet (one start, in this order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

   private static ScreenController game;

   @BeforeClass
   public static void start() throws Exception {
      game = GameHarness.start();
   }

   private static CelebrationScreen list() throws Exception {
      return (CelebrationScreen) GameHarness.screen();
   }

   private static void key(int code) throws InterruptedException {
      GameHarness.press(code);
   }

   @Test
   public void a_startEndsOnTheMainMenu() throws Exception {
      // splash stages, title, then the main menu: Play, Options, Help, Exit from the strings file
      assertEquals(2, game.screenId);
      assertEquals(Arrays.asList(Strings.getSection(3)), GameHarness.field(list(), "labels"));
      assertEquals(4, Strings.getSection(3).length);
      // The title is compared upper-cased, as it is drawn.
      assertEquals(BitmapFont.toUpperCase(Strings.getString(17)), GameHarness.field(list(), "title"));
      assertEquals(Strings.getString(47), ((Command) GameHarness.field(list(), "secondaryCommand")).getLabel());
      // the soft-key labels painted on the left and right buttons
      for(int id = 45; id <= 46; ++id) {
         assertTrue(Strings.getString(id), Strings.getString(id).length() > 0 && GameHarness.drawable(Strings.getString(id), 0));
      }
      // Painting on a 320×240 off-screen image must not throw.
      list().paint(Image.createImage(320, 240).getGraphics());
   }

   @Test
   public void b_helpListsFiveTopicsAndOpensEachPage() throws Exception {
      // Two DOWN presses move from Play (0) to Help (2).
      key(GameHarness.DOWN);
      key(GameHarness.DOWN);
      key(GameHarness.FIRE);
      GameHarness.waitScreen(4);
      assertEquals(Arrays.asList(Strings.getSection(0)), GameHarness.field(list(), "labels"));
      // The arrays pair by index: topic i opens screen pages[i] with one item per string of
      // sections[i].
      int[] pages = {5, 23, 24, 25, 26};
      int[] sections = {1, 15, 14, 16, 17};
      for(int i = 0; i < 5; ++i) {
         key(GameHarness.FIRE);
         GameHarness.waitScreen(pages[i]);
         assertEquals(Strings.getSection(sections[i]).length, ((Menu) GameHarness.screen()).items.size());
         key(GameHarness.SOFT_RIGHT);
         GameHarness.waitScreen(4);
         assertEquals("help reopens on the last topic", i, list().selected);
         // DOWN moves to the next topic before the next FIRE.
         key(GameHarness.DOWN);
      }
      key(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(2);
   }

   @Test
   public void c_mainMenuMovesWrapsOpensAndExits() throws Exception {
      assertEquals("the main menu reopens on the last entry", 2, list().selected);
      // From entry 2, two DOWN presses wrap to 0, and UP from 0 wraps to 3, the last of the four
      // entries.
      key(GameHarness.DOWN);
      key(GameHarness.DOWN);
      assertEquals(0, list().selected);
      key(GameHarness.UP);
      assertEquals(3, list().selected);
      key(GameHarness.UP);
      key(GameHarness.UP);
      key(GameHarness.UP);
      // Play, Options and Help open their screens; Back returns
      int[] opens = {20, 9, 4};
      for(int i = 0; i < 3; ++i) {
         assertEquals(i, list().selected);
         key(GameHarness.FIRE);
         GameHarness.waitScreen(opens[i]);
         key(GameHarness.SOFT_RIGHT);
         GameHarness.waitScreen(2);
         // After each Back, DOWN moves on, so the loop ends on entry 3, Exit.
         key(GameHarness.DOWN);
      }
      // Exit (and the right soft key) ask first; Back returns to the menu
      key(GameHarness.FIRE);
      GameHarness.waitScreen(17);
      assertEquals(Strings.getString(27), GameHarness.field(((Menu) GameHarness.screen()).getItem(0), "text"));
      key(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(2);
      key(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(17);
      // Yes ends the MIDlet: it tells the host, which starts its launcher
      GameHarness.pressOnDevice(GameHarness.FIRE);
      GameHarness.waitUntil("the MIDlet to end", new GameHarness.Condition() {
         public boolean holds() {
            return MIDletBridge.getCurrentMIDlet() != GameHarness.midlet;
         }
      }, 20000L);
      assertTrue(GameHarness.destroyed());
      assertNotSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
   }
}
