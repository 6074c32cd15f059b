/*
 * Runs one football match between two PathCost teams on a Pitch, using a Ball held in the camera
 * field. startGame builds the teams, sets skill levels by game type and difficulty, and picks the
 * first game state. Then startRound starts the clock, and update runs once per frame. Each update
 * advances a real-time clock, moves the ball, detects lines crossed and goals, and acts on the
 * global Game state. The static phase field steps from 0 to 4 through nextPhase: phases 0 to 3 are
 * timed periods ending at game minutes 45, 90, 105 and 120, and phase 4 is a series of single
 * turns set up by resetBoard. Static fields such as phase, currentTurn and aimDirection are read
 * by other classes.
 */
import java.util.Random;

public final class Match {
   public static Match instance;
   public static LoadingScreen display;
   public boolean paused = true;
   public int difficulty = 0;
   public Pitch field;
   /**
    * The ball is created once and kept across games. Its strength field serves as the vertical
    * coordinate, compared with Pitch.top and Pitch.bottom and copied to targetY.
    */
   public Ball camera;
   /**
    * Two teams indexed 0 and 1. Each has a side, and findPlayerIndex maps a side to an index.
    */
   public PathCost[] players;
   public Referee referee;
   /**
    * Holds a side, not an array index; it is -1 until startGame assigns team 0's side.
    */
   public static int currentTurn;
   /**
    * Either -1 or a direction code from 0 to 7 built by onKey. Codes 0 and 4 are opposites, as are
    * 2 and 6, and the odd codes are the diagonals between them.
    */
   public static int aimDirection;
   
   public static boolean gameOver;
   public static int score;
   /**
    * Flips on each phase-4 turn end; turnCount rises when it returns to 0, so turnCount counts
    * pairs of turns.
    */
   private static int tickParity;
   private static int turnCount;
   /**
    * Match clock in game minutes; accumulateTime ends phases 0 to 3 at 45, 90, 105 and 120.
    */
   public int stageTicks;
   /**
    * Counts ticks of tickMillis each; every 60 of them make one game minute.
    */
   private int ticksInMinute;
   private long elapsedMillis;
   private int tickMillis;
   private boolean running;
   public boolean roundOver;
   
   public static int formationPage;
   public static int activePlayer;
   public static int opponentIndex;
   private int idleTicks;
   
   private static int maxTurns = 5;
   public static int frameIndex;
   public static int difficulty_lf;
   /**
    * Set in every update spent in state 0, so both teams are reset once, on the first update after
    * leaving that state.
    */
   private boolean pendingReset;
   private int updateCount;
   private long lastTimeMillis;
   public int roundMinutes;
   public static int pendingState;
   public static boolean pendingExit;
   
   /**
    * Each row holds three counts that add up to 10.
    */
   public static int[][] formations = {{3, 4, 3}, {3, 5, 2}, {4, 3, 3}, {4, 4, 2}, {4, 5, 1}, {5, 3, 2}, {5, 4, 1}};
   public static int[] flags = new int[1];
   public static int[] turnOrder = {0, 1, 2};
   
   public Match() {
      this.paused = true;
      this.difficulty = 0;
      this.roundOver = false;
      this.roundMinutes = 0;
      this.idleTicks = 0;
      this.pendingReset = true;
      this.running = false;
      this.elapsedMillis = 0L;
      this.stageTicks = 0;
      this.ticksInMinute = 0;
      this.tickMillis = 1000;
      this.lastTimeMillis = 0L;
      instance = this;
   }
   
   public static void setDisplay(LoadingScreen screen) {
      display = screen;
   }
   
   /**
    * The argument is the real length, in minutes, of a 90-minute match. At 10 the tick is 111 ms
    * and a game minute lasts 6660 ms, so 90 game minutes take about 10 real minutes.
    */
   public final void setFrameRate(int minutes) {
      // Integer division, so the result truncates: 90 minutes give 1000 ms per tick, 45 give 500
      // and 1 gives 11.
      this.tickMillis = 1000 * minutes / 90;
   }
   
   public final void startGame() {
      tickParity = 0;
      turnCount = 0;
      maxTurns = 5;
      aimDirection = -1;

      Game.setState(23);
      currentTurn = -1;
      Match.gameOver = false;
      
      Match.pendingExit = false;
      this.elapsedMillis = 0L;
      this.stageTicks = 0;
      this.ticksInMinute = 0;
      this.field = new Pitch();

      // Only the ball's velocity and position are reset below; the object itself carries over from
      // earlier games.
      if(this.camera == null)
         this.camera = new Ball();
      this.players = new PathCost[2];
      this.players[0] = new PathCost(0, this.field, this.camera);
      this.players[0].setHumanControlled(true);
      this.players[1] = new PathCost(1, this.field, this.camera);
      this.players[1].setHumanControlled(false);
      this.players[0].setOpponent(this.players[1]);
      this.players[1].setOpponent(this.players[0]);
      
      Runtime.getRuntime().freeMemory();
      
      this.camera.clearVelocity();

      this.camera.setPosition(Pitch.getLength() / 2 - this.camera.offsetX, Pitch.getWidth() / 2 - this.camera.offsetY);
      this.camera.reset();

      // The active player's page is the stored formation, setting 4.
      BitReader reader = BitReader.getInstance();
      this.players[activePlayer].setPage(0, reader.getSetting(4));
      this.players[opponentIndex].setPage(1, 3);
      this.players[0].setOpponent(this.players[1]);
      this.players[1].setOpponent(this.players[0]);
      this.players[0].setHumanControlled(true);
      this.players[1].setHumanControlled(false);
      // Training sets human skill 0 against 3 and can swap sides. Types 1 and 2 pick skills by
      // difficulty: 0 gives 0 against 2, 1 gives 0 against 1, 2 gives 0 against 0, and 3 gives 1
      // against 0.
      switch(ScreenController.gameType) {
         case 0:
            this.players[0].setSkillLevel(0);
            this.players[1].setSkillLevel(3);
            if(ScreenController.sideFlag == 1) {
               this.players[0].toggleSide(true);
               this.players[1].toggleSide(true);
            }
            System.out.println("GAME_TYPE_TRAINING");
            break;
         case 1:
         case 2:
            System.out.println("GAME_TYPE_FRIENDLY");
            switch (this.difficulty) {
               case 0:
                  this.players[0].setSkillLevel(0);
                  this.players[1].setSkillLevel(2);
                  break;
               case 1:
                  this.players[0].setSkillLevel(0);
                  this.players[1].setSkillLevel(1);
                  break;
               case 2:
                  this.players[0].setSkillLevel(0);
                  this.players[1].setSkillLevel(0);
                  break;
               case 3:
                  this.players[0].setSkillLevel(1);
                  this.players[1].setSkillLevel(0);
            default:
                  break;
            }
            break;
         default:
            break;
      }

      this.referee = new Referee();
      Runtime.getRuntime().freeMemory();

        currentTurn = this.players[0].side;
      // When both the goal and hint flags are set, they are cleared and play starts in state 11;
      // otherwise it starts in state 18.
      if (GameEngine.isShowGoal() && GameEngine.isShowHint()) {
          GameEngine.setShowHint(false);
          GameEngine.setShowGoal(false);
          Game.setState(11);
      } else {
          Game.setState(18);
      }
   }
   
   public final void startRound() {
      phase = 0;
      this.roundMinutes = 0;
      this.roundOver = false;
      this.startTurn();
      this.running = true;
   }
   
   public final void startTurn() {
      this.paused = false;
      BitReader reader = BitReader.getInstance();
      // The page comes from setting 4 (formation) and the column from setting 7 (strategy).
      this.players[activePlayer].selectPage(reader.getSetting(4), reader.getSetting(7), this.field);
   }
   
   public final void pause() {
      this.paused = true;
   }
   
   /**
    * Keys 1 to 4 set a straight direction, or combine it with a perpendicular one already held
    * into a diagonal: key 3 (code 6) and then key 1 gives 7. Keys 5 to 8 set diagonals directly.
    * Input is ignored until startRound sets running.
    */
   public final void onKey(int key) {
      if(!this.running) {
         return;
      }
      
      switch(key) {
      case 1:
         if(aimDirection == 6) {
            aimDirection = 7;
         } else if(aimDirection == 2) {
            aimDirection = 1;
         } else {
            aimDirection = 0;
         }
         break;
      case 2:
         if(aimDirection == 6) {
            aimDirection = 5;
         } else if(aimDirection == 2) {
            aimDirection = 3;
         } else {
            aimDirection = 4;
         }
         break;
      case 3:
         if(aimDirection == 0) {
            aimDirection = 7;
         } else if(aimDirection == 4) {
            aimDirection = 5;
         } else {
            aimDirection = 6;
         }
         break;
      case 4:
         if(aimDirection == 0) {
            aimDirection = 1;
         } else if(aimDirection == 4) {
            aimDirection = 3;
         } else {
            aimDirection = 2;
         }
         break;
      case 5:
         aimDirection = 7;
         break;
      case 6:
         aimDirection = 5;
         break;
      case 7:
         aimDirection = 1;
         break;
      case 8:
         aimDirection = 3;
         break;
      // Key 9 fires unless the state is 11 or 4, and in both cases falls through to the default
      // return.
      case 9:
         if(Game.getState() != 11 && Game.getState() != 4) {
            Match.gameOver = true;
            this.players[activePlayer].fire();
         }
      default:
         return;
      case 10:
         this.players[activePlayer].handleAction();
         return;
      case 11:
         this.players[activePlayer].handleCancel();
      }
      
   }
   
   /**
    * Stops the clock and ends the round, frees the engine images, and reloads only the background
    * image.
    */
   public final void suspend() {
      this.running = false;
      this.roundOver = true;
      GameEngine.releaseImages();
      System.gc();
      Images.backgroundImage = ResourceLoader.loadImage("/b.png");
   }
   
   /**
    * The first call only seeds the timestamp, so its delta is 0. The timestamp moves on every
    * call, so time spent paused or outside state 0 is dropped rather than counted later.
    */
   private void updateTimer() {
      if(this.lastTimeMillis == 0L) {
         this.lastTimeMillis = System.currentTimeMillis();
      }

      if(Game.getState() == 0 && !this.paused) {
         this.accumulateTime(this.lastTimeMillis);
      }

      this.lastTimeMillis = System.currentTimeMillis();
   }
   
   /**
    * Nothing below runs while the round is over or paused, apart from the timer.
    */
   public final void update() {
      this.updateTimer();
      if(!this.roundOver && !this.paused) {
         // Post-increment: setState(0) runs on the 22nd consecutive update in state 8, since 21 >
         // 20.
         if(Game.getState() == 8) {
            // Post-increment: setState(0) runs on the 22nd consecutive update in state 8, since
            // 21 > 20.
            if(this.idleTicks++ > 20) {
               Game.setState(0);
               this.idleTicks = 0;
            }
         } else {
            this.idleTicks = 0;
         }

         Ball.update();
         ++this.updateCount;
         if(Game.getState() == 0 && phase == 4) {
            this.checkTurnEnd();
         }

         if(activePlayer != -1 && this.players[activePlayer].getHoverUnit() != null) {
            this.players[activePlayer].handleDirection(aimDirection);
         }

         if(this.camera.moving) {
            this.camera.move();
            if(Game.getState() == 4) {
               this.bounceBall();
            }
         }

         this.checkBallOut();
         if(Game.getState() == 0) {
            this.pendingReset = true;
         } else {
            if(this.pendingReset) {
               this.players[0].reset();
               this.players[1].reset();
            }

            this.pendingReset = false;
         }

         this.updatePlayers();
         this.players[0].updateUnits();
         this.players[1].updateUnits();
         this.referee.update();
         // The index is taken before the state can change below, so the awards use the team on
         // turn as it was at the start of the switch.
         int playerIndex = this.findPlayerIndex(currentTurn);
         switch(Game.getState()) {
         case 4:
            gameOver = false;
            break;
         // The period ends once both unitCount values add up to zero or less, or gameOver is set.
         // Phases 0 and 2 always move on, and phases 1 and 3 move on only when goals are level;
         // otherwise the match goes to state 24. For example, 2-2 after phase 1 enters phase 2
         // with the clock at 90.
         case 15:
            if(this.players[0].unitCount + this.players[1].unitCount > 0 && !gameOver) {
               break;
            }

            this.players[0].reset();
            this.players[1].reset();
            this.players[0].unitCount = this.players[0].startCount;
            this.players[1].unitCount = this.players[1].startCount;
            if(phase == 0 || phase == 2 || (phase == 1 || phase == 3) && this.players[0].goals == this.players[1].goals) {
               this.nextPhase();
               break;
            }

            Game.setState(24);
            break;
         case 16:
            if(Referee.isReady()) {
               try {
                  // A booked unit with two or more hits is removed from its team, which lowers
                  // startCount and remaining and refreshes the page.
                  if(this.players[this.findPlayerIndex(currentTurn)].units[this.players[this.findPlayerIndex(currentTurn)].bookedIndex].hits >= 2) {
                     this.players[this.findPlayerIndex(currentTurn)].units[this.players[this.findPlayerIndex(currentTurn)].bookedIndex] = null;
                     --this.players[this.findPlayerIndex(currentTurn)].startCount;
                     --this.players[this.findPlayerIndex(currentTurn)].remaining;
                     this.players[this.findPlayerIndex(currentTurn)].refreshPage();
                  }
               } catch(Exception e) {
                  System.out.println("21-" + e);
                  e.printStackTrace();
               }

               // When cardTicks reaches 0, pendingState takes over, and the award matching it runs
               // on that same update only: state 6 gives a free kick, 7 a wall free kick and 9 a
               // penalty.
               --Game.cardTicks;
               if(Game.cardTicks <= 0) {
                  Game.setState(pendingState);
               }

               switch(Game.getState()) {
               case 6:
                  this.players[playerIndex].awardFreeKick();
                  break;
               case 7:
                  this.players[playerIndex].awardWallFreeKick();
                  break;
               case 9:
                  this.players[playerIndex].awardPenalty();
               }
            }
         }

         // snapTicks drops on every active update; nextPhase checks whether it is still above 0 to
         // choose state 11.
         --Game.snapTicks;
      }
   }
   
   /**
    * Each call moves phase one step and sets the clock to that phase's starting minute, so the
    * thresholds in accumulateTime mark how long each phase lasts. It also resets the ball and
    * calls toggleSide(true) on both teams.
    */
   private void nextPhase() {
      switch(phase) {
      case 0:
         phase = 1;
         this.stageTicks = 45;
         break;
      case 1:
         phase = 2;
         this.stageTicks = 90;
         if(ScreenController.tournament != null && Tournament.isGroupStage()) {
            Game.setState(24);
            this.stageTicks = 120;
         }
         break;
      case 2:
         phase = 3;
         this.stageTicks = 105;
         break;
      case 3:
         phase = 4;
         this.stageTicks = 120;
      }

      this.ticksInMinute = 0;
      this.camera.reset();
      this.players[0].toggleSide(true);
      this.players[1].toggleSide(true);
      // Phases 0 to 3 restart from the centre with side 0 on turn; phase 4 goes to resetBoard
      // instead.
      if(phase != 4) {
         if (GameEngine.isShowGoal() && GameEngine.isShowHint()) {
            GameEngine.setShowGoal(false);
            GameEngine.setShowHint(false);
            Game.setState(11);
         } else if (Game.snapTicks > 0) {
            Game.setState(11);
         } else {
            Game.setState(18);
         }
         currentTurn = 0;
         this.camera.setPosition(Pitch.getLength() / 2 - this.camera.offsetX, Pitch.getWidth() / 2 - this.camera.offsetY);
      } else {
         this.resetBoard();
      }
   }
   
   /**
    * Sets up one phase-4 turn: state 9, side 1 on turn, carriers and targets cleared, and
    * toggleSide(false) on both teams. The ball is placed penaltySpot away from the bottom or top
    * line, chosen by the side of the team on turn.
    */
   private void resetBoard() {
      Game.setState(9);
      currentTurn = 1;
      
      
      this.players[0].setCarrier(-1);
      this.players[1].setCarrier(-1);
      this.players[0].reset();
      this.players[1].reset();
      this.players[0].targetIndex = -1;
      this.players[1].targetIndex = -1;
      this.players[0].toggleSide(false);
      this.players[1].toggleSide(false);
      this.camera.reset();
      if(this.players[this.findPlayerIndex(currentTurn)].side == 0) {
         this.camera.setPosition(Pitch.centerX - this.camera.offsetX, Pitch.bottom - this.field.penaltySpot - this.camera.offsetY);
      } else {
         this.camera.setPosition(Pitch.centerX - this.camera.offsetX, Pitch.top + this.field.penaltySpot - this.camera.offsetY);
      }
   }
   
   public final void exitGame() {
      this.suspend();
      display.setReady();
   }
   
   /**
    * The clock stops in state 15 and throughout phase 4. With tickMillis at 1000, a 2500 ms delta
    * adds 2 ticks and keeps 500 ms. At most one game minute is added per call, and any ticks
    * beyond 60 carry over to later calls.
    */
   private void accumulateTime(long lastMillis) {
      if(Game.getState() != 15 && phase != 4) {
         this.elapsedMillis += System.currentTimeMillis() - lastMillis;
         for (; this.elapsedMillis >= tickMillis; this.ticksInMinute++) {
            this.elapsedMillis -= tickMillis;
         }

         if(this.ticksInMinute >= 60) {
            ++this.stageTicks;
            ++this.roundMinutes;
            if(phase == 0 && this.stageTicks >= 45 || phase == 1 && this.stageTicks >= 90 || phase == 2 && this.stageTicks >= 105 || phase == 3 && this.stageTicks >= 120) {
               gameOver = false;
               // The whistle (state 15) is never given in state 20, and it waits while the ball
               // moves and neither team has a hoverUnit of 0 or more. Because stageTicks stays
               // past the limit, the check repeats each later game minute.
               if(Game.getState() != 20 && (this.players[0].hoverUnit >= 0 || this.players[1].hoverUnit >= 0 || !this.camera.moving)) {
                  Game.setState(15);
                  LoadingScreen.resumeMusic();
               }
            }

            this.ticksInMinute -= 60;
         }
      }

   }
   
   private void updatePlayers() {
      this.players[0].computeLineY();
      this.players[1].computeLineY();
   }
   
   /**
    * Acts only in states 0, 8 and 17. A ball wholly past the left or right edge and moving outward
    * gives state 1, with the turn going to the side opposite the ball's side. Past the top or
    * bottom line it gives state 2 or 3 by the ball's side, or state 4 inside the goal bounds when
    * kickInRange(130) holds. The bottom test uses margins of 1000 and 400, the top test 0 and 100.
    */
   private void checkBallOut() {
      if(Game.getState() == 0 || Game.getState() == 8 || Game.getState() == 17) {
         byte nextState = 0;
         if(this.camera.worldX + this.camera.bodyWidth < Pitch.left && this.camera.velocityX <= 0 || this.camera.worldX > Pitch.right && this.camera.velocityX >= 0) {
            currentTurn = 1 - this.camera.side;
            Game.setState(1);
         } else if(this.camera.strength < Pitch.top) {
            if(this.camera.side == 1) {
               currentTurn = 0;
               nextState = 3;
            } else {
               currentTurn = 1;
               nextState = 2;
            }

            if(this.camera.worldX > Pitch.goalLeft - 0 && this.camera.worldX + this.camera.bodyWidth < Pitch.goalRight + 100 && this.camera.kickInRange(130)) {
               currentTurn = 0;
               nextState = 4;
            }
            if(nextState >= 0) {
               Game.setState(nextState);
            }

            this.players[0].resetKeeper();
            this.players[1].resetKeeper();
            if(this.players[0].focusUnit != -1) {
               this.players[0].units[this.players[0].focusUnit].deactivate();
            }

            if(this.players[1].focusUnit != -1) {
               this.players[1].units[this.players[1].focusUnit].deactivate();
            }
         } else if(this.camera.strength + this.camera.bodyHeight > Pitch.bottom) {
            if(this.camera.side == 0) {
               currentTurn = 1;
               nextState = 3;
            } else {
               currentTurn = 0;
               nextState = 2;
            }

            if(this.camera.worldX > Pitch.goalLeft - 1000 && this.camera.worldX + this.camera.bodyWidth < Pitch.goalRight + 400 && this.camera.kickInRange(130)) {
               currentTurn = 1;
               nextState = 4;
            }
            if(nextState >= 0) {
               Game.setState(nextState);
            }

            this.players[0].resetKeeper();
            this.players[1].resetKeeper();
            if(this.players[0].focusUnit != -1) {
               this.players[0].units[this.players[0].focusUnit].deactivate();
            }

            if(this.players[1].focusUnit != -1) {
               this.players[1].units[this.players[1].focusUnit].deactivate();
            }
         } else if(this.camera.velocityY > 0 && this.camera.strength + this.camera.bodyHeight >= Pitch.bottom || this.camera.velocityY < 0 && this.camera.strength <= Pitch.top) {
            this.bounceBall();
         }

         // Any state change stops the ball at its current position as its target, clears owners
         // and carriers, and resets both teams.
         if(Game.getState() != 0) {
            this.camera.targetX = this.camera.worldX;
            this.camera.targetY = this.camera.strength;
            this.players[0].clearOwner();
            this.players[1].clearOwner();
            this.players[0].reset();
            this.players[1].reset();
            if(activePlayer != -1) {
               this.players[activePlayer].setCarrier(-1);
            }

            if(currentTurn != -1) {
               this.players[this.findPlayerIndex(currentTurn)].waitTicks = 0;
            }

            // The goal goes to the team whose side is not currentTurn. For example, with
            // currentTurn 0 and players[0].side 0, players[1] scores.
            if(Game.getState() == 4 || (phase == 4 && Game.getState() == 21)) {
               this.bounceBall();
               if(this.players[0].side != currentTurn) {
                  ++this.players[0].goals;
               } else {
                  ++this.players[1].goals;
               }
            }

            this.checkTurnEnd();
         }
      }

   }
   
   /**
    * Phase-4 turns are counted in pairs. After 5 pairs (10 calls), a complete pair with goals
    * unequal ends the match in state 15 with gameOver set; otherwise the board is reset. For
    * example, 3-2 after 10 calls ends the match, while 3-3 goes on to another pair.
    */
   private void checkTurnEnd() {
      if(phase == 4 && Game.getState() != 17) {
         // Simple turn counter
         if (tickParity == 0) {
            tickParity = 1;
         } else {
            tickParity = 0;
            ++turnCount;
         }
         
         if(turnCount >= maxTurns && this.players[0].goals != this.players[1].goals && tickParity == 0) {
            Game.setState(15);
            gameOver = true;
            System.out.println("Set F_States.STATE_ENDOFTIME");
         } else {
            Game.setState(9);
            this.resetBoard();
         }
      }

   }
   
   /**
    * Velocity past the goal posts or the net depth is reversed and scaled to 8% with integer
    * division: 500 becomes -40, and any value of 12 or less in size becomes 0.
    */
   private void bounceBall() {
      if(!this.camera.moving) {
         return;
      }

      if(this.camera.velocityX < 0 && this.camera.worldX < Pitch.goalLeft || this.camera.velocityX > 0 && this.camera.worldX + this.camera.bodyWidth > Pitch.goalRight) {
         this.camera.velocityX = -(this.camera.velocityX * 8) / 100;
      }

      if(this.camera.velocityY < 0 && this.camera.strength < Pitch.top - this.field.netDepth || this.camera.velocityY > 0 && this.camera.strength + this.camera.bodyHeight > Pitch.bottom + this.field.netDepth) {
         this.camera.velocityY = -(this.camera.velocityY * 8) / 100;
      }
   }
   
   /**
    * Any side that does not match players[0], including -1, maps to index 1.
    */
   public final int findPlayerIndex(int side) {
      if(this.players[0].side == side) {
         return 0;
      } else {
         return 1;
      }
   }
   public static int phase = 0;
   static {
      gameOver = false;
      score = 0;
      tickParity = 0;
      turnCount = 0;
      formationPage = 3;
      activePlayer = 0;
      opponentIndex = 1;
      currentTurn = -1;
      pendingState = -1;
      pendingExit = false;
      gameOver = false;
      for (int i = 0; i < flags.length; i++)
         flags[i] = 0;
      aimDirection = -1;
   }
   public static Random random = new Random();
}
