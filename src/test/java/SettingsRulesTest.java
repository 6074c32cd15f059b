import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the menu jobs rest on: navigation table, settings store, strings files (one start, in this order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsRulesTest {

   /**
    * One start serves all three tests, so each leaves the game as the next expects: a_ returns to
    * screen 2, and b_ deletes the settings store it wrote.
    */
   @BeforeClass
   public static void start() throws Exception {
      GameHarness.start();
   }

   /** Presses the key, then waits for the screen it leads to. */
   private static void go(int code, int screen) throws Exception {
      GameHarness.press(code);
      GameHarness.waitScreen(screen);
   }

   private static Object labels() throws Exception {
      return GameHarness.field(GameHarness.screen(), "labels");
   }

   @Test
   public void a_playMenuBackPathsAndTheShortenedTournamentMenu() throws Exception {
      go(GameHarness.FIRE, 20);
      go(GameHarness.FIRE, 22);
      go(GameHarness.SOFT_RIGHT, 20);
      GameHarness.press(GameHarness.DOWN);
      go(GameHarness.FIRE, 21);
      go(GameHarness.SOFT_RIGHT, 20);
      GameHarness.press(GameHarness.DOWN);
      // no stored tournament: the team choice, then a drawn group and the full tournament menu
      go(GameHarness.FIRE, 12);
      go(GameHarness.FIRE, 30);
      assertEquals(Arrays.asList(Strings.getSection(20)), labels());
      go(GameHarness.FIRE, 28);
      go(GameHarness.SOFT_RIGHT, 30);
      go(GameHarness.SOFT_RIGHT, 20);
      // past the group stage (round 7 stored), continuing shows the menu without its first entry, shifted by one
      byte[] saved = BitReader.getInstance().loadBytes(0);
      saved[0] = 7;
      BitReader.getInstance().saveBytes(0, saved);
      go(GameHarness.FIRE, 14);
      go(GameHarness.FIRE, 30);
      String[] group = Strings.getSection(20);
      // Entry 0 of section 20 is dropped and the rest keep their order.
      assertEquals(Arrays.asList(group).subList(1, group.length), labels());
      go(GameHarness.FIRE, 27);
      go(GameHarness.SOFT_RIGHT, 30);
      go(GameHarness.SOFT_RIGHT, 20);
      go(GameHarness.SOFT_RIGHT, 2);
   }

   private static void writeSettings(byte[] bytes) throws Exception {
      RecordStore store = RecordStore.openRecordStore("settings", true);
      // Record 1 holds the settings. A next ID of 1 means the store has no record yet, so it is
      // added; otherwise record 1 is overwritten.
      if(store.getNextRecordID() == 1) {
         store.addRecord(bytes, 0, bytes.length);
      } else {
         store.setRecord(1, bytes, 0, bytes.length);
      }
      store.closeRecordStore();
      // Clearing the cached instance makes the next getInstance read the new record.
      GameHarness.setStatic(BitReader.class, "instance", null);
   }

   private static void assertSettings(int[] expected) {
      for(int i = 0; i < expected.length; ++i) {
         assertEquals("setting " + i, expected[i], BitReader.getInstance().getSetting(i));
      }
   }

   @Test
   public void b_settingsStoreDefaultsAndRangeChecks() throws Exception {
      // no store: every setting has its default and the tournament slot is empty
      RecordStore.deleteRecordStore("settings");
      GameHarness.setStatic(BitReader.class, "instance", null);
      // Index i is setting i. Setting 1 is the language, which c_ switches.
      int[] defaults = {0, 1, 1, 0, 3, 0, 0, 1, 0, 1};
      assertSettings(defaults);
      assertArrayEquals(new byte[256], BitReader.getInstance().loadBytes(0));
      // values outside the range the menus offer read as the default; the others are kept
      writeSettings(new byte[] {1, 2, -1, 2, 7, 1, 5, 3, 31, 32});
      // For example, setting 4 gets 7 and reads its default 3, setting 8 keeps 31, and setting 9
      // gets 32 and reads 1.
      assertSettings(new int[] {1, 1, 1, 2, 3, 1, 0, 1, 31, 1});
      // a short record: the missing settings read as defaults
      writeSettings(new byte[] {1, 0});
      assertSettings(new int[] {1, 0, 1, 0, 3, 0, 0, 1, 0, 1});
      // Removed again so that c_ starts from the defaults.
      RecordStore.deleteRecordStore("settings");
      GameHarness.setStatic(BitReader.class, "instance", null);
   }

   @Test
   public void c_bothStringsFilesHoldWhatTheScreensRead() throws Exception {
      // section id, entries: the menus navigate handles and the option values the settings' ranges allow
      int[][] counts = {{3, 4}, {2, 4}, {0, 5}, {12, 3}, {20, 5}, {5, 3}, {6, 3}, {7, 4}, {8, 4}, {4, 7}, {23, 3},
            {24, 3}, {18, 2}, {19, 6}, {25, 3}, {26, 2}, {10, 6}};
      // These pages are only checked to be non-empty, not for count or font.
      int[] pages = {1, 14, 15, 16, 17, 27};
      String[][] teams = new String[2][];
      // The current language is kept and restored after both files are checked.
      int language = BitReader.getInstance().getSetting(1);
      for(int lang = 0; lang < 2; ++lang) {
         BitReader.getInstance().setSetting(1, lang);
         // load() follows each language change so the sections come from that language's file.
         Strings.load();
         for(int[] count : counts) {
            assertEquals("section " + count[0] + " of language " + lang, count[1], Strings.getSection(count[0]).length);
            for(String text : Strings.getSection(count[0])) {
               assertTrue(text, GameHarness.drawable(text, 0));
            }
         }
         for(int page : pages) {
            assertTrue(Strings.getSection(page).length > 0);
         }
         for(int id = 0; id <= 50; ++id) {
            assertTrue(id + ": " + Strings.getString(id), GameHarness.drawable(Strings.getString(id), 0));
         }
         for(int id = 0; id < 20; ++id) {
            // Other texts are checked in font 1, the sections and strings in font 0.
            assertTrue(Strings.getOtherText(id), GameHarness.drawable(Strings.getOtherText(id), 1));
         }
         assertEquals(2, Strings.smsText.length);
         // team rows (id, type, code) and names: the same 32 teams in both files
         String[][] rows = ResourceLoader.parseRecords('\t', '\n', Strings.texts[21]);
         String[][] names = ResourceLoader.parseRecords('\t', '\n', Strings.texts[24]);
         assertEquals(32, rows.length);
         assertEquals(32, names.length);
         teams[lang] = new String[32];
         for(int i = 0; i < 32; ++i) {
            // Row i must carry id i. The code column, not the translated name, must match across
            // languages.
            assertEquals(String.valueOf(i), rows[i][0]);
            teams[lang][i] = rows[i][2];
            assertTrue(names[i][0], GameHarness.drawable(names[i][0], 0));
         }
      }
      assertArrayEquals(teams[0], teams[1]);
      // CR is dropped and empty fields are not kept
      assertArrayEquals(new String[] {"1", "0", "UKR"}, ResourceLoader.parseRecords('\t', '\n', "1\t\t0\tUKR\r\n")[0]);
      // text longer than 127 characters is measured
      String digits = "1234567890";
      String text = digits;
      while(text.length() < 200) {
         text += digits;
      }
      // 200 characters are 20 copies, so the width must be 20 times the width of one copy.
      assertEquals(20 * BitmapFont.textWidth(digits, 0), BitmapFont.textWidth(text, 0));
      BitReader.getInstance().setSetting(1, language);
      Strings.load();
   }
}
