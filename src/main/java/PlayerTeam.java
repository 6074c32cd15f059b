/*
 * Runs one side of a football match, moving each of its players through per-tick update methods
 * keyed on the Actor's animState. updatePenalty, updateWallFreeKick, updateThrowIn,
 * updateGoalKick, updateCorner, updateRestart and updateKeeperBall handle restarts, while
 * moveByRole, moveOther and moveKeeper place players in open play. Ball ownership lives in
 * attackUnit and human control in hoverUnit; takeBall, clearOwner and setCarrier change them, and
 * passTo, setupLongPass and shootAtGoal release the ball. Passing targets are gathered into a
 * player's queue by collectTargets or collectDirectional before passTo reads them. Each team holds
 * the other as opponent, reading its line, wall counters and owner, and computer kickers are paced
 * by waitTicks through tickWait.
 */
import java.util.Random;

public class PlayerTeam {

    /**
     * Indices: attackUnit is the player holding the ball, hoverUnit the one under human
     * control, and -1 means none for both.
     */
    public int[][] groupTable;
    public int[] groupCounts;
    /**
     * groupEnds[0] and groupEnds[1] split units into index bands; collectNeighbors,
     * collectDirectional and findNearest use them as loop bounds, so both must lie inside units.
     */
    public int[] groupEnds;
    /**
     * Index 0 is handled as the keeper: findNearest and collectNearbyOpponents start at 1, and
     * many branches test index == 0. Null slots are skipped wherever the array is scanned.
     */
    public Actor[] units;
    public Pitch fieldSettings;
    public Ball ball;
    /**
     * 0 or 1. Side 0 keeps its keeper at Pitch.top and shoots at Pitch.bottom, and side 1 is the
     * mirror, so the y tests throughout come in mirrored pairs.
     */
    public int side;
    public int page = 3;
    public int column = 0;
    public int hoverUnit = -1;
    /**
     * Set by takeBall and reset to -1 by clearOwner, so attackUnit != -1 means this side
     * has the ball.
     */
    public int attackUnit = -1;
    /**
     * Offsets that placeBall adds to the carrier's position when it puts the ball at his feet.
     */
    public int offsetX;
    public int offsetY;
    /**
     * The other team. Its lineY, wall fields, attackUnit, passInFlight, side and units are read
     * here, and its owner, human control and wall counters are also changed from this side.
     */
    public PathCost opponent;
    /**
     * Static, so both teams share one touch margin for touchesBall.
     */
    public static int touchMarginX;
    public static int touchMarginY;
    public Random rng;
    /**
     * Player sent for the ball or a pass: moveToBall, followBall and passTo set it, takeBall
     * clears it, and clearOwner clears it when there was an owner. moveByRole and moveOther check
     * it to keep that player on the ball.
     */
    public int focusUnit = -1;
    /**
     * No method here writes it; the other team reads it as opponent.lineY, as a y target and a
     * limit for its players.
     */
    public int lineY;
    /**
     * Kicker chosen for the current restart, -1 while none is picked; the tests against -1 let
     * only one player set off, and the steps reset it after the kick.
     */
    public int targetIndex = -1;
    /**
     * Player that the restart and defending steps send to the ball; no method here writes it.
     */
    public int nearestIndex;
    /**
     * Countdown read by tickWait. Restart steps load it before a computer kicker acts: 5 in
     * takeBall, 6 in beginKick, 10 at a corner, 20 at a throw-in, 25 or 5 at a restart, 50 before
     * a penalty.
     */
    public int waitTicks = 0;
    /**
     * Corner runners still on their way: positionPlayer adds to it, case 2 of updateCorner takes
     * it off again on arrival, and the computer corner kicker waits until it is zero or less.
     */
    public int blockedCount = 0;
    /**
     * Number of wall slots to fill, -1 until set; updateWallFreeKick compares wallSlot and
     * wallArrived against it.
     */
    public int wallSize = -1;
    /**
     * Next wall slot to hand out, counted up as defenders are assigned; reset() and the kicking
     * side once the wall stands put it back to 0.
     */
    public int wallSlot = 0;
    /**
     * Wall players that have reached their slot; the kicking side waits for this to reach
     * wallSize.
     */
    public int wallArrived = 0;
    /**
     * Wall layout: 1 adds to x and subtracts from y per slot, 2 adds to x with y fixed, 3 adds to
     * both, 4 keeps x fixed and adds to y.
     */
    public int wallMode;
    /**
     * wallY and wallX give slot 0's position; later slots step from it by each player's offsetX,
     * and the kicking side reads wallX to face the wall in mode 4.
     */
    public int wallY;
    public int wallX;
    public int frames;
    /**
     * Set by passTo; no method here clears it. While true, moveByRole sends only focusUnit to the
     * landing point and fire no longer hands control to the nearest player.
     */
    public boolean passInFlight = false;
    /**
     * At kick-off completePass makes kickoffTaker pass to kickoffReceiver; both must then name
     * real slots in units.
     */
    public int kickoffTaker = -1;
    public int kickoffReceiver = -1;
    public int ticks;
    public boolean isHumanControlled = false;
    /**
     * Human aim timer: shootAtGoal adds its elapsed() to Pitch.goalAreaLeft as the shot's x, and
     * setCarrier(-1) stops it.
     */
    public Timer ballTimer;
    /**
     * Human power charge: while it runs, setupLongPass scales lob power by its elapsed().
     */
    public Timer powerTimer;
    public boolean waiting = false;
    /**
     * Carry factor in 128ths: takeBall and setSpeedFor multiply by it and shift right by 7.
     * Example: baseSpeed 100 gives 100 * 104 >> 7 = 81.
     */
    public int carrySpeed = 104;
    public int goals = 0;
    /**
     * Counted down by startRecover from 10 as players settle.
     */
    public int unitCount = 10;
    /**
     * Threshold for outfield players in touchesBall during Game state 0.
     */
    public int touchChance = 0;
    /**
     * Compared with rng.nextInt() % 50, which falls in -49..49, so -140 can never succeed and
     * -35 or -15 rarely do.
     */
    public int keeperTouchChance = -140;
    public int penaltyTouchChance = -35;
    public int freeKickTouchChance = -15;
    public int speed = 100;
    public int maxSpeed = 100;
    public int lastSpeed = -1;
    public int dribbleSpeed = 10;
    public int dribbleTarget = dribbleSpeed;
    /**
     * Depth band from a goal line used by pursue and moveKeeper, and the y distance for
     * moveLimited and moveLimitedUp; it starts at 0.
     */
    public int shotDistance = 0;
    public int startCount, remaining, rowSpacing, pressureDistance, foulChance, cardChance, bookedIndex, shadowOffset, fieldY;

    /**
     * Applies value to every player slot that isn't null.
     */
    public final void setBaseSpeed(int value) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].setBaseSpeed(value);
            }
        }

    }

    /**
     * Chooses sprint or normal speed for one player, then scales the ball carrier by
     * carrySpeed/128. Example: scaledSpeed 140, fast, carrier: 140 * 104 >> 7 = 113.
     */
    public final void setSpeedFor(int index, boolean fast) {
        if (fast) {
            units[index].speed = units[index].scaledSpeed;
        } else {
            units[index].speed = units[index].baseSpeed;
        }

        if (index == attackUnit) {
            units[index].speed = (units[index].speed * carrySpeed) >> 7;
        }

    }

    /**
     * Moves a player toward his settled state: ball ownership and human control are dropped first,
     * then a player not yet in animState 2 is put there, and one already in 2 moves to 6 once
     * engaged is false, the same arrival test the restart steps use.
     */
    public final void startRecover(int index) {
        if (attackUnit != -1) {
            clearOwner();
        }
        if (hoverUnit != -1) {
            setCarrier(-1);
        }

        switch (units[index].animState) {
            case 2:
                // unitCount drops by one each time a player in state 2 settles; Match waits in
                // state 15 until both teams reach 0.
                if (units[index].engaged == false) {
                    unitCount--;
                    units[index].animState = 6;
                }
                break;

            default:
                units[index].animState = 2;
                break;
        }

    }

    /**
     * Handles the human's action press. If the controlled player owns the ball and has targets, it
     * passes to the selected queue entry, releases control and moves Game state on: 2 becomes 5, 7
     * becomes 8, any other becomes 0. No pass is made in Game state 9.
     */
    public final void fire() {
        if (hoverUnit != -1 && Game.getState() != 9 && hoverUnit == attackUnit) {
            if (!units[hoverUnit].isQueueEmpty()) {
                passTo(units[hoverUnit].queue[units[hoverUnit].currentIndex()]);
                if (Game.getState() != 1) {
                    units[hoverUnit].animState = 0;
                }

                // passTo has already cleared the owner; setCarrier(-1) also clears the controlled
                // player's queue, and both timers stop so neither keeps counting after the kick.
                setCarrier(-1);
                ballTimer.stop();
                powerTimer.stop();
                switch (Game.getState()) {
                    case 2:
                        Game.setState(5);
                        break;

                    case 7:
                        Game.setState(8);
                        break;

                    default:
                        Game.setState(0);
                        break;
                }

            }
        }
        // This also runs after a pass made in the same call: passTo set passInFlight and
        // focusUnit, so in state 0 this clears Match.aimDirection instead of giving control to
        // nearestIndex.
        if (attackUnit == -1 && Game.getState() == 0) {
            if (!passInFlight) {
                if (nearestIndex != -1) {
                    setCarrier(nearestIndex);
                }
            } else if (focusUnit != -1) {
                Match.aimDirection = -1;
            }
        }

    }

    /**
     * Refills the player's queue with teammates beyond limit in y, ordered by enqueueSorted; the
     * player never queues himself. The index band scanned depends on his role state, and any role
     * other than 0, 1 or 2 scans groupEnds[0] through groupEnds[1].
     */
    public final void collectNeighbors(int player, int limit) {
        units[player].clearQueue();
        if (units[player].state == 2) {
            for (int j = groupEnds[0] + 1; j <= groupEnds[1]; j++) {
                // For side 0 the limit passes players with a larger strength (y), and for side 1
                // those with a smaller one.
                if (units[j] != null && j != player && (side == 0 && units[j].strength > limit || side == 1 && units[j].strength < limit)) {
                    units[player].enqueueSorted(units[j]);
                }
            }

        } else if (units[player].state == 1) {
            // Walks down from the last index and stops just above groupEnds[0], so index
            // groupEnds[0] and the slots below it are left out.
            for (int j = units.length - 1; j > groupEnds[0]; j--) {
                if (units[j] != null && j != player && (side == 0 && units[j].strength > limit || side == 1 && units[j].strength < limit)) {
                    units[player].enqueueSorted(units[j]);
                }
            }

        } else if (units[player].state == 0) {
            for (int j = groupEnds[1] + 1; j <= units.length - 1; j++) {
                if (units[j] != null && j != player && (side == 0 && units[j].strength > limit || side == 1 && units[j].strength < limit)) {
                    units[player].enqueueSorted(units[j]);
                }
            }

        } else {
            for (int j = groupEnds[0]; j <= groupEnds[1]; j++) {
                if (units[j] != null && j != player && (side == 0 && units[j].strength > limit || side == 1 && units[j].strength < limit)) {
                    units[player].enqueueSorted(units[j]);
                }
            }

        }
    }

    /**
     * Roles 0 and 3 collect, from their role's band, the teammates on the field side of this
     * team's own goal line (side 0 passes Pitch.top, side 1 Pitch.bottom); the other roles collect
     * by facing through collectDirectional.
     */
    public final void collectTargets(int index) {
        if (units[index].state != 0 && units[index].state != 3) {
            collectDirectional(index);
        } else if (side == 0) {
            collectNeighbors(index, Pitch.top);
        } else {
            collectNeighbors(index, Pitch.bottom);
        }
    }

    /**
     * Refills the queue with teammates in the direction the player faces, read from action 0 to 7;
     * any other action value leaves it empty. The human-controlled player gets entries in scan
     * order, which queueIndex then steps through, while others get enqueueSorted order. Every
     * branch skips null slots and the player himself.
     */
    public final void collectDirectional(int index) {
        units[index].clearQueue();
        int from = 0;
        int to = units.length - 1;
        // The narrowing applies only to computer players in Game state 0: role 0 scans from
        // groupEnds[1] + 1, role 1 from groupEnds[0] + 1, role 2 from 1 to groupEnds[1], and role
        // 3 keeps 0 to the last index. Example: groupEnds {3, 7} with 11 slots gives role 0
        // indices 8 to 10.
        if (index != hoverUnit && Game.getState() == 0) {
            switch (units[index].state) {
                case 0:
                    from = groupEnds[1] + 1;
                    break;

                case 1:
                    from = groupEnds[0] + 1;
                    break;

                case 2:
                    from = 1;
                    to = groupEnds[1];
                    break;
            }
        }
        switch (units[index].action) {
            // Facing 0 keeps teammates at the same or smaller strength (y). Facing 4 is its mirror,
            // and odd facings combine an x and a y test to make diagonal quadrants.
            case 0:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[index].strength >= units[j].strength) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;

            case 1:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[j].worldX >= units[index].worldX && units[j].strength <= units[index].strength) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;

            case 2:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[j].worldX >= units[index].worldX) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;

            case 3:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[j].worldX >= units[index].worldX && units[j].strength >= units[index].strength) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;

            case 4:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[j].strength >= units[index].strength) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;

            case 5:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[j].worldX <= units[index].worldX && units[j].strength >= units[index].strength) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;

            case 6:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[index].worldX >= units[j].worldX) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;

            case 7:
                for (int j = from; j <= to; j++) {
                    if (units[j] != null && j != index && units[j].worldX <= units[index].worldX && units[j].strength <= units[index].strength) {
                        if (index == hoverUnit) {
                            units[index].enqueue(units[j]);
                        } else {
                            units[index].enqueueSorted(units[j]);
                        }
                    }
                }

                break;
        }
    }

    /**
     * The limit is the goal line this side attacks (Pitch.bottom for side 0); findNearest only
     * uses it in Game state 7.
     */
    public final int closestToUnit(HumanBall target) {
        if (side == 0) {
            return findNearestTo(target, Pitch.bottom);
        } else {
            return findNearestTo(target, Pitch.top);
        }
    }

    /**
     * The keeper (index 0) keeps positioning while the ball flies, and any player touching it
     * returns the match to state 0.
     */
    public final void updateBallFlight(int index) {
        if (index == 0) {
            moveKeeper(index);
        }
        if (touchesBall(index)) {
            Game.setState(0);
        }
    }

    /**
     * Keeper restart for the side whose turn it is: the default step sends the keeper (role 3) to
     * his spot and other roles to moveWing, step 2 waits for arrival through beginKick, and step 3
     * passes at random; the other side drops back through moveBackward.
     */
    public final void updateKeeperBall(int index) {
        // Match.currentTurn holds the side that restarts play, so this team acts only when it
        // equals this side and otherwise falls back.
        if (Match.currentTurn == side) {
            switch (units[index].animState) {
                case 2:
                    beginKick(index);
                    break;

                case 3:
                    placeBall();
                    passToRandom(index);
                    break;

                default:
                    if (units[index].state == 3) {
                        ball.targetX = units[index].worldX;
                        if (side == 0) {
                            // fieldSettings.goalKickSpot works as a distance from the goal line here,
                            // not a stamina value.
                            ball.targetY = Pitch.top + fieldSettings.goalKickSpot - ball.offsetY;
                        } else {
                            // Side 1 defends Pitch.bottom, so its spot lies goalKickSpot above
                            // that line; ball.offsetY is subtracted in both cases.
                            ball.targetY = Pitch.bottom - fieldSettings.goalKickSpot - ball.offsetY;
                        }
                        units[index].moveTo(ball.targetX, ball.targetY);
                        units[index].animState = 2;
                    } else {
                        moveWing(index);
                    }
                    break;
            }
        } else {
            moveBackward(index);
        }
    }

    /**
     * Gives the ball to a random target for a computer-controlled owner once tickWait expires,
     * then returns play to state 0 and the kicker to animState 0. Before expiry each call only
     * counts waitTicks down. Example: queueCount 3 picks entry 0, 1 or 2.
     */
    private void passToRandom(int index) {
        if (attackUnit == index && !isHumanControlled && tickWait()) {
            collectTargets(index);
            // Math.abs keeps the modulo result non-negative. With an empty queue the kicker keeps
            // the ball, as updateCorner's kicker does.
            if (!units[index].isQueueEmpty()) {
                passTo(units[index].queue[Math.abs(rng.nextInt() % units[index].queueCount)]);
            }
            // Cleared so the next restart can pick a new kicker through the targetIndex == -1
            // tests.
            targetIndex = -1;
            Game.setState(0);
            units[index].animState = 0;
        }
    }

    /**
     * At kick-off the taker passes to kickoffReceiver and play starts: currentTurn goes to -1,
     * state to 0 and Match.gameOver to false. passTo reads units[attackUnit], so the taker must
     * own the ball here. Any other player just returns to animState 0.
     */
    public final void completePass(int index) {
        if (index == kickoffTaker && Match.currentTurn == side) {
            passTo(units[kickoffReceiver]);
            units[index].animState = 0;
            Match.currentTurn = -1;
            Game.setState(0);
            Match.gameOver = false;
            targetIndex = -1;
        } else {
            units[index].animState = 0;
        }
    }

    /**
     * Penalty flow: the nearest player walks to the ball, takes it to the spot in front of goal,
     * kicks, waits until opponent keeper's grid has at most one blocker, then shoots.
     */
    public final void updatePenalty(int index) {
        if (Match.currentTurn == side) {
            switch (units[index].animState) {
                case 0:
                    if (index == nearestIndex && targetIndex == -1) {
                        // Jumps the taker three quarters of the way to the ball before he walks
                        // the rest. Example: player x 0, ball x 400 gives (1200 + 0) >> 2 = 300.
                        units[index].setPosition((3 * ball.worldX + units[index].worldX) >> 2, (3 * ball.strength + units[index].strength) >> 2);
                        targetIndex = index;
                        moveToBall(index);
                        units[index].animState = 1;
                    } else {
                        holdPosition(index);
                    }
                    break;

                case 1:
                    if (units[index].engaged == false) {
                        takeBall(index);
                        ball.targetX = Pitch.centerX - (ball.offsetX << 1);
                        // The spot faces the goal being attacked: side 1 shoots at Pitch.top, so
                        // its spot lies goalKickSpot below that line, and side 0 mirrors it at
                        // Pitch.bottom.
                        if (side == 1) {
                            ball.targetY = Pitch.top + fieldSettings.goalKickSpot - ball.offsetY;
                        } else {
                            ball.targetY = Pitch.bottom - fieldSettings.goalKickSpot - ball.offsetY;
                        }
                        units[index].moveTo(ball.targetX, ball.targetY);
                        units[index].animState = 2;
                    }
                    break;

                case 2:
                    beginKick(index);
                    break;

                case 3:
                    if (opponent.units[0].grid.count <= 1) {
                        units[index].animState = 6;
                        // A human taker gets control and the aim timer only once the opposing
                        // keeper stands still; otherwise animState goes back to 3, so the whole
                        // check repeats next tick.
                        if (isHumanControlled) {
                            if (opponent.units[0].moving == false) {
                                setCarrier(index);
                                ballTimer.start();
                            } else {
                                units[index].animState = 3;
                            }
                        } else {
                            // A computer taker waits 50 ticks through tickWait before shooting.
                            waitTicks = 50;
                        }
                    }
                    break;

                case 6:
                    // Human takers wait in this step; only the computer shoots from here, after
                    // its 50-tick wait.
                    if (!isHumanControlled) {
                        if (tickWait()) {
                            targetIndex = -1;
                            shootAtGoal();
                            ballTimer.stop();
                            // Game state 17 makes touchesBall judge the keeper with
                            // penaltyTouchChance while the shot flies.
                            Game.setState(17);
                            units[index].animState = 0;
                        }
                    }
                    break;
            }
        } else {
            holdPositionOpp(index);
        }
    }

    /**
     * Puts every non-null player back to animState 0 except those in animState 8, and clears the
     * restart kicker and the next wall slot. wallArrived and wallSize are left as they are.
     */
    public final void reset() {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].animState != 8) {
                units[i].animState = 0;
            }
        }

        targetIndex = -1;
        wallSlot = 0;
    }

    /**
     * General restart: the nearest player walks to the ball (default step), takes it and walks to
     * the kick spot (1), settles (2), starts the power timer or a wait (3), then passes (6).
     * Players of the other side are repositioned once through moveOther.
     */
    public final void updateRestart(int index) {
        if (Match.currentTurn == side) {
            switch (units[index].animState) {
                case 1:
                    if (units[index].engaged == false) {
                        takeBall(index);
                        units[index].moveTo(ball.targetX, ball.targetY);
                        units[index].animState = 2;
                    } else if (ball.moving) {
                        moveToBall(index);
                    }
                    break;

                case 2:
                    beginKick(index);
                    // Hides the set-piece hint once the kick is set up.
                    GameEngine.setShowHint(false);
                    break;

                case 3:
                    if (isHumanControlled) {
                        powerTimer.start();
                    } else {
                        // A computer taker waits 5 ticks while Game.snapTicks is non-negative and
                        // 25 ticks otherwise.
                        waitTicks = Game.snapTicks >= 0 ? 5 : 25;
                    }
                    units[index].animState = 6;
                    break;

                case 6:
                    if (isHumanControlled) {
                        setCarrier(index);
                    } else if (tickWait()) {
                        collectTargets(index);
                        // Reads the owner's queue, though collectTargets filled the queue of
                        // index. This relies on index equalling attackUnit here.
                        if (!units[attackUnit].isQueueEmpty()) {
                            passTo(units[attackUnit].queue[0]);
                        } else {
                            // With no teammate to pass to, the ball is lobbed along the kicker's
                            // facing.
                            setupLongPass();
                        }
                        ballTimer.stop();
                        powerTimer.stop();
                        Game.setState(0);
                        units[index].animState = 0;
                        targetIndex = -1;
                    }
                    break;

                default:
                    // Only the first nearestIndex player seen while targetIndex is -1 is sent; a
                    // moving ball is met where it will land.
                    if (index == nearestIndex && targetIndex == -1) {
                        targetIndex = index;
                        if (ball.moving) {
                            units[index].moveTo(ball.moveX, ball.moveY);
                        } else {
                            moveToBall(index);
                        }

                        units[index].animState = 1;
                    } else if ((focusUnit != -1 || attackUnit != -1)) {
                        moveByRole(index);
                    }
                    break;
            }
        } else {
            // animState 2 marks a defender as placed, so moveOther runs once for him per restart
            // instead of every tick.
            if (units[index].animState != 2) {
                moveOther(index);
                units[index].animState = 2;
            }
        }
    }

    /**
     * Last step before a set-piece kick. It keeps the ball at the owner's feet each tick and, once
     * the kicker has stopped, pins the ball at targetX/targetY, turns him toward the goal, sets a
     * 6-tick wait and moves him to animState 3.
     */
    public final void beginKick(int index) {
        placeBall();
        if (units[index].moving == false) {
            ball.stop();
            ball.setPosition(ball.targetX, ball.targetY);
            if (Game.getState() != 0) {
                // Outside Game state 0 the kicker faces the goal he attacks: side 0 attacks
                // downward, so left of the box he faces 3 (down and right), right of it 5 (down
                // and left), inside it 4. Side 1 uses 1, 7 and 0 upward.
                if (side == 0) {
                    if (units[index].worldX < fieldSettings.boxX) {
                        units[index].turnTo(3);
                    } else if (units[index].worldX > fieldSettings.boxX + fieldSettings.boxWidth) {
                        units[index].turnTo(5);
                    } else {
                        units[index].turnTo(4);
                    }
                } else if (units[index].worldX < fieldSettings.boxX) {
                    units[index].turnTo(1);
                } else if (units[index].worldX > fieldSettings.boxX + fieldSettings.boxWidth) {
                    units[index].turnTo(7);
                } else {
                    units[index].turnTo(0);
                }

            }
            units[index].deactivate();
            waitTicks = 6;
            units[index].animState = 3;
            // A human kicker gets control and targets, except in Game states 11, 7 and 9, with the
            // last entry selected. Example: 4 targets give queueIndex 3; with none Math.max keeps
            // it at 0.
            if (isHumanControlled && Game.getState() != 11 && Game.getState() != 7 && Game.getState() != 9) {
                setCarrier(index);
                collectTargets(index);
                units[index].queueIndex = Math.max(0, units[index].queueCount - 1);
            }
        }
    }

    /**
     * Free kick with a wall. The kicking side walks to the ball, settles, waits for the wall and
     * shoots at goal; the defending side fills wall slots with role-1 players and moves everyone
     * else by role while keeping the set-piece distance.
     */
    public final void updateWallFreeKick(int index) {
        if (Match.currentTurn == side) {
            switch (units[index].animState) {
                case 0:
                    if (index == nearestIndex && targetIndex == -1) {
                        targetIndex = index;
                        moveToBall(index);
                        units[index].animState = 1;
                    } else if ((focusUnit != -1 || attackUnit != -1)) {
                        moveByRole(index);
                    }
                    break;

                case 1:
                    // While Game.snapTicks is positive the kicker is placed straight on the ball's
                    // last position instead of walking.
                    if (Game.snapTicks > 0) {
                        ball.stop();
                        units[index].setPosition(ball.lastX, ball.lastY);
                        units[index].deactivate();
                    }
                    if (units[index].engaged == false) {
                        takeBall(index);
                        units[index].moveTo(ball.targetX, ball.targetY);
                        units[index].animState = 2;
                    }
                    break;

                case 2:
                    beginKick(index);
                    break;

                case 3:
                    // When the opponent's wall uses mode 4, the kicker turns toward the wall
                    // using opponent.wallX as an x threshold.
                    if (opponent.wallMode == 4) {
                        if (units[index].worldX < opponent.wallX) {
                            units[index].turnTo(2);
                        } else {
                            units[index].turnTo(6);
                        }
                    }
                    // The kick waits until every opponent formation slot has reported back through
                    // wallArrived.
                    if (opponent.wallArrived >= opponent.wallSize) {
                        // The kicking side resets the other team's wall counters itself once the
                        // wall stands, ready for the next free kick.
                        opponent.wallSlot = 0;
                        opponent.wallArrived = 0;
                        targetIndex = -1;
                        units[index].animState = 6;
                        if (isHumanControlled) {
                            setCarrier(index);
                            ballTimer.start();
                            powerTimer.start();
                        }
                    }
                    break;

                case 6:
                    if (!isHumanControlled) {
                        if (tickWait()) {
                            shootAtGoal();
                            ballTimer.stop();
                            powerTimer.stop();
                            // Game state 8 makes touchesBall use freeKickTouchChance while the
                            // shot flies.
                            Game.setState(8);
                            units[index].animState = 0;
                        }
                    }
                    break;
            }
        } else {
            switch (units[index].animState) {
                case 0:
                    // Defending side: each state-1 player takes the next formation slot. Slot
                    // positions step by offsetX from wallX/wallY, and wall mode 4 keeps a single x.
                    if (wallSlot < wallSize && units[index].state == 1) {
                        if (wallMode != 4) {
                            // Actor.spawnX and spawnY hold the slot's target x and y
                            // here, not counts; case 4 reads them back.
                            units[index].spawnX = wallX + wallSlot * units[index].offsetX;
                        } else {
                            units[index].spawnX = wallX;
                        }
                        switch (wallMode) {
                            case 1:
                                // Example: wallY 500, offsetX 20, slot 2 gives 460 in mode 1, 500
                                // in mode 2 and 540 in modes 3 and 4; any other mode leaves spawnY
                                // unchanged.
                                units[index].spawnY = wallY - wallSlot * units[index].offsetX;
                                break;

                            case 2:
                                units[index].spawnY = wallY;
                                break;

                            case 3:
                            case 4:
                                units[index].spawnY = wallY + wallSlot * units[index].offsetX;
                                break;
                        }
                        units[index].moveToSpawn();
                        units[index].animState = 4;
                        // Counted only when a slot is assigned; once it reaches wallSize the
                        // remaining role-1 players take the dispatchMove branch.
                        wallSlot++;
                    } else {
                        dispatchMove(index);
                        units[index].animState = 2;
                    }
                    break;

                case 4:
                    // As for the kicker, a positive snapTicks drops the wall player straight onto
                    // his slot.
                    if (Game.snapTicks > 0) {
                        units[index].setPosition(units[index].spawnX, units[index].spawnY);
                        units[index].deactivate();
                    }

                    if (units[index].engaged == false) {
                        // Each wall player counts once, because animState moves on to 6 at the
                        // same time.
                        wallArrived++;
                        units[index].animState = 6;
                        GameEngine.setShowHint(false);
                    }
                    break;

                case 6:
                    // Wall players keep turning to the facing held in their height field each
                    // tick.
                    units[index].turnTo(units[index].height);
                    break;
            }
        }
    }

    /**
     * Moves the player by role and then may override the target to keep the set-piece distance.
     */
    private void dispatchMove(int index) {
        if (units[index].state == 1) {
            moveAsDefender(index);
        } else if (units[index].state == 2) {
            pursue(index);
        } else if (units[index].state == 0) {
            guardGoal(index);
        } else if (units[index].state == 3) {
            moveKeeper(index);
        }

        keepDistance(index);
    }

    public final void updateThrowIn(int index) {
        if (Match.currentTurn == side) {
            switch (units[index].animState) {
                case 0:
                    if (index == nearestIndex && targetIndex == -1) {
                        // focusUnit is set as well as targetIndex; takeBall clears it again on
                        // arrival.
                        units[index].moveTo(ball);
                        targetIndex = index;
                        focusUnit = index;
                        units[index].animState = 1;
                    } else {
                        moveAttack(index);
                    }
                    break;

                case 1:
                    if (units[index].engaged == false) {
                        // The ball is put at the taker's own position and he stands still for 20
                        // ticks facing into the pitch: turnTo 2 (right) from the left half, 6
                        // (left) from the right half.
                        takeBall(index);
                        units[index].deactivate();
                        ball.setPosition(units[index].worldX, units[index].strength);
                        waitTicks = 20;
                        units[index].animState = 3;
                        if (units[index].worldX < Pitch.centerX) {
                            units[index].turnTo(2);
                        } else {
                            units[index].turnTo(6);
                        }

                        // Targets are collected once on pickup; step 3 passes to the first of
                        // them.
                        collectTargets(index);
                        if (isHumanControlled) {
                            setCarrier(index);
                        }
                    }
                    break;

                case 3:
                    if (attackUnit == index && !isHumanControlled && tickWait()) {
                        if (!units[attackUnit].isQueueEmpty()) {
                            passTo(units[attackUnit].queue[0]);
                            targetIndex = -1;
                            Game.setState(0);
                            units[index].animState = 0;
                        }
                    }
                    break;
            }
        } else {
            moveDefend(index);
        }
    }

    /**
     * Supporting attackers at a throw-in shift 3000 units toward the touchline nearer the ball and
     * move by role; role 1 and 2 players use fieldSettings.shootChance as their y distance.
     */
    private void moveAttack(int index) {
        int dx;
        if (ball.worldX < Pitch.centerX) {
            dx = -3000;
        } else {
            dx = 3000;
        }
        if (units[index].state == 1) {
            moveSidewaysUp(index, dx, fieldSettings.shootChance);
        } else if (units[index].state == 2) {
            moveSideways(index, dx, fieldSettings.shootChance);
        } else if (units[index].state == 0) {
            moveAlongLine(index, dx, opponent.lineY);
        } else if (units[index].state == 3) {
            moveKeeper(index);
        }
    }

    /**
     * Same role dispatch as dispatchMove, without the keepDistance check.
     */
    private void moveDefend(int index) {
        if (units[index].state == 1) {
            moveAsDefender(index);
        } else if (units[index].state == 2) {
            pursue(index);
        } else if (units[index].state == 0) {
            guardGoal(index);
        } else if (units[index].state == 3) {
            moveKeeper(index);
        }
    }

    /**
     * Goal kick for the side whose turn it is: the keeper walks to the ball, takes it to a corner
     * of the goal area, settles, then passes at random; outfield players spread through moveWing
     * while the other side drops back.
     */
    public final void updateGoalKick(int index) {
        if (Match.currentTurn == side) {
            switch (units[index].animState) {
                case 1:
                    if (units[index].engaged == false) {
                        takeBall(index);
                        // Goal kick: the ball goes to the near edge of the goal area, goalAreaDepth in
                        // from this side's goal line.
                        if (ball.targetX < Pitch.goalAreaLeft) {
                            if (side == 0) {
                                ball.targetX = fieldSettings.goalAreaX;
                                ball.targetY = Pitch.top + fieldSettings.goalAreaDepth - ball.offsetY;
                            } else {
                                ball.targetX = fieldSettings.goalAreaX;
                                ball.targetY = Pitch.bottom - fieldSettings.goalAreaDepth - ball.offsetY;
                            }
                        } else if (side == 0) {
                            ball.targetX = fieldSettings.goalAreaX + fieldSettings.goalAreaWidth;
                            ball.targetY = Pitch.top + fieldSettings.goalAreaDepth - ball.offsetY;
                        } else {
                            ball.targetX = fieldSettings.goalAreaX + fieldSettings.goalAreaWidth;
                            ball.targetY = Pitch.bottom - fieldSettings.goalAreaDepth - ball.offsetY;
                        }

                        units[index].moveTo(ball.targetX, ball.targetY);
                        units[index].animState = 2;
                    }
                    break;

                case 2:
                    beginKick(index);
                    break;

                case 3:
                    GameEngine.setShowHint(false);
                    passToRandom(index);
                    break;

                default:
                    if (index == 0) {
                        // Clamps the keeper's walk target into the goal area's x range. Example:
                        // goalAreaX 300, width 400: targetX 200 becomes 300 and 800 becomes 700.
                        if (ball.targetX < fieldSettings.goalAreaX) {
                            ball.targetX = fieldSettings.goalAreaX;
                        } else if (ball.targetX > fieldSettings.goalAreaX + fieldSettings.goalAreaWidth) {
                            ball.targetX = fieldSettings.goalAreaX + fieldSettings.goalAreaWidth;
                        }
                        units[index].moveTo(ball);
                        targetIndex = index;
                        units[index].animState = 1;
                    } else {
                        moveWing(index);
                    }
                    break;
            }
        } else {
            moveBackward(index);
        }
    }

    /**
     * Spreads outfield players for a keeper's restart: role 1 goes 2 * reach ahead of the ball,
     * role 2 trails it by -reach, role 0 holds the opponent line; the keeper is not moved here.
     */
    private void moveWing(int index) {
        if (units[index].state == 1) {
            moveSidewaysUp(index, 0, fieldSettings.reach << 1);
        } else if (units[index].state == 2) {
            moveSideways(index, 0, -fieldSettings.reach);
        } else if (units[index].state == 0) {
            moveAlongLine(index, 0, opponent.lineY);
        }
    }

    /**
     * Drops the non-kicking side back: role 1 goes 2 * reach behind the ball, role 2 goes home,
     * role 0 holds the opponent line.
     */
    private void moveBackward(int index) {
        if (units[index].state == 1) {
            moveSidewaysUp(index, 0, -fieldSettings.reach * 2);
        } else if (units[index].state == 2) {
            units[index].moveToHome();
        } else if (units[index].state == 0) {
            moveAlongLine(index, 0, opponent.lineY);
        }
    }

    /**
     * Corner for the side whose turn it is: the nearest player takes the ball to the post nearer
     * it on the attacked goal line and the others run into the box, and the kick waits for them.
     * Defenders other than the keeper are placed once through positionOther.
     */
    public final void updateCorner(int index) {
        if (Match.currentTurn == side) {
            switch (units[index].animState) {
                case 1:
                    if (!units[index].engaged) {
                        takeBall(index);
                        ball.setPosition(ball.targetX, ball.targetY);
                        units[index].deactivate();
                        if (units[index].worldX < Pitch.centerX) {
                            units[index].turnTo(2);
                        } else {
                            units[index].turnTo(6);
                        }

                        if (isHumanControlled) {
                            setCarrier(index);
                        }
                        // The kicker faces inward, and the computer waits 10 ticks once the
                        // runners have arrived.
                        waitTicks = 10;
                        units[index].animState = 3;
                    }
                    break;

                default:
                    if (index == nearestIndex && targetIndex == -1) {
                        targetIndex = index;
                        // Corner: the ball goes to the goal post nearer its x, on the goal line
                        // this side attacks. Side 1 attacks Pitch.top.
                        if (ball.targetX < Pitch.centerX) {
                            ball.targetX = Pitch.goalLeft;
                        } else {
                            ball.targetX = Pitch.goalRight;
                        }
                        if (side == 1) {
                            ball.targetY = Pitch.top;
                        } else {
                            ball.targetY = Pitch.bottom;
                        }
                        units[index].moveTo(ball.targetX, ball.targetY);
                        units[index].animState = 1;
                        // Clearing focusUnit stops moveByRole from sending other players to
                        // the ball while the kicker walks.
                        focusUnit = -1;
                    } else if (!opponent.units[0].viewport.contains(units[index].worldX, units[index].strength)) {
                        positionPlayer(index);
                        units[index].animState = 2;
                    }
                    break;

                case 3:
                    if (attackUnit == index) {
                        if (!isHumanControlled) {
                            // && short-circuits, so tickWait's countdown only starts once
                            // blockedCount has fallen to zero.
                            if (blockedCount <= 0 && tickWait()) {
                                blockedCount = 0;
                                collectTargets(index);
                                if (!units[index].isQueueEmpty()) {
                                    passTo(units[index].queue[Math.abs(rng.nextInt() % units[index].queueCount)]);
                                }

                                targetIndex = -1;
                                // Game state 5 follows a corner pass, the same state that fire
                                // moves 2 into.
                                Game.setState(5);
                                units[index].animState = 0;
                            }
                        } else {
                            // A human corner taker's targets are rebuilt from his facing every
                            // tick, with the selection back at the first entry.
                            units[index].queueIndex = 0;
                            collectDirectional(index);
                        }
                    }
                    break;

                case 2:
                    if (!units[index].engaged) {
                        units[index].animState = 0;
                        if (units[index].state == 0 || units[index].state == 1 && units[index].rowPosition == 1) {
                            // Keeps blockedCount balanced with the increments made in
                            // positionPlayer for states 0 and 1; wide state-1 players were
                            // cancelled there.
                            blockedCount--;
                        }
                    }
                    break;
            }
        } else {
            // Defenders are placed once; the keeper is not placed here.
            if (units[index].animState != 2 && index != 0) {
                positionOther(index);
                units[index].animState = 2;
            }
        }
    }

    /**
     * Counts waitTicks down and returns true once it goes below zero, resetting it to 0. Example:
     * loaded with 6 it returns false six times and true on the seventh call, then true on every
     * call while it stays at 0.
     */
    public final boolean tickWait() {
        waitTicks--;
        if (waitTicks < 0) {
            waitTicks = 0;
            return true;
        }

        return false;
    }

    /**
     * Always false, so preparePass's body never runs.
     */
    private static boolean shouldSkip() {
        return false;
    }

    public final void preparePass(int index) {
        if (shouldSkip()) {
            Game.setState(10);
            Match.currentTurn = opponent.side;
            opponent.targetIndex = -1;
            ball.targetX = units[index].queue[0].worldX;
            ball.targetY = units[index].queue[0].strength;
            setCarrier(-1);
            opponent.setCarrier(-1);
        }
    }

    /**
     * Turns the player toward the attacked goal, starts his run, puts the ball at his feet and
     * kicks it along his direction.
     */
    public final void dribble(int index) {
        setPlayerDirection(index);
        units[index].startRunning();
        placeBall();
        kickFull(index);
    }

    /**
     * Turns the player toward the attacked goal through findBestDirection: left of boxLeft the
     * preferred facing is the inward diagonal (3 for side 0, 1 for side 1), right of boxRight the
     * other diagonal (5 or 7), and in between straight on (4 or 0).
     */
    private void setPlayerDirection(int index) {
        if (side == 0) {
            if (!units[index].isNotLeftOf(fieldSettings.boxLeft)) {
                units[index].turnTo(units[index].findBestDirection(3, 1));
            } else if (!units[index].isNotRightOf(fieldSettings.boxRight)) {
                units[index].turnTo(units[index].findBestDirection(5, 1));
            } else {
                units[index].turnTo(units[index].findBestDirection(4, 2));
            }
        } else if (!units[index].isNotLeftOf(fieldSettings.boxLeft)) {
            units[index].turnTo(units[index].findBestDirection(1, 1));
        } else if (!units[index].isNotRightOf(fieldSettings.boxRight)) {
            units[index].turnTo(units[index].findBestDirection(7, 1));
        } else {
            units[index].turnTo(units[index].findBestDirection(0, 2));
        }
    }

    /**
     * Knocks the ball along the tackler's direction and strips the other side's owner.
     */
    public final void tackleBall(int index) {
        ball.launch(units[index].dirX, units[index].dirY);
        opponent.clearOwner();
    }

    /**
     * sign reverses the launch direction when negative, and waiting marks that a kick is
     * awaiting resolution.
     */
    private void applyKick(int index, int sign) {
        ball.launch(units[index].dirX * sign, units[index].dirY * sign);
        waiting = true;
    }

    /**
     * Kick with sign 1, along the player's own direction.
     */
    public final void kickFull(int index) {
        applyKick(index, 1);
    }

    /**
     * Spreads players for a corner. Each state-0/1 player adds to blockedCount, and wide
     * state-1 players cancel that because they go straight to the box corners.
     */
    private void positionPlayer(int index) {
        if (index == 0) {
            moveKeeper(index);
        } else if (units[index].state != 2) {
            blockedCount++;
            if (side == 1) {
                if (units[index].state == 1 && units[index].rowPosition != 1) {
                    blockedCount--;
                    if (units[index].rowPosition == 0) {
                        // Side 1 attacks Pitch.top, so wide runners take the box's top corners,
                        // boxDepth below that line.
                        units[index].moveTo(fieldSettings.boxX, Pitch.top + fieldSettings.boxDepth);
                    } else {
                        units[index].moveTo(fieldSettings.boxX + fieldSettings.boxWidth, Pitch.top + fieldSettings.boxDepth);
                    }
                } else {
                    // rng.nextInt() % range falls in -(range-1)..range-1, so x spreads on both
                    // sides of centre. The range is zero when fieldSettings.x equals centerX, and
                    // the modulo then throws.
                    units[index].moveTo(Pitch.centerX + rng.nextInt() % (Pitch.centerX - fieldSettings.boxX), Pitch.top + fieldSettings.boxDepth - Math.abs(rng.nextInt() % (fieldSettings.boxDepth - fieldSettings.goalAreaDepth)));
                }
            } else if (units[index].state == 1 && units[index].rowPosition != 1) {
                blockedCount--;
                if (units[index].rowPosition == 0) {
                    units[index].moveTo(fieldSettings.boxX, Pitch.bottom - fieldSettings.boxDepth);
                } else {
                    units[index].moveTo(fieldSettings.boxX + fieldSettings.boxWidth, Pitch.bottom - fieldSettings.boxDepth);
                }
            } else {
                // Example: centerX 1000, boxX 600 gives x in 601 to 1399; y lies between the box
                // edge and goalAreaDepth from the goal line, as the abs of the modulo is 0 to
                // boxDepth - goalAreaDepth - 1.
                units[index].moveTo(Pitch.centerX + rng.nextInt() % (Pitch.centerX - fieldSettings.boxX), Pitch.bottom - fieldSettings.boxDepth + Math.abs(rng.nextInt() % (fieldSettings.boxDepth - fieldSettings.goalAreaDepth)));
            }
        } else if (side == 1) {
            if (units[index].rowPosition == 1) {
                units[index].moveTo(units[index].viewport.viewX + units[index].viewport.viewWidth, fieldSettings.zoneY + fieldSettings.zoneHeight);
            } else {
                units[index].moveTo(units[index].viewport.viewX + units[index].viewport.viewWidth, fieldSettings.zoneY);
            }
        } else if (units[index].rowPosition == 1) {
            units[index].moveTo(units[index].viewport.viewX + units[index].viewport.viewWidth, fieldSettings.zoneY);
        } else {
            units[index].moveTo(units[index].viewport.viewX + units[index].viewport.viewWidth, fieldSettings.zoneY + fieldSettings.zoneHeight);
        }
    }

    /**
     * Places the defending side at a corner: role 0 players at the right edge of their viewport on
     * Pitch.centerY, role 3 through moveKeeper, and the rest at random inside their own box.
     */
    private void positionOther(int index) {
        if (units[index].state == 0) {
            if (side == 1) {
                units[index].moveTo(units[index].viewport.viewX + units[index].viewport.viewWidth, Pitch.centerY);
            } else {
                units[index].moveTo(units[index].viewport.viewX + units[index].viewport.viewWidth, Pitch.centerY);
            }
        } else if (units[index].state == 3) {
            moveKeeper(index);
        } else if (side == 0) {
            units[index].moveTo(Pitch.centerX + rng.nextInt() % (Pitch.centerX - fieldSettings.boxX),
                    Pitch.top + fieldSettings.boxDepth - Math.abs(rng.nextInt() % (fieldSettings.boxDepth - fieldSettings.goalAreaDepth)));
        } else {
            units[index].moveTo(Pitch.centerX + rng.nextInt() % (Pitch.centerX - fieldSettings.boxX), Pitch.bottom - fieldSettings.boxDepth + Math.abs(rng.nextInt() % (fieldSettings.boxDepth - fieldSettings.goalAreaDepth)));
        }
    }

    /**
     * Nearly the same as holdPositionOpp. When Match.phase is 4, players line up about centre
     * by role offset, otherwise just outside the box that Match.currentTurn picks.
     */
    private void holdPosition(int index) {
        if (Match.phase == 4 && index != 0) {
            if (Match.currentTurn == 1) {
                units[index].moveTo(units[index].viewport.viewX, Pitch.centerY - (units[index].bodyHeight * units[index].state));
            } else {
                units[index].moveTo(units[index].viewport.viewX, Pitch.centerY + (units[index].bodyHeight * units[index].state));
            }
        } else if (index != targetIndex && index != 0) {
            if (Match.currentTurn == 1) {
                // Math.abs makes viewY add depth away from the goal line whatever its sign.
                units[index].moveTo(units[index].viewport.viewX, Pitch.top + fieldSettings.boxDepth + Math.abs(units[index].viewport.viewY));
            } else {
                units[index].moveTo(units[index].viewport.viewX, Pitch.bottom - fieldSettings.boxDepth - Math.abs(units[index].viewport.viewY));
            }
        } else if (index == 0) {
            moveKeeper(index);
        }
    }

    /**
     * Called by updatePenalty for the side not taking the kick; its steps match holdPosition.
     */
    private void holdPositionOpp(int index) {
        if (Match.phase == 4 && index != 0) {
            if (Match.currentTurn == 1) {
                units[index].moveTo(units[index].viewport.viewX, Pitch.centerY - (units[index].bodyHeight * units[index].state));
            } else {
                units[index].moveTo(units[index].viewport.viewX, Pitch.centerY + (units[index].bodyHeight * units[index].state));
            }
        } else if (index != targetIndex && index != 0) {
            if (Match.currentTurn == 1) {
                units[index].moveTo(units[index].viewport.viewX, Pitch.top + fieldSettings.boxDepth + Math.abs(units[index].viewport.viewY));
            } else {
                units[index].moveTo(units[index].viewport.viewX, Pitch.bottom - fieldSettings.boxDepth - Math.abs(units[index].viewport.viewY));
            }
        } else if (index == 0) {
            moveKeeper(index);
        }
    }

    public final void moveByRole(int index) {
        // In open play the player chases the ball's landing point if he is the pass target, or if
        // the ball is moving loose and no pass is in the air.
        if (Game.getState() == 0 && (passInFlight && focusUnit == index || !passInFlight && ball.moving && attackUnit == -1)) {
            units[index].moveTo(ball.moveX, ball.moveY);
        } else {
            // Role 1 keeps shotDistance ahead of the ball, role 2 trails it by shotDistance, role
            // 0 holds the opponent line and role 3 keeps goal.
            if (units[index].state == 1) {
                moveLimitedUp(index);
            } else if (units[index].state == 2) {
                moveLimited(index);
            } else if (units[index].state == 0) {
                moveToLine(index);
            } else if (units[index].state == 3) {
                moveKeeper(index);
            }
        }
    }

    /**
     * Sends the player to y lineLimit at his viewport x plus dx, unless isInRange already holds
     * for that y.
     */
    private void moveAlongLine(int index, int dx, int lineLimit) {
        if (!units[index].isInRange(lineLimit)) {
            if (Game.getState() == 0 || Game.getState() != 0) {
                if (side == 1) {
                    units[index].moveTo(units[index].viewport.viewX + dx, lineLimit);
                } else {
                    units[index].moveTo(units[index].viewport.viewX + dx, lineLimit);
                }
            } else if (Game.getState() == 0) {
                units[index].moveToTarget();
            }
        }
    }

    private void moveToLine(int index) {
        moveAlongLine(index, 0, opponent.lineY);
    }

    /**
     * Moves to a y that trails the ball by dy, clamped between the box edge and the zone edge.
     * Wide lanes shift it by the player's bodyHeight.
     */
    private void moveSideways(int index, int dx, int dy) {
        int x;
        int y;
        if (side == 1) {
            x = units[index].viewport.viewX + dx;
            if (!ball.moving) {
                y = ball.strength + dy;
            } else {
                y = ball.moveY + dy;
            }

            // Example: side 1, ball at y 900, dy 100 gives 1000; if Pitch.bottom - boxDepth is
            // 950, y becomes 950, and a player off row 1 then goes bodyHeight higher.
            if (y > Pitch.bottom - fieldSettings.boxDepth) {
                y = Pitch.bottom - fieldSettings.boxDepth;
            } else if (y < fieldSettings.zoneY + fieldSettings.zoneHeight) {
                y = fieldSettings.zoneY + fieldSettings.zoneHeight;
            }
            if (units[index].rowPosition != 1) {
                y -= units[index].bodyHeight;
            }
        } else {
            x = units[index].viewport.viewX + dx;
            if (!ball.moving) {
                y = ball.strength - dy;
            } else {
                y = ball.moveY - dy;
            }

            if (y < Pitch.top + fieldSettings.boxDepth) {
                y = Pitch.top + fieldSettings.boxDepth;
            } else if (y > fieldSettings.zoneY) {
                y = fieldSettings.zoneY;
            }
            if (units[index].rowPosition != 1) {
                y += units[index].bodyHeight;
            }
        }
        // No new move is issued while the player is already in range of y, so he isn't re-targeted
        // every tick.
        if (!units[index].isInRange(y)) {
            units[index].moveTo(x, y);
        }
    }

    private void moveLimited(int index) {
        moveSideways(index, 0, shotDistance);
    }

    private void moveSidewaysUp(int index, int dx, int dy) {
        int x;
        int y;
        if (side == 1) {
            x = units[index].viewport.viewX + dx;
            if (!ball.moving) {
                y = ball.strength - dy;
            } else {
                y = ball.moveY - dy;
            }

            // Example: side 1, ball at y 800, dy 200 gives 600; with Pitch.top + reach at 300 and
            // opponent.lineY at 700, the second test raises y to 700.
            if (y < Pitch.top + fieldSettings.reach) {
                y = Pitch.top + fieldSettings.reach;
            } else if (y < opponent.lineY) {
                y = opponent.lineY;
            }
            if (units[index].rowPosition != 1) {
                y -= units[index].bodyHeight;
            }
        } else {
            x = units[index].viewport.viewX + dx;
            if (!ball.moving) {
                y = ball.strength + dy;
            } else {
                y = ball.moveY + dy;
            }

            if (y > Pitch.bottom - fieldSettings.reach) {
                y = Pitch.bottom - fieldSettings.reach;
            } else if (y > opponent.lineY) {
                y = opponent.lineY;
            }
            if (units[index].rowPosition != 1) {
                y += units[index].bodyHeight;
            }
        }
        if (!units[index].isInRange(y)) {
            units[index].moveTo(x, y);
        }
    }

    private void moveLimitedUp(int index) {
        moveSidewaysUp(index, 0, shotDistance);
    }

    public final void moveOther(int index) {
        // The chaser must be nearestIndex, outside Game states 10, 6 and 7, and the other side's
        // keeper (index 0) must be neither its owner nor its focus. He runs at a loose ball with
        // no pass in flight, otherwise he goes through followBall.
        if (Game.getState() != 10 && Game.getState() != 6 && Game.getState() != 7 && opponent.attackUnit != 0 && opponent.focusUnit != 0 && index == nearestIndex) {
            if (opponent.attackUnit == -1 && !opponent.passInFlight) {
                moveToBall(index);
            } else {
                followBall(index);
            }
        } else if (focusUnit == index) {
            focusUnit = -1;
        }
        // moveToBall and followBall set focusUnit to index, so the chaser skips his role move.
        if (focusUnit != index) {
            if (units[index].state == 1) {
                moveAsDefender(index);
            } else if (units[index].state == 2) {
                pursue(index);
            } else if (units[index].state == 0) {
                guardGoal(index);
            } else if (units[index].state == 3) {
                moveKeeper(index);
            }
        }
        keepDistance(index);
    }

    /**
     * During any restart (Game state not 0), a non-keeper of the side without the turn whose
     * target, or position when standing, lies within 915 * unitScale of the ball on both axes is
     * sent 920 * unitScale from the ball toward his own goal, keeping his x. Example: unitScale 1,
     * side 0, ball y 2000, player y 1500 gives 1080. Returns whether he was moved.
     */
    private boolean keepDistance(int index) {
        if (Game.getState() != 0 && index != 0) {
            int x;
            int y;
            if (units[index].moving) {
                x = units[index].moveX;
                y = units[index].moveY;
            } else {
                x = units[index].worldX;
                y = units[index].strength;
            }
            if (Math.abs(x - ball.worldX) < 915 * Pitch.unitScale && Math.abs(y - ball.strength) < 915 * Pitch.unitScale && Match.currentTurn != side) {
                int targetY;
                if (side == 1) {
                    targetY = ball.strength + (920 * Pitch.unitScale);
                } else {
                    targetY = ball.strength - (920 * Pitch.unitScale);
                }
                units[index].moveTo(x, targetY);
                return true;
            }
        }
        return false;
    }

    private void guardGoal(int index) {
        // A defender already goal-side of the opponent line by twice bodyHeight stops. Otherwise
        // he moves to that depth.
        if ((units[index].isInRange(opponent.lineY - (units[index].bodyHeight << 1)) && side == 0 && units[index].strength < opponent.lineY - (units[index].bodyHeight << 1)) || (units[index].isInRange(opponent.lineY + (units[index].bodyHeight << 1)) && side == 1 && units[index].strength > opponent.lineY + (units[index].bodyHeight << 1))) {
            units[index].deactivate();
        } else if (side == 1) {
            units[index].moveTo(units[index].viewport.viewX, opponent.lineY + (units[index].bodyHeight << 1));
        } else {
            units[index].moveTo(units[index].viewport.viewX, opponent.lineY - (units[index].bodyHeight << 1));
        }
    }

    /**
     * Picks a target for a role-2 player by ball depth: within shotDistance of his own goal line
     * he drops to goalAreaDepth from that line at homeX, within reach he goes home, otherwise he
     * trails the ball. Sprint speed is set only around the move, and base speed is restored after
     * it.
     */
    private void pursue(int index) {
        setSpeedFor(index, true);
        int y;
        if (!ball.moving) {
            y = ball.strength;
        } else {
            y = ball.moveY;
        }
        if ((side == 0 && y < Pitch.top + shotDistance) || (side == 1 && y > Pitch.bottom - shotDistance)) {
            if (side == 1) {
                units[index].moveTo(units[index].homeX, Pitch.bottom - fieldSettings.goalAreaDepth);
            } else {
                units[index].moveTo(units[index].homeX, Pitch.top + fieldSettings.goalAreaDepth);
            }
        } else if ((side == 0 && y < Pitch.top + fieldSettings.reach) || (side == 1 && y > Pitch.bottom - fieldSettings.reach)) {
            units[index].moveToHome();
        } else {
            moveLimited(index);
        }
        setSpeedFor(index, false);
    }

    /**
     * Keeps the player one bodyHeight goal-side of the ball, no closer than reach to his own goal
     * line; players off row 1 move back level with the ball. Example: side 1, bodyHeight 40, ball
     * y 1000: row 1 aims at 1040, others at 1000.
     */
    private void moveAsDefender(int index) {
        int x;
        int y;
        if (side == 1) {
            x = units[index].viewport.viewX;
            if (!ball.moving) {
                y = ball.strength + units[index].bodyHeight;
            } else {
                y = ball.moveY + units[index].bodyHeight;
            }

            if (y > Pitch.bottom - fieldSettings.reach) {
                y = Pitch.bottom - fieldSettings.reach;
            }

            if (units[index].rowPosition != 1) {
                y -= units[index].bodyHeight;
            }
        } else {
            x = units[index].viewport.viewX;
            if (!ball.moving) {
                y = ball.strength - units[index].bodyHeight;
            } else {
                y = ball.moveY - units[index].bodyHeight;
            }

            if (y < Pitch.top + fieldSettings.reach) {
                y = Pitch.top + fieldSettings.reach;
            }

            if (units[index].rowPosition != 1) {
                y += units[index].bodyHeight;
            }
        }
        if (!units[index].isInRange(y)) {
            units[index].moveTo(x, y);
        }
    }

    /**
     * A moving ball with no opposing owner and airTime above 15 is met at moveX/moveY, otherwise
     * at its current position; both add the ball's offsets, and the player becomes focusUnit.
     */
    public final void moveToBall(int index) {
        if (ball.moving && opponent.attackUnit == -1 && ball.airTime > 15) {
            units[index].moveTo(ball.moveX + ball.offsetX, ball.moveY + ball.offsetY);
        } else {
            units[index].moveTo(ball.worldX + ball.offsetX, ball.strength + ball.offsetY);
        }
        focusUnit = index;
    }

    /**
     * Tests the player's offset point against the box in front of his own goal: within boxDepth of
     * Pitch.top for side 0 or of Pitch.bottom for side 1, and strictly between boxX and boxX +
     * boxWidth.
     */
    public final boolean inPenaltyArea(int index) {
        if (((side == 0 && units[index].strength + units[index].offsetY < Pitch.top + fieldSettings.boxDepth) || (side == 1 && units[index].strength + units[index].offsetY > Pitch.bottom - fieldSettings.boxDepth)) && units[index].worldX + units[index].offsetX > fieldSettings.boxX && units[index].worldX + units[index].offsetX < fieldSettings.boxX + fieldSettings.boxWidth) {
            return true;
        }

        return false;
    }

    /**
     * Runs the same steps as dribble: face the goal, run, place the ball and kick with sign 1.
     */
    public final void resetPlayer(int index) {
        setPlayerDirection(index);
        units[index].startRunning();
        placeBall();
        applyKick(index, 1);
    }

    /**
     * Decides whether a player near the ball takes it. Without a collision inside the touch
     * margins it is false, and animState 10 always takes it. Otherwise Game state decides: 8, 0
     * and 17 draw against their chance fields, and any other state always takes.
     */
    public final boolean touchesBall(int index) {
        if (!units[index].isCollision(ball.lastX, ball.lastY, touchMarginX, touchMarginY)) {
            return false;
        }
        if (units[index].animState == 10) {
            System.out.println("isCollisionWithBall  STATE_KICK");
            ball.side = side;
            return true;
        }

        switch (Game.getState()) {
            case 8:
                // Success rate is set by comparing rng.nextInt() % 50 in -49..49 against the
                // chance field. Example: a chance of 0 succeeds about half the time.
                if (rng.nextInt() % 50 < freeKickTouchChance) {
                    return true;
                }
                break;

            case 0:
                // Outfield players draw against touchChance; the keeper draws separately against
                // keeperTouchChance and plays the keeper sound on success.
                if (index != 0 && rng.nextInt() % 50 < touchChance) {
                    return true;
                }
                if (index == 0 && rng.nextInt() % 50 < keeperTouchChance) {
                    Audio.getInstance().playGoalkeeper();
                    return true;
                }
                // A keeper whose draw fails still sets ball.side to this side.
                if (index == 0) {
                    ball.side = side;
                }
                break;

            case 17:
                if (index == 0 && rng.nextInt() % 50 < penaltyTouchChance) {
                    return true;
                }
                break;

            default:
                return true;
        }

        return false;
    }

    /**
     * Runs at the ball only while the other side owns it, yet sets focusUnit either way.
     */
    private void followBall(int index) {
        if (opponent.attackUnit != -1) {
            units[index].moveTo(ball.worldX + ball.offsetX, ball.strength + ball.offsetY);
        }

        focusUnit = index;
    }

    /**
     * Gives the other side a penalty: Game state 9, its turn, and the ball's current spot as
     * target. Both teams drop human control when held and reset their players, the opponent's
     * owner is cleared and both timers stop.
     */
    public final void awardPenalty() {
        Game.setState(9);
        Match.currentTurn = opponent.side;
        ball.targetX = ball.worldX;
        ball.targetY = ball.strength;
        if (isHumanControlled) {
            setCarrier(-1);
        }
        if (opponent.isHumanControlled) {
            opponent.setCarrier(-1);
        }
        opponent.reset();
        reset();
        opponent.clearOwner();
        ballTimer.stop();
        powerTimer.stop();
    }

    /**
     * Same as awardPenalty but with Game state 6 and no change to the ball's target.
     */
    public final void awardFreeKick() {
        Game.setState(6);
        Match.currentTurn = opponent.side;
        if (isHumanControlled) {
            setCarrier(-1);
        }

        if (opponent.isHumanControlled) {
            opponent.setCarrier(-1);
        }

        opponent.reset();
        reset();
        opponent.clearOwner();
        ballTimer.stop();
        powerTimer.stop();
    }

    /**
     * Kicks the ball to target's offset point with the ball's power after turning the owner toward
     * it. Needs an owner: with attackUnit -1, units[attackUnit] throws. Always returns true.
     */
    public final boolean passTo(Actor target) {
        units[attackUnit].deactivate();
        units[attackUnit].turnTo(KickAngle.compute(target, units[attackUnit]));
        ball.kick(target.worldX + target.offsetX, target.strength + target.offsetY, ball.power);
        clearOwner();
        passInFlight = true;
        // Set after clearOwner, which would otherwise leave focusUnit at -1.
        focusUnit = target.index;
        return true;
    }

    /**
     * Lobs the ball along the owner's facing. Needs an owner, as units[attackUnit] is read before
     * clearOwner.
     */
    public final void setupLongPass() {
        int height = ball.size / 2;
        if (attackUnit == 0) {
            // The keeper's lob reaches 20% farther. Example: size 100 gives height 50, then 60.
            height = (height * 120) / 100;
        }

        int power;
        if (powerTimer.running) {
            // While the human charges, power scales from 0 to 1.5x by elapsed() over 128. Example:
            // power 70 at elapsed 64 gives 105 * 64 >> 7 = 52.
            power = (ball.power + (ball.power / 2)) * powerTimer.elapsed() >> 7;
        } else {
            // Without a charge the lob uses six sevenths of ball power. Example: 70 - 70 / 7 = 60.
            power = ball.power - (ball.power / 7);
        }

        ball.lob(units[attackUnit].action, power, height);
        clearOwner();
        // The receiver is found after clearOwner, which would otherwise reset focusUnit to -1.
        focusUnit = findIndexAt(ball.moveX, ball.moveY);
    }

    /**
     * The limit is the goal line this side attacks; only Game state 7 uses it.
     */
    public final int findIndexAt(int x, int y) {
        if (side == 0) {
            return findNearest(x, y, Pitch.bottom);
        } else {
            return findNearest(x, y, Pitch.top);
        }
    }

    public final int findNearestTo(HumanBall target, int limit) {
        return findNearest(target.worldX, target.strength, limit);
    }

    /**
     * Returns the index of the nearest non-null player, or -1 if none qualifies; on a tie the
     * earlier index is kept.
     */
    public final int findNearest(int x, int y, int limit) {
        int bestDist = Integer.MAX_VALUE;
        int bestIndex = -1;

        if (Game.getState() != 7) {
            for (int idx = 1; idx < units.length; idx++) {
                if (units[idx] != null) {
                    // Outside Game state 7 the keeper is skipped and limit is ignored; each gap is
                    // divided by 8 before squaring. Example: gaps 80 and 160 give 10 * 10 + 20 *
                    // 20 = 500.
                    int dx = Math.abs(units[idx].worldX - x) >> 3;
                    int dy = Math.abs(units[idx].strength - y) >> 3;
                    int dist = dx * dx + dy * dy;
                    if (bestDist > dist) {
                        bestIndex = idx;
                        bestDist = dist;
                    }
                }
            }
        } else {
            // In state 7 only the groupEnds band on the proper side of the limit is searched,
            // using Manhattan distance.
            for (int idx = groupEnds[0] + 1; idx <= groupEnds[1]; idx++) {
                if (units[idx] != null) {
                    int dist = manhattan(units[idx].worldX, units[idx].strength, x, y);
                    if (bestDist > dist && ((side == 0 && units[idx].strength < limit) || (side == 1 && units[idx].strength > limit))) {
                        bestIndex = idx;
                        bestDist = dist;
                    }
                }
            }
        }

        return bestIndex;
    }

    /**
     * Example: (0, 0) and (3, -4) give 7.
     */
    public static int manhattan(int x1, int y1, int x2, int y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    /**
     * Shoots at the goal line this side attacks. A human's x is the aim timer's elapsed() past
     * Pitch.goalAreaLeft, and a computer's is random from goalAreaLeft up to goalAreaRight - 1.
     * Afterwards the owner is stopped, human control dropped and ownership cleared.
     */
    public final void shootAtGoal() {
        // Shot speed is 10/6 of ball power. Example: 60 gives 100.
        int speed = (10 * ball.power) / 6;
        int x;
        if (isHumanControlled) {
            x = Pitch.goalAreaLeft + ballTimer.elapsed();
        } else {
            Random rnd = new Random();
            // Example: goalAreaLeft 400 and goalAreaRight 600 give x from 400 to 599.
            x = Pitch.goalAreaLeft + Math.abs(rnd.nextInt() % (Pitch.goalAreaRight - Pitch.goalAreaLeft));
            System.gc();
        }
        if (side == 1) {
            ball.launch(x, Pitch.top, speed, 8);
        } else {
            ball.launch(x, Pitch.bottom, speed, 8);
        }

        if (attackUnit != -1) {
            units[attackUnit].deactivate();
        }
        if (isHumanControlled) {
            setCarrier(-1);
        }

        clearOwner();
    }

    /**
     * Safe to call when nobody owns the ball. It always clears ownership and waiting.
     */
    public final void clearOwner() {
        if (attackUnit != -1) {
            units[attackUnit].clearQueue();
            units[attackUnit].queueIndex = 0;
            units[attackUnit].deactivate();
            // Undoes the carrySpeed scaling that takeBall applied.
            units[attackUnit].speed = units[attackUnit].baseSpeed;
            focusUnit = -1;
        }
        attackUnit = -1;
        waiting = false;
    }

    /**
     * Gives the ball to index: the other side's owner is cleared first, so only one side holds it,
     * then the ball is stopped and bound to him, and a 5-tick wait starts.
     */
    public final void takeBall(int index) {
        opponent.clearOwner();
        if (index == hoverUnit) {
            // Runs before attackUnit changes; collectDirectional then fills the queue in scan
            // order for the controlled player.
            collectDirectional(hoverUnit);
        }

        ball.stop();
        ball.state = 1;
        ball.holder = units[index];
        focusUnit = -1;
        attackUnit = index;
        // The keeper (index 0) keeps his speed; others slow to carrySpeed/128, so baseSpeed 100
        // becomes 81.
        if (index != 0) {
            units[index].speed = (units[index].baseSpeed * carrySpeed) >> 7;
        }

        ball.side = side;
        Ball.holding = true;
        waitTicks = 5;
    }

    /**
     * Hands human control to carrier, or releases it for -1. The old controlled player loses his
     * queue and gets base speed back. Taking the owner rebuilds his targets from his facing,
     * taking another player copies his facing into Match.aimDirection, and releasing also stops
     * ballTimer.
     */
    public final void setCarrier(int carrier) {
        if (hoverUnit != -1) {
            units[hoverUnit].clearQueue();
            units[hoverUnit].speed = units[hoverUnit].baseSpeed;
        }

        if (carrier != -1) {
            units[carrier].speed = units[carrier].baseSpeed;
            hoverUnit = carrier;
            if (carrier == attackUnit) {
                units[hoverUnit].queueIndex = 0;
                collectDirectional(hoverUnit);
            } else {
                Match.aimDirection = units[carrier].getFacing();
            }
        } else {
            if (hoverUnit != -1) {
                units[hoverUnit].clearQueue();
                units[hoverUnit].queueIndex = 0;
            }

            ballTimer.stop();
            hoverUnit = -1;
        }
    }

    /**
     * Puts the ball at the owner's feet according to his action value and sets its spin. Does
     * nothing without an owner.
     */
    public final void placeBall() {
        if (attackUnit == -1) {
            return;
        }

        // Actions 10 to 17 first shift x by dx: 10, 12, 15 and 16 move it across by bodyWidth less
        // ball.kickOffset, the others only cancel offsetX.
        int dir = -1;
        int dx = 0;
        switch (units[attackUnit].action) {
            case 10:
            case 12:
            case 15:
            case 16:
                dx = -offsetX + units[attackUnit].bodyWidth - ball.kickOffset;
                break;

            case 11:
            case 13:
            case 14:
            case 17:
                dx = -offsetX;
                break;
        }
        // Actions 0, 8, 10, 11, 16 and 17 put the ball at his top edge with spin 0, and 4, 9 and
        // 12 to 15 at his bottom edge with spin 4; facings 1 to 3 and 5 to 7 take a random spin
        // from randomKickAngle, and any other action leaves the ball in place.
        switch (units[attackUnit].action) {
            case 0:
            case 8:
            case 10:
            case 11:
            case 16:
            case 17:
                ball.setPosition(units[attackUnit].worldX + offsetX + dx, units[attackUnit].strength + ball.offsetY);
                dir = 0;
                break;

            case 1:
                ball.setPosition(units[attackUnit].worldX + units[attackUnit].bodyWidth - ball.offsetX, units[attackUnit].strength + ball.offsetY);
                break;

            case 2:
                ball.setPosition(units[attackUnit].worldX + units[attackUnit].bodyWidth - ball.offsetX, units[attackUnit].strength + offsetY);
                break;

            case 3:
                ball.setPosition(units[attackUnit].worldX + units[attackUnit].bodyWidth - ball.offsetX, units[attackUnit].strength + units[attackUnit].bodyHeight - ball.offsetY);
                break;

            case 4:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                ball.setPosition(units[attackUnit].worldX + offsetX + dx, units[attackUnit].strength + units[attackUnit].bodyHeight - ball.offsetY);
                dir = 4;
                break;

            case 5:
                ball.setPosition(units[attackUnit].worldX - ball.offsetX, units[attackUnit].strength + units[attackUnit].bodyHeight - ball.offsetY);
                break;

            case 6:
                ball.setPosition(units[attackUnit].worldX - ball.offsetX, units[attackUnit].strength + offsetY);
                break;

            case 7:
                ball.setPosition(units[attackUnit].worldX - ball.offsetX, units[attackUnit].strength + ball.offsetY);
                break;
        }
        if (dir == -1) {
            dir = units[attackUnit].randomKickAngle();
        }

        ball.setSpin(dir);
    }

    /**
     * Rebuilds the player's grid and adds each opposing outfield player whose offset point isNear
     * him; the other side's index 0 is never added.
     */
    public final void collectNearbyOpponents(int index) {
        units[index].grid.rebuild();
        for (int i = 1; i < opponent.units.length; i++) {
            if (opponent.units[i] != null && units[index].isNear(opponent.units[i].worldX + opponent.units[i].offsetX, opponent.units[i].strength + opponent.units[i].offsetY)) {
                units[index].grid.addNeighbor(opponent.units[i], units[index]);
            }
        }

    }

    /**
     * Keeper logic by animState: 0 positions him or starts a dive, 7 ends a dive after its
     * cooldown, 6 waits out a second cooldown, and any other value goes back to 0. Side 1 guards
     * Pitch.bottom and side 0 Pitch.top, with pose 8 or 9 used once he is in range.
     */
    public final void moveKeeper(int index) {
        int pose;
        int x = ball.worldX;
        int y;
        if (side == 1) {
            y = Pitch.bottom - units[index].offsetY;
            pose = 8;
        } else {
            y = Pitch.top + units[index].offsetY;
            pose = 9;
        }

        switch (units[index].animState) {
            case 0:
                // A keeper holding the ball stops play: control is dropped on both sides, Game
                // state 14 starts and this side takes the turn.
                if (attackUnit == index) {
                    units[index].animState = 0;
                    units[index].speed = units[index].baseSpeed;
                    units[index].deactivate();
                    setCarrier(-1);
                    opponent.setCarrier(-1);
                    ball.stop();
                    Game.setState(14);
                    Match.currentTurn = side;
                } else {
                    // A loose ball moving toward this goal is projected onto the keeper's line.
                    if (ball.moving && attackUnit == -1 && opponent.attackUnit == -1 && ((side == 1 && ball.velocityY > 0) || (side == 0 && ball.velocityY < 0))) {
                        int dy = Math.abs(ball.strength - units[index].strength);
                        // Number of ball steps until it reaches the keeper's y. The velocityY sign
                        // test above keeps it from being zero.
                        int steps = (units[index].strength - ball.strength) / ball.velocityY;
                        // projected x where the ball crosses the keeper's line
                        x = ball.worldX + steps * ball.velocityX;
                        // Example: keeper y 100, ball y 500, velocityY -20 gives steps 20 and x =
                        // ball x + 20 * velocityX. He dives only if x is inside the goal area, the
                        // ball is within one step in y, and the lastX test holds.
                        if (x > Pitch.goalAreaLeft && x < Pitch.goalAreaRight && dy <= Math.abs(ball.velocityY) && (ball.lastX < units[index].worldX || ball.worldX > units[index].lastX)) {
                            int diveSpeed;
                            // Dive speed is the x gap, capped at twice baseSpeed. Example: gap
                            // 300, baseSpeed 100 gives 200.
                            if ((diveSpeed = Math.abs(ball.lastX - units[index].lastX)) > units[index].baseSpeed * 2) {
                                diveSpeed = units[index].baseSpeed * 2;
                            }

                            units[index].speed = diveSpeed;
                            int dive;
                            // Side 0 uses dive 12 toward larger x and 13 otherwise; side 1 uses 10
                            // and 11.
                            if (side == 0) {
                                if (x > units[index].worldX) {
                                    dive = 12;
                                } else {
                                    dive = 13;
                                }
                            } else if (x > units[index].worldX) {
                                dive = 10;
                            } else {
                                dive = 11;
                            }
                            units[index].startDive(dive);
                            units[index].cooldown = 4;
                            return;
                        }
                    } else if (Game.getState() != 9 && x > fieldSettings.goalAreaX && x < fieldSettings.goalAreaX + fieldSettings.goalAreaWidth && ((side == 1 && ball.strength + ball.bodyHeight >= Pitch.bottom - fieldSettings.goalKickSpot) || (side == 0 && ball.strength <= Pitch.top + fieldSettings.goalKickSpot)) && attackUnit == -1) {
                        moveToBall(index);
                        return;
                    } else if (side == 1 && ball.strength + ball.bodyHeight > Pitch.bottom - shotDistance || (side == 0 && ball.strength < Pitch.top + shotDistance)) {
                        // A ball within shotDistance of his line pulls him halfway from centre
                        // toward it. Example: centerX 1000, ball lastX 1400 gives 1200.
                        x = Pitch.centerX + ((ball.lastX - Pitch.centerX) >> 1);
                    }

                    // When the dive test failed, x still holds the projected crossing and is
                    // clamped here too, so the target stays within Pitch.goalAreaLeft to
                    // goalAreaRight.
                    if (x < Pitch.goalAreaLeft) {
                        x = Pitch.goalAreaLeft;
                    } else if (x > Pitch.goalAreaRight) {
                        x = Pitch.goalAreaRight;
                    }

                    // The same depth test sends him back onto the goal line itself.
                    if ((side == 1 && ball.strength + ball.bodyHeight > Pitch.bottom - shotDistance) || (side == 0 && ball.strength < Pitch.top + shotDistance)) {
                        if (side == 0) {
                            y = Pitch.top;
                        } else {
                            y = Pitch.bottom;
                        }
                    }

                    // Once in range of y he moves with the goal pose, otherwise with a plain move.
                    if (units[index].isInRange(y)) {
                        units[index].moveTo(x, y, pose);
                    } else {
                        units[index].moveTo(x, y);
                    }

                }
                break;

            case 7:
                if (units[index].decrementCooldown()) {
                    int facing;
                    // Maps each dive action to its recovery animation: 10 to 16, 11 to 17, 12 to
                    // 15, 13 to 14; any other action is reused as it is.
                    switch (facing = units[index].action) {
                        case 10:
                            facing = 16;
                            break;

                        case 11:
                            facing = 17;
                            break;

                        case 12:
                            facing = 15;
                            break;

                        case 13:
                            facing = 14;
                            break;
                    }

                    units[index].deactivate();
                    units[index].speed = units[index].baseSpeed;
                    units[index].setAnimation(facing);
                    units[index].animState = 6;
                    units[index].cooldown = 4;
                }
                break;

            case 6:
                // When decrementCooldown reports the end, the keeper returns to normal
                // positioning.
                if (units[index].decrementCooldown()) {
                    units[index].animState = 0;
                }
                break;

            default:
                units[index].animState = 0;
                break;
        }
    }

}
