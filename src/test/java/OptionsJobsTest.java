/*
 * Drives the Options screen and its two extra entries with key presses on the MIDlet that
 * GameHarness starts once per JVM. Results are checked where the game keeps them: the settings
 * reader, the "settings" record store, the SMS outbox file and the host's messages. The three
 * tests run in name order and share one app state. The first starts on the main menu and ends on
 * Options, the second starts and ends on Options, and the last ends the MIDlet, so it must stay
 * last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Options, tell a friend and more games, driven with keys on the real MIDlet (one start, in this order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsJobsTest {

   @BeforeClass
   public static void start() throws Exception {
      GameHarness.start();
   }

   private static void key(int code, int times) throws InterruptedException {
      GameHarness.press(code, times);
   }

   private static OptionMenuItem item(int i) throws Exception {
      return (OptionMenuItem) ((Menu) GameHarness.screen()).getItem(i);
   }

   /** Options from the main menu; on Options the first item has the focus. */
   private static void openOptions() throws Exception {
      key(GameHarness.FIRE, 1);
      GameHarness.waitScreen(9);
   }

   @Test
   public void a_optionsAreStoredRestoredAndSwitchTheLanguage() throws Exception {
      // Taken before any change, so the language switch can be shown to alter the menu labels and
      // team names.
      String[] english = Strings.getSection(3);
      String team = StringTable.getInstance().names[0];
      key(GameHarness.DOWN, 1);
      openOptions();
      // items: language, sound, difficulty, match length (settings 1, 0, 2, 3); a first run has the defaults
      int[] before = {1, 0, 1, 0};
      for(int i = 0; i < 4; ++i) {
         // The first item already has the focus, so it takes no DOWN; each later item takes one.
         key(GameHarness.DOWN, i == 0 ? 0 : 1);
         assertEquals(before[i], item(i).selectedIndex);
         // One RIGHT per item: language goes from 1 to 0, sound from 0 to 1, difficulty from 1 to
         // 2 and length from 0 to 1, the values checked below.
         key(GameHarness.RIGHT, 1);
      }
      // FIRE accepts the form and returns to the main menu.
      key(GameHarness.FIRE, 1);
      GameHarness.waitScreen(2);
      // sound off, Russian, hard, 5 minutes: in the reader and in the record store
      int[] stored = {1, 0, 2, 1};
      // Record 1 holds one byte per setting in setting order, so record[i] must equal
      // getSetting(i).
      RecordStore store = RecordStore.openRecordStore("settings", false);
      byte[] record = store.getRecord(1);
      store.closeRecordStore();
      for(int i = 0; i < 4; ++i) {
         assertEquals(stored[i], BitReader.getInstance().getSetting(i));
         assertEquals(stored[i], record[i]);
      }
      // the menus are rebuilt from the other language's file
      assertFalse(Arrays.equals(english, Strings.getSection(3)));
      assertEquals(Arrays.asList(Strings.getSection(3)), GameHarness.field(GameHarness.screen(), "labels"));
      assertFalse(team.equals(StringTable.getInstance().names[0]));
      // a restart (a fresh reader) reads them back, and Options preselects them
      GameHarness.setStatic(BitReader.class, "instance", null);
      for(int i = 0; i < 4; ++i) {
         assertEquals(stored[i], BitReader.getInstance().getSetting(i));
      }
      // The main menu reopens on its last entry, Options, so FIRE alone opens it again.
      openOptions();
      int[] shown = {0, 1, 2, 1};
      for(int i = 0; i < 4; ++i) {
         assertEquals(shown[i], item(i).selectedIndex);
      }
   }

   @Test
   public void b_tellAFriendSendsTheMessageToTheTypedNumber() throws Exception {
      File outbox = File.createTempFile("outbox", ".txt");
      outbox.deleteOnExit();
      // The file the send is expected to write to, one line per message, as the assertions below
      // read it.
      System.setProperty("sms.outbox", outbox.getPath());
      // Four presses from the focused first item reach Tell a friend, which opens screen 33.
      key(GameHarness.DOWN, 4);
      key(GameHarness.FIRE, 1);
      GameHarness.waitScreen(33);
      final NumberBox box = ((Menu) GameHarness.screen()).dialog;
      // Each digit character is passed as its own key code, as a phone keypad reports it.
      for(char digit : "5550123".toCharArray()) {
         key(digit, 1);
      }
      key(GameHarness.SOFT_LEFT, 1);
      assertTrue("the confirmation shows", box.sent);
      // The typed number gets a leading + and is followed by a tab, the message text and a
      // newline.
      String sent = "+5550123\t" + Strings.smsText[1] + "\n";
      assertEquals(sent, new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
      GameHarness.waitUntil("the confirmation to go", new GameHarness.Condition() {
         public boolean holds() {
            return !box.sent;
         }
      }, 20000L);
      // Once the confirmation has gone, the number field holds only the + again.
      assertEquals("+", ((String[]) GameHarness.field(box, "lines"))[0]);
      // nothing typed: nothing is sent and no confirmation shows
      key(GameHarness.SOFT_LEFT, 1);
      assertFalse(box.sent);
      assertEquals(sent, new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
      key(GameHarness.SOFT_RIGHT, 1);
      GameHarness.waitScreen(9);
   }

   @Test
   public void c_moreGamesLeavesForTheGamesWebPage() throws Exception {
      // Five presses reach More games, which asks first on screen 34; Back is tried once to show
      // the question can be refused.
      key(GameHarness.DOWN, 5);
      key(GameHarness.FIRE, 1);
      GameHarness.waitScreen(34);
      assertEquals(Strings.getSection(25)[2], GameHarness.field(((Menu) GameHarness.screen()).getItem(0), "text"));
      key(GameHarness.SOFT_RIGHT, 1);
      GameHarness.waitScreen(9);
      key(GameHarness.DOWN, 5);
      key(GameHarness.FIRE, 1);
      GameHarness.waitScreen(34);
      assertFalse(football.exitToBrowser);
      // Sent through the display's event thread, so the exit runs as the emulator delivers a real
      // key.
      GameHarness.pressOnDevice(GameHarness.FIRE);
      GameHarness.waitUntil("the MIDlet to end", new GameHarness.Condition() {
         public boolean holds() {
            try {
               return GameHarness.destroyed();
            } catch(Exception e) {
               throw new AssertionError(e);
            }
         }
      }, 20000L);
      assertTrue(football.exitToBrowser);
      // the host is asked to open the MIDlet-Info-URL page
      GameHarness.waitUntil("the page request", new GameHarness.Condition() {
         public boolean holds() {
            // The host reports the page request as a message whose URL comes from the build's
            // property.
            return GameHarness.messages.contains("MIDlet requests that the device handle the following URL: " + GameHarness.INFO_URL);
         }
      }, 20000L);
   }
}
