import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A tournament driven with keys from the draw through a played round to the stored and resumed
 * state; then Tournament's draw, results per round and the knockout (the rules run last: playRound
 * called directly moves the controller to screen 2 or 64 without showing it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {

   @BeforeClass
   public static void boot() throws Exception {
      GameHarness.start();
      GameHarness.pause(5);
   }

   /** The stored tournament: round, 7 seeds, results [team][round][2], group letter. */
   private static byte[] stored() {
      return BitReader.getInstance().loadBytes(0);
   }

   private static int result(byte[] data, int slot, int round, int column) {
      // There are 8 header bytes (round, 7 seeds), then 24 per team: 12 rounds of two columns.
      // Slot 4, round 7, column 1 is byte 8+96+14+1 = 119.
      return data[8 + slot * 24 + round * 2 + column];
   }

   /** Opens standings (28) or results (27) from the tournament menu, draws it and goes back. */
   private static void view(int entry, int id) throws Exception {
      GameHarness.choose(entry, id);
      // Painting onto an off-screen 320x240 image runs the screen's drawing code.
      GameHarness.screen().paint(Image.createImage(320, 240).getGraphics());
      GameHarness.press(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(30);
   }

   @Test
   public void job_tournamentFromTheDrawThroughARoundToResume() throws Exception {
      GameHarness.choose(0, 20);
      GameHarness.choose(2, 12);
      // Three presses right pick team 3, as checked below.
      GameHarness.press(GameHarness.RIGHT, 3);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitScreen(30);
      // Setting 5 is 1 while a tournament is stored and 0 once it ends.
      assertEquals(1, BitReader.getInstance().getSetting(5));
      byte[] data = stored();
      assertEquals(0, data[0]);
      // data[1] is the picked team and data[2] the first opponent.
      assertEquals(3, data[1]);
      assertEquals(3, Tournament.getPlayerTeam());
      assertEquals(data[2], Tournament.getOpponentTeam());
      view(0, 28);
      view(1, 27);

      // The first group match: it is frozen behind the pause menu and ends drawn after 90 minutes.
      GameHarness.choose(4, 1);
      GameHarness.waitUntil("the match loaded", new GameHarness.Condition() {
         public boolean holds() {
            return !LoadingScreen.running && Game.getState() == 18;
         }
      }, 30000L);
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitScreen(3);
      // The match is forced to its end as a 1-1 draw with no units left; unpausing lets one update
      // decide it.
      Match.phase = 1;
      Match.instance.players[0].goals = Match.instance.players[1].goals = 1;
      Game.setState(15);
      Match.instance.players[0].unitCount = Match.instance.players[1].unitCount = 0;
      Match.instance.paused = false;
      Match.instance.update();
      // A drawn group match is over at 90 minutes (no extra time).
      assertEquals(24, Game.getState());
      GameHarness.choose(0, 1);
      GameHarness.waitUntil("the tournament menu after the match", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.controller.screenId == 30;
         }
      }, 30000L);
      GameHarness.pause(3);
      data = stored();
      // Round 1 is now stored. Slot 0 drew 1-1, the opponent in slot 1 scored 1, slots 2 and 3 are
      // mirrored, and round 1 is still -1.
      assertEquals(1, data[0]);
      assertEquals(1, result(data, 0, 0, 0));
      assertEquals(1, result(data, 0, 0, 1));
      assertEquals(1, result(data, 1, 0, 0));
      assertEquals(result(data, 2, 0, 0), result(data, 3, 0, 1));
      assertEquals(result(data, 2, 0, 1), result(data, 3, 0, 0));
      assertEquals(-1, result(data, 0, 1, 0));
      view(0, 28);
      view(1, 27);

      // Leaving and coming back offers to continue the stored tournament.
      GameHarness.press(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(20);
      // Entry 2 of the play menu leads to 14 when a tournament is stored and to 12 when none is.
      GameHarness.choose(2, 14);
      GameHarness.choose(0, 30);
      assertEquals(3, Tournament.getPlayerTeam());
      assertEquals(data[2], Tournament.getOpponentTeam());
      assertEquals(1, BitReader.getInstance().getSetting(5));
   }

   @Test
   public void rule_drawPutsThePickedTeamFirstAndSevenDistinctTeams() {
      // Every third team keeps the run short; each draw must store the picked team in data[1].
      for(int team = 0; team < StringTable.count; team += 3) {
         Tournament.createAt(team, GameHarness.controller);
         byte[] data = stored();
         assertEquals(team, data[1]);
         for(int i = 1; i <= 7; ++i) {
            // Seeds are team indexes below StringTable.count, and all seven differ.
            assertTrue(data[i] >= 0 && data[i] < StringTable.count);
            for(int j = 1; j < i; ++j) {
               assertNotEquals(data[j], data[i]);
            }
         }
      }
   }

   /** Plays the current round with this score (the human side first). */
   private static void play(int home, int away) {
      Match.instance.players[0].goals = home;
      Match.instance.players[1].goals = away;
      Tournament.playRound();
   }

   @Test
   public void rule_roundsAreRecordedThroughGroupAndKnockoutToTheFinal() {
      // Six group wins; the other group match of each round is recorded mirrored.
      Tournament.createAt(5, GameHarness.controller);
      for(int round = 0; round < 6; ++round) {
         assertTrue(Tournament.isGroupStage());
         play(2, 0);
         byte[] data = stored();
         // data[0] counts played rounds, so it is round+1 after each.
         assertEquals(round + 1, data[0]);
         assertEquals(2, result(data, 0, round, 0));
         assertEquals(0, result(data, 0, round, 1));
      }
      // Six rounds end the group stage.
      assertTrue(!Tournament.isGroupStage());
      byte[] data = stored();
      // Two-legged ties against seeds 4 and 5: a lost first leg is no exit.
      assertEquals(data[5], Tournament.getOpponentTeam());
      play(0, 1);
      assertEquals(data[5], Tournament.getOpponentTeam());
      play(3, 0);
      assertEquals(data[6], Tournament.getOpponentTeam());
      // 3-1 on aggregate goes through. Round 7 is the second leg: seed data[5] sits in slot 4,
      // whose column 1 records the 3 goals it conceded.
      assertEquals(3, result(stored(), 4, 7, 1));

      // Continue restores the stored state over whatever is in memory.
      byte[] round8 = stored();
      // Another draw overwrites the slot. Writing the round-8 bytes back and calling create
      // restores team 5 and its opponent data[6].
      Tournament.createAt(9, GameHarness.controller);
      BitReader.getInstance().saveBytes(0, round8);
      Tournament.create(GameHarness.controller);
      assertEquals(5, Tournament.getPlayerTeam());
      assertEquals(data[6], Tournament.getOpponentTeam());
      assertTrue(!Tournament.isBeforeFinal());

      play(1, 1);
      // 1-1 and 2-1 make 3-2 on aggregate, which reaches the last opponent, data[7].
      play(2, 1);
      assertEquals(data[7], Tournament.getOpponentTeam());
      // Winning the final ends the tournament with the celebration (64, handled as the main menu).
      play(1, 0);
      assertEquals(0, BitReader.getInstance().getSetting(5));
      assertEquals(2, GameHarness.controller.screenId);
   }

   @Test
   public void rule_lastInTheGroupOrALostSecondLegEndsTheTournament() {
      Tournament.createAt(7, GameHarness.controller);
      for(int round = 0; round < 5; ++round) {
         // Five losses leave the tournament stored; the sixth, last in the group, ends it.
         play(0, 1);
         assertEquals(1, BitReader.getInstance().getSetting(5));
      }
      play(0, 1);
      assertEquals(0, BitReader.getInstance().getSetting(5));
      assertEquals(2, GameHarness.controller.screenId);

      Tournament.createAt(7, GameHarness.controller);
      for(int round = 0; round < 6; ++round) {
         play(1, 0);
      }
      play(2, 0);
      // 2-0 then 0-3 is 2-3 on aggregate, so the team is out after the second leg.
      play(0, 3);
      assertEquals(0, BitReader.getInstance().getSetting(5));
   }
}
