import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The match jobs driven with keys (friendly to its result, training, strategy and formation, pause
 * and quit), then the rules of Match and the team controller on one match frozen behind the pause menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

   @BeforeClass
   public static void boot() throws Exception {
      // Every test class in this JVM shares one running MIDlet, so these tests run on whatever
      // state the previous test left.
      GameHarness.start();
      GameHarness.pause(5);
   }

   private static void waitLoaded() throws Exception {
      GameHarness.waitScreen(1);
      GameHarness.waitUntil("the match loaded", new GameHarness.Condition() {
         public boolean holds() {
            // Screen 1 alone is not enough. The loading must also have finished and the state
            // reached 18 before the match takes keys.
            return !LoadingScreen.running && Game.getState() == 18;
         }
      }, 30000L);
   }

   /** Lets the match run until the state comes; each kickoff (12) is taken with the fire key. */
   private static void playUntil(int state, long millis) throws Exception {
      long end = System.currentTimeMillis() + millis;
      while(Game.getState() != state) {
         // The deadline is checked before each poll, so a state that never comes fails with the
         // current state in the message.
         assertTrue("state " + state + " never came (now " + Game.getState() + ")", System.currentTimeMillis() < end);
         // Without this press the loop would sit in 12 until the deadline.
         if(Game.getState() == 12) {
            GameHarness.press(GameHarness.FIRE);
         }
         Thread.sleep(40L);
      }
   }

   private static void startTraining(boolean otherSide) throws Exception {
      mainMenu();
      // Entry 0 of the main menu opens 20, and entry 0 of 20 opens the training form, 22.
      GameHarness.choose(0, 20);
      GameHarness.choose(0, 22);
      if(otherSide) {
         // RIGHT on the first item switches the side; job2 expects players[0].side 1 after it.
         GameHarness.press(GameHarness.RIGHT);
      }
      GameHarness.press(GameHarness.DOWN);
      // One DOWN reaches the form's start entry, and FIRE starts the match.
      GameHarness.press(GameHarness.FIRE);
      waitLoaded();
   }

   private static void pauseMenu() throws Exception {
      GameHarness.press(GameHarness.SOFT_LEFT);
      GameHarness.waitScreen(3);
   }

   /** Leaves a match through the pause menu. */
   private static void mainMenu() throws Exception {
      // This works from inside a match (1), from the pause menu (3) or already on the main menu
      // (2). On 18, FIRE confirms the quit, while SOFT_RIGHT would return to 3.
      if(GameHarness.controller.screenId == 1) {
         pauseMenu();
      }
      if(GameHarness.controller.screenId == 3) {
         GameHarness.choose(3, 18);
         GameHarness.press(GameHarness.FIRE);
      }
      GameHarness.waitScreen(2);
   }

   /** A training match frozen behind the pause menu, in open play: only step() moves it. */
   private static Match frozenMatch() throws Exception {
      // The rule tests share one paused training match and start a new one only when none is
      // paused or the last has ended (24). The NAME_ASCENDING order keeps that sequence fixed.
      if(GameHarness.controller.screenId != 3 || Game.getState() == 24) {
         startTraining(false);
         pauseMenu();
      }
      // Whatever the previous test left, the match is reset to the first period in open play.
      Match.phase = 0;
      Game.setState(0);
      return Match.instance;
   }

   /** One frame of the match, as the game canvas runs it. */
   private static int step() {
      // paused is cleared only around update() and set back at once, so the canvas never advances
      // the match between steps.
      Match.instance.paused = false;
      Match.instance.update();
      Match.instance.paused = true;
      return Game.getState();
   }

   @Test
   public void job1_friendlyIsPlayedToItsResult() throws Exception {
      mainMenu();
      GameHarness.choose(0, 20);
      GameHarness.choose(1, 21);
      // Two RIGHT presses change the home team and three the away team. The assertion below needs
      // them different and home not 0.
      GameHarness.press(GameHarness.RIGHT, 2);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.RIGHT, 3);
      Menu form = (Menu) GameHarness.screen();
      int home = ((OptionMenuItem) form.getItem(0)).selectedIndex;
      int away = ((OptionMenuItem) form.getItem(1)).selectedIndex;
      assertTrue(home != away && home != 0);
      GameHarness.press(GameHarness.DOWN, 3);
      GameHarness.press(GameHarness.FIRE);
      waitLoaded();
      // Settings 8 and 9 hold the chosen home and away teams.
      assertEquals(home, BitReader.getInstance().getSetting(8));
      assertEquals(away, BitReader.getInstance().getSetting(9));

      // The players walk on and line up; the kickoff waits for the fire key.
      GameHarness.waitUntil("the kickoff", new GameHarness.Condition() {
         public boolean holds() {
            return Game.getState() == 12;
         }
      }, 40000L);
      // After 10 more frames the state is still 12, so the kickoff does not start by itself.
      GameHarness.pause(10);
      assertEquals(12, Game.getState());
      GameHarness.press(GameHarness.FIRE);
      playUntil(0, 5000L);

      // A goal, put in while the match is frozen behind the pause menu; play restarts with a kickoff.
      pauseMenu();
      Ball ball = Match.instance.camera;
      // The ball is released before being moved, so no holder carries it back.
      ball.release();
      // The ball sits 1000 past the top line at the centre, moving up: between the posts.
      ball.setPosition(Pitch.centerX, Pitch.top - 1000);
      ball.launch(0, -1);
      assertEquals(4, step());
      GameHarness.choose(0, 1);
      playUntil(11, 30000L);
      playUntil(0, 30000L);

      // The clock runs on to full time; the end of the period, the walk-off and the result follow.
      Match.phase = 1;
      Match.instance.stageTicks = 89;
      GameHarness.waitUntil("the menus after full time", new GameHarness.Condition() {
         public boolean holds() {
            return GameHarness.controller.screenId == 2;
         }
      }, 60000L);
      assertEquals(24, Game.getState());
      assertEquals(90, Match.instance.stageTicks);
      int[] score = Images.screen.getResult();
      // Exactly one goal: the one put in above.
      assertEquals(1, score[0] + score[1]);
      assertTrue(Match.instance.roundOver);
      assertNull(Images.screen.engine);
   }

   @Test
   public void job2_trainingStartsWithTheChosenSide() throws Exception {
      startTraining(true);
      assertEquals(0, ScreenController.gameType);
      assertEquals(1, Match.instance.players[0].side);
      assertEquals(0, Match.instance.players[1].side);
      mainMenu();
   }

   @Test
   public void job3_strategyAndFormationAreStoredAndUsedByTheLayout() throws Exception {
      startTraining(false);
      pauseMenu();
      GameHarness.choose(2, 29);
      // Strategy two steps right is stored as 5 in setting 4; formation one step left is stored as
      // 0 in setting 7.
      GameHarness.press(GameHarness.RIGHT, 2);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitScreen(3);
      GameHarness.choose(1, 8);
      GameHarness.press(GameHarness.LEFT);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitScreen(3);
      assertEquals(5, BitReader.getInstance().getSetting(4));
      assertEquals(0, BitReader.getInstance().getSetting(7));
      // Both forms open on the stored choice.
      GameHarness.choose(2, 29);
      assertEquals(5, ((OptionMenuItem) ((Menu) GameHarness.screen()).getItem(0)).selectedIndex);
      GameHarness.press(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(3);
      GameHarness.choose(1, 8);
      assertEquals(0, ((OptionMenuItem) ((Menu) GameHarness.screen()).getItem(0)).selectedIndex);
      GameHarness.press(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(3);
      // The next match lays the team out on them.
      startTraining(false);
      assertEquals(5, Match.instance.players[0].page);
      assertEquals(0, Match.instance.players[0].column);
      mainMenu();
   }

   @Test
   public void job4_pauseMenuContinuesAndQuits() throws Exception {
      startTraining(false);
      pauseMenu();
      assertTrue(Match.instance.paused);
      GameHarness.choose(0, 1);
      assertTrue(!Match.instance.paused);
      pauseMenu();
      // The first quit is declined with SOFT_RIGHT back to the pause menu; the second is confirmed
      // with FIRE.
      GameHarness.choose(3, 18);
      GameHarness.press(GameHarness.SOFT_RIGHT);
      GameHarness.waitScreen(3);
      GameHarness.choose(3, 18);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitScreen(2);
      assertTrue(Match.instance.roundOver);
      assertNull(Images.screen.engine);
   }

   /** Puts the ball past a line, moving along (dx, dy), last touched by a side; returns the new state. */
   private static int out(int x, int y, int dx, int dy, int lastSide) {
      Game.setState(0);
      Ball ball = Match.instance.camera;
      // The ball is released first, so no holder overrides the new position.
      ball.release();
      ball.setPosition(x, y);
      ball.launch(dx, dy);
      // side is set after the launch and names the last side to touch the ball.
      ball.side = lastSide;
      return step();
   }

   @Test
   public void rule1_ballOverTheLinesGivesThrowInCornerGoalKickOrGoal() throws Exception {
      Match match = frozenMatch();
      // 2000 outside the left touchline and still moving out, last touched by side 0: a throw-in
      // (1) for side 1.
      assertEquals(1, out(Pitch.left - 2000, Pitch.centerY, -1, 0, 0));
      assertEquals(1, Match.currentTurn);
      // The taker walks to where the ball went out and takes the throw-in there.
      int outX = match.camera.worldX, outY = match.camera.strength;
      PathCost thrower = match.players[match.findPlayerIndex(1)];
      // attackUnit stays -1 until a taker is picked, so this waits for up to 300 frames.
      for(int i = 0; i < 300 && thrower.attackUnit == -1; ++i) {
         step();
      }
      Actor taker = thrower.units[thrower.attackUnit];
      // The taker must stand within 1000 of the out point, summing both axes.
      assertTrue(Math.abs(taker.worldX - outX) + Math.abs(taker.strength - outY) < 1000);
      assertEquals(1, out(Pitch.right + 500, Pitch.centerY, 1, 0, 1));
      assertEquals(0, Match.currentTurn);
      // Coming back in over the touchline is still play.
      assertEquals(0, out(Pitch.left - 600, Pitch.centerY, 1, 0, 0));
      // Over a goal line beside the posts: a goal kick when the attackers touched it last, else a corner.
      assertEquals(3, out(Pitch.left + 3000, Pitch.top - 600, 0, -1, 1));
      assertEquals(0, Match.currentTurn);
      assertEquals(2, out(Pitch.left + 3000, Pitch.top - 600, 0, -1, 0));
      assertEquals(1, Match.currentTurn);
      assertEquals(3, out(Pitch.right - 3000, Pitch.bottom + 100, 0, 1, 0));
      assertEquals(2, out(Pitch.right - 3000, Pitch.bottom + 100, 0, 1, 1));
      // Between the posts under the bar: a goal for the side attacking that end; over the bar: none.
      match.players[0].goals = match.players[1].goals = 0;
      // Side 1 attacks the top goal and side 0 the bottom one, matching rule6's defending sides.
      int topScorer = match.players[0].side == 1 ? 0 : 1;
      assertEquals(4, out(Pitch.centerX, Pitch.top - 600, 0, -1, 1));
      assertEquals(1, match.players[topScorer].goals);
      assertEquals(0, match.players[1 - topScorer].goals);
      assertEquals(4, out(Pitch.centerX, Pitch.bottom + 100, 0, 1, 0));
      assertEquals(1, match.players[1 - topScorer].goals);
      Game.setState(0);
      match.camera.side = 1;
      match.camera.setPosition(Pitch.centerX, Pitch.top - 600);
      // The launch is aimed upfield from above the line, with altitude 2000 putting it over the
      // bar: a goal kick and no score.
      match.camera.launch(Pitch.centerX, Pitch.top - 3000, 200, 1000);
      match.camera.altitude = 2000;
      assertEquals(3, step());
      assertEquals(1, match.players[topScorer].goals);
   }

   /** A sliding tackle of team t's unit 5 on unit 5 of the other side at (x, y); returns the new state. */
   private static int tackle(PathCost t, int x, int y, boolean card) {
      Game.setState(0);
      PathCost other = t.opponent;
      // Any other unit left in the slide state 10 is cleared, so only unit 5's slide can make the
      // foul.
      for(int i = 0; i < 11; ++i) {
         if(t.units[i] != null && t.units[i].animState == 10) {
            t.units[i].animState = 0;
         }
      }
      t.foulChance = 50;
      // A card is expected for a cardChance of 50 and none for -50.
      t.cardChance = card ? 50 : -50;
      Actor unit = t.units[5];
      unit.setPosition(x, y);
      unit.deactivate();
      // As handleAction's slide (startSlide) begins it: the slide pose and state 10.
      unit.setAnimation(unit.getFacing() + 26);
      unit.animState = 10;
      unit.cooldown = 10;
      // The victim is 300 ahead on both axes, and the ball 600 along x from the tackler.
      other.units[5].setPosition(x + 300, y + 300);
      other.units[5].deactivate();
      Match.instance.camera.setPosition(x + 600, y + 300);
      return step();
   }

   @Test
   public void rule2_foulsGiveFreeKickWallPenaltyAndCards() throws Exception {
      Match match = frozenMatch();
      PathCost t = match.players[1];
      // Points in the fouling side's own half: its box, its end outside the box, the centre circle.
      int goal = t.side == 0 ? Pitch.top : Pitch.bottom;
      int inward = t.side == 0 ? 1 : -1;
      assertEquals(9, tackle(t, Pitch.centerX, goal + inward * 4000, false));
      assertEquals(7, tackle(t, Pitch.centerX, goal + inward * 10500, false));
      assertEquals(6, tackle(t, Pitch.centerX, Pitch.centerY, false));
      // The slide that hit ends in a plain direction 0-7, the pose the renderer can draw.
      int pose = t.units[5].action;
      assertTrue("pose " + pose, pose >= 0 && pose < 8);
      // A card stops play (16) until the referee has shown it, then the free kick follows.
      int hits = t.units[5].hits;
      assertEquals(16, tackle(t, Pitch.centerX, goal + inward * 10500, true));
      assertEquals(7, Match.pendingState);
      assertEquals(hits + 1, t.units[5].hits);
      assertEquals(5, t.bookedIndex);
      int state = 16;
      // The referee's card takes several frames, so this waits for up to 600.
      for(int i = 0; i < 600 && state == 16; ++i) {
         state = step();
      }
      assertEquals(7, state);
      // A second card sends the player off; the side plays on with one man fewer.
      t.units[5].hits = 1;
      int count = t.startCount;
      assertEquals(16, tackle(t, Pitch.centerX, Pitch.centerY, true));
      for(int i = 0; i < 600 && state != 6; ++i) {
         state = step();
      }
      assertEquals(6, state);
      assertNull(t.units[5]);
      assertEquals(count - 1, t.startCount);
      // 50 more frames check the side plays on with the gap left in units.
      for(int i = 0; i < 50; ++i) {
         step();
      }
   }

   /** The period ends (15) and both sides have walked off; returns the next state. */
   private static int endOfPeriod(int phase, int home, int away) {
      Match.phase = phase;
      Match.instance.players[0].goals = home;
      Match.instance.players[1].goals = away;
      Game.setState(15);
      // Both sides at 0 units counts as walked off, so the next step moves straight to what
      // follows the period.
      Match.instance.players[0].unitCount = Match.instance.players[1].unitCount = 0;
      return step();
   }

   @Test
   public void rule3_periodEndsWithHalfTimeExtraTimePenaltiesOrFullTime() throws Exception {
      Match match = frozenMatch();
      int side = match.players[0].side;
      int next = endOfPeriod(0, 0, 0);
      // Either line-up state, 18 or 11, is accepted.
      assertTrue("kickoff line-up after half time, not " + next, next == 18 || next == 11);
      assertEquals(1, Match.phase);
      // The second half starts at 45 and the sides swap ends.
      assertEquals(45, match.stageTicks);
      assertEquals(1 - side, match.players[0].side);
      assertEquals(0, Match.currentTurn);
      // A draw after 90 minutes goes to extra time, a draw after extra time to penalties.
      endOfPeriod(1, 1, 1);
      assertEquals(2, Match.phase);
      assertEquals(90, match.stageTicks);
      endOfPeriod(2, 1, 1);
      assertEquals(3, Match.phase);
      // A draw after the second period of extra time (phase 3) goes to penalties: state 9 and
      // phase 4.
      assertEquals(9, endOfPeriod(3, 1, 1));
      assertEquals(4, Match.phase);
      assertEquals(1, Match.currentTurn);
      // the ball is put on the penalty spot, centred
      assertEquals(Pitch.centerX, match.camera.worldX + match.camera.offsetX);
      // A winner after 90 minutes ends the match.
      assertEquals(24, endOfPeriod(1, 2, 1));
      mainMenu();
   }

   @Test
   public void rule4_freeKickIsTakenAfterItsHintIsSkipped() throws Exception {
      Match match = frozenMatch();
      PathCost home = match.players[0];
      assertEquals(6, tackle(match.players[1], Pitch.centerX, Pitch.centerY, false));
      assertTrue(GameEngine.isShowHint());
      // The 0 key skips the hint: the kicker stands on the spot with the ball.
      ((Images) GameHarness.field(GameHarness.controller, "mainCanvas")).handleKey(48, 0);
      assertTrue(home.attackUnit != -1 && match.camera.holder == home.units[home.attackUnit]);
      // This waits up to 50 frames for the kicker to be the steered unit (hoverUnit).
      for(int i = 0; i < 50 && home.hoverUnit != home.attackUnit; ++i) {
         step();
      }
      // The next 0 takes the kick, and play goes on.
      Images.screen.keyPressed(48, 0);
      assertEquals(0, Game.getState());
      assertTrue(match.camera.moving);
   }

   @Test
   public void rule5_wallFreeKickAfterASkippedBookingIsTakenWhenAWallPlayerIsSentOff() throws Exception {
      Match match = frozenMatch();
      PathCost t = match.players[1];
      int goal = t.side == 0 ? Pitch.top : Pitch.bottom;
      int inward = t.side == 0 ? 1 : -1;
      // The last of the wall's band (state 1) has been sent off, as Match removes him.
      t.units[t.groupEnds[1]] = null;
      t.refreshPage();
      assertEquals(16, tackle(t, Pitch.centerX, goal + inward * 10500, true));
      assertEquals(7, Match.pendingState);
      // The card shows for a moment, then 0 skips its pause; the wall forms, the home kicker is
      // steered with the ball, and the fire key takes the kick.
      step();
      step();
      ((Images) GameHarness.field(GameHarness.controller, "mainCanvas")).handleKey(48, 0);
      for(int i = 0; i < 600 && match.players[0].hoverUnit == -1; ++i) {
         step();
      }
      // onKey(9) takes the kick and moves the state to 8.
      match.onKey(9);
      assertEquals(8, Game.getState());
   }

   @Test
   public void rule6_defendersStayGoalSideOfALongBall() throws Exception {
      Match match = frozenMatch();
      Ball ball = match.camera;
      ball.release();
      ball.setPosition(Pitch.centerX, Pitch.centerY - 5000);
      // The ball is launched from 5000 above the centre toward the centre spot, so it is moving
      // when the defenders decide.
      ball.launch(Pitch.centerX, Pitch.centerY, 300, 400);
      assertTrue(ball.moving);
      Method defend = PlayerTeam.class.getDeclaredMethod("moveAsDefender", int.class);
      defend.setAccessible(true);
      for(PathCost t : match.players) {
         // Side 0 defends the top goal, side 1 the bottom one.
         int toGoal = t.side == 0 ? -1 : 1;
         // The defender is the unit just after groupEnds[0].
         Actor defender = t.units[t.groupEnds[0] + 1];
         // The defender starts 10000 upfield of the ball's target, on the wrong side of it.
         defender.setPosition(defender.worldX, ball.moveY - toGoal * 10000);
         defend.invoke(t, t.groupEnds[0] + 1);
         // The defender must end level with the ball's target or nearer his own goal.
         assertTrue("side " + t.side, toGoal * (defender.moveY - ball.moveY) >= 0);
      }
   }

   @Test
   public void rule7_computerGoalKickIsTakenWithNoTeamMateToPassTo() throws Exception {
      Match match = frozenMatch();
      PathCost t = match.players[1];
      // The players the keeper passes to have all been sent off.
      for(int i = t.groupEnds[0]; i <= t.groupEnds[1]; ++i) {
         t.units[i] = null;
      }
      t.refreshPage();
      // A goal kick for t needs the ball out over t's own goal line, last touched by the other
      // side.
      if(t.side == 0) {
         assertEquals(3, out(Pitch.left + 3000, Pitch.top - 600, 0, -1, 1));
      } else {
         assertEquals(3, out(Pitch.right - 3000, Pitch.bottom + 100, 0, 1, 0));
      }
      // The goal kick may take several frames to play out, so this allows up to 600.
      for(int i = 0; i < 600 && Game.getState() == 3; ++i) {
         step();
      }
      // The keeper keeps the ball and play goes on.
      assertEquals(0, Game.getState());
      assertTrue(match.camera.holder == t.units[0]);
   }
}
