import java.util.Random;

/**
 * Per-side team controller: each tick it picks a per-role update for every player, tracks who owns
 * and who steers the ball, and chains set pieces through Game states.
 */
public class PlayerTeam {

    /**
     * Indices: ownerIndex is the player holding the ball, carrierIndex the one under human
     * control, and -1 means none for both.
     */
    public int[][] costs;
    public int[] playerOrder;
    public int[] playerRange;
    public Actor[] players;
    public Pitch fieldSettings;
    public Ball ball;
    public int side;
    public int maxPasses = 3;
    public int passCount = 0;
    public int carrierIndex = -1;
    /**
     * Set only by takeBall and reset to -1 by clearEngaged, so ownerIndex != -1 means this side
     * has the ball.
     */
    public int ownerIndex = -1;
    public int offsetX;
    public int dribbleOffset;
    public PathCost opponent;
    /**
     * Static, so both teams share one goal point for handleCollision.
     */
    public static int goalX;
    public static int goalY;
    public Random random;
    public int lastTouchIndex = -1;
    public int lineY;
    public int targetIndex = -1;
    public int nearestIndex;
    public int waitTicks = 0;
    public int blockedCount = 0;
    public int formationSize = -1;
    public int formationIndex = 0;
    public int returnCount = 0;
    public int formationLine;
    public int baseX;
    public int baseY;
    public int frames;
    public boolean usesAutoPass = false;
    public int pendingIndex = -1;
    public int passTargetIndex = -1;
    public int ticks;
    public boolean isHumanControlled = false;
    public Timer ballTimer;
    public Timer dribbleTimer;
    public boolean kickPending = false;
    /**
     * Used as a fraction of 128: speed * 104 >> 7 is about 81% of base speed while holding the
     * ball.
     */
    public int strength = 104;
    public int fatigue = 0;
    public int reach = 10;
    public int passChance = 0;
    /**
     * Compared with random.nextInt() % 50, which falls in -49..49, so -140 can never succeed and
     * -35 or -15 rarely do.
     */
    public int shootChance = -140;
    public int tackleChance = -35;
    public int clearChance = -15;
    public int speed = 100;
    public int maxSpeed = 100;
    public int lastSpeed = -1;
    public int dribbleSpeed = 10;
    /**
     * Takes dribbleSpeed's value at construction only; later changes to dribbleSpeed do not reach
     * it.
     */
    public int dribbleTarget = dribbleSpeed;
    public int shotDistance = 0;

    public final void setAllSpeed(int value) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].setBaseSpeed(value);
            }
        }

    }

    /**
     * Restores either the scaled or the base speed, then slows the ball owner again so the
     * ball-holding penalty survives every speed switch.
     */
    public final void setSpeedFor(int index, boolean fast) {
        if (fast) {
            players[index].speed = players[index].scaledSpeed;
        } else {
            players[index].speed = players[index].baseSpeed;
        }

        if (index == ownerIndex) {
            // Example: speed 128 with strength 104 gives (128 * 104) >> 7 = 104.
            players[index].speed = (players[index].speed * strength) >> 7;
        }

    }

    /**
     * Drops ownership and human control before changing animState, so a recovering player never
     * keeps the ball.
     */
    public final void startRecover(int index) {
        if (ownerIndex != -1) {
            clearEngaged();
        }
        if (carrierIndex != -1) {
            setCarrier(-1);
        }

        switch (players[index].animState) {
            case 2:
                // reach drops by one each time a player in state 2 settles, so repeated recoveries
                // shrink this team's reach for the rest of the match.
                if (((Actor) players[index]).engaged == false) {
                    reach--;
                    players[index].animState = 6;
                }
                break;

            default:
                players[index].animState = 2;
                break;
        }

    }

    /**
     * Passes to the human carrier's selected queue entry, then maps the current Game state to the
     * state that follows the pass.
     */
    public final void releasePossession() {
        // Only fires when the human carrier also owns the ball and the game is not in state 9.
        if (carrierIndex != -1 && Game.getState() != 9 && carrierIndex == ownerIndex) {
            if (!players[carrierIndex].isQueueEmpty()) {
                // The pass must run before setCarrier(-1), because setCarrier clears the queue it
                // reads from.
                passTo(players[carrierIndex].queue[players[carrierIndex].currentIndex()]);
                if (Game.getState() != 1) {
                    players[carrierIndex].animState = 0;
                }

                setCarrier(-1);
                ballTimer.stop();
                dribbleTimer.stop();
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
        // With nobody owning the ball in open play, control moves to the nearest player unless a
        // pass is still in the air.
        if (ownerIndex == -1 && Game.getState() == 0) {
            if (!usesAutoPass) {
                if (nearestIndex != -1) {
                    setCarrier(nearestIndex);
                }
            } else if (lastTouchIndex != -1) {
                Match.hintDir = -1;
            }
        }

    }

    /**
     * Fills the player's target queue, sorted by enqueueSorted, with teammates past the y limit
     * toward the attacking end. Which index band is scanned depends on the player's state.
     */
    public final void collectNeighbors(int player, int limit) {
        players[player].clearQueue();
        if (players[player].state == 2) {
            for (int j = playerRange[0] + 1; j <= playerRange[1]; j++) {
                // For side 0 the limit passes players with a larger posY, and for side 1 those
                // with a smaller posY.
                if (players[j] != null && j != player && (side == 0 && players[j].posY > limit || side == 1 && players[j].posY < limit)) {
                    players[player].enqueueSorted(players[j]);
                }
            }

        } else if (players[player].state == 1) {
            // Walks down from the last index and stops just above playerRange[0], so index
            // playerRange[0] and the slots below it are left out.
            for (int j = players.length - 1; j > playerRange[0]; j--) {
                if (players[j] != null && j != player && (side == 0 && players[j].posY > limit || side == 1 && players[j].posY < limit)) {
                    players[player].enqueueSorted(players[j]);
                }
            }

        } else if (players[player].state == 0) {
            for (int j = playerRange[1] + 1; j <= players.length - 1; j++) {
                if (players[j] != null && j != player && (side == 0 && players[j].posY > limit || side == 1 && players[j].posY < limit)) {
                    players[player].enqueueSorted(players[j]);
                }
            }

        } else {
            for (int j = playerRange[0]; j <= playerRange[1]; j++) {
                if (players[j] != null && j != player && (side == 0 && players[j].posY > limit || side == 1 && players[j].posY < limit)) {
                    players[player].enqueueSorted(players[j]);
                }
            }

        }
    }

    /**
     * States 0 and 3 pick targets by field line, and every other state picks them by facing
     * direction.
     */
    public final void collectTargets(int index) {
        if (players[index].state != 0 && players[index].state != 3) {
            collectDirectional(index);
        } else if (side == 0) {
            collectNeighbors(index, Pitch.top);
        } else {
            collectNeighbors(index, Pitch.bottom);
        }
    }

    /**
     * Builds the queue from teammates in the half-plane or quadrant the player faces. The
     * carrier's queue keeps scan order so the human can step through it, and other players get a
     * sorted queue.
     */
    public final void collectDirectional(int index) {
        players[index].clearQueue();
        int from = 0;
        int to = players.length - 1;
        // The index band narrows only for players other than the carrier and only in open play,
        // state 0. Otherwise every index from 0 to the last is a candidate.
        if (index != carrierIndex && Game.getState() == 0) {
            switch (players[index].state) {
                case 0:
                    from = playerRange[1] + 1;
                    break;

                case 1:
                    from = playerRange[0] + 1;
                    break;

                case 2:
                    from = 1;
                    to = playerRange[1];
                    break;
            }
        }
        switch (players[index].facing) {
            // Facing 0 keeps teammates at the same or smaller posY. Facing 4 is its mirror, and
            // odd facings combine an x and a y test to make diagonal quadrants.
            case 0:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[index].posY >= players[j].posY) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;

            case 1:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[j].posX >= players[index].posX && players[j].posY <= players[index].posY) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;

            case 2:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[j].posX >= players[index].posX) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;

            case 3:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[j].posX >= players[index].posX && players[j].posY >= players[index].posY) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;

            case 4:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[j].posY >= players[index].posY) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;

            case 5:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[j].posX <= players[index].posX && players[j].posY >= players[index].posY) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;

            case 6:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[index].posX >= players[j].posX) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;

            case 7:
                for (int j = from; j <= to; j++) {
                    if (players[j] != null && j != index && players[j].posX <= players[index].posX && players[j].posY <= players[index].posY) {
                        if (index == carrierIndex) {
                            players[index].enqueue(players[j]);
                        } else {
                            players[index].enqueueSorted(players[j]);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Each side looks for the nearest player against the opposite line: side 0 uses Pitch.bottom
     * and side 1 uses Pitch.top.
     */
    public final int findNearestFor(HumanBall target) {
        if (side == 0) {
            return findNearestTo(target, Pitch.bottom);
        } else {
            return findNearestTo(target, Pitch.top);
        }
    }

    public final void handleBallTouch(int index) {
        if (index == 0) {
            moveKeeper(index);
        }
        // A collision that counts as a touch sends the game back to open play, state 0.
        if (handleCollision(index)) {
            Game.setState(0);
        }
    }

    public final void processPlayer(int index) {
        // Match.lastTouchIndex holds the side that restarts play, so this team acts only when it
        // equals this side and otherwise falls back.
        if (Match.lastTouchIndex == side) {
            switch (players[index].animState) {
                case 2:
                    beginKick(index);
                    break;

                case 3:
                    placeBall();
                    passToRandom(index);
                    break;

                default:
                    if (players[index].state == 3) {
                        ball.targetX = players[index].posX;
                        if (side == 0) {
                            // fieldSettings.fatigue works as a distance from the goal line here,
                            // not a stamina value.
                            ball.targetY = Pitch.top + fieldSettings.fatigue - ball.offsetY;
                        } else {
                            ball.targetY = Pitch.bottom - fieldSettings.fatigue - ball.offsetY;
                        }
                        players[index].moveTo(ball.targetX, ball.targetY);
                        players[index].animState = 2;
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
     * For computer sides, waits out waitTicks and then passes to a random queued teammate.
     */
    private void passToRandom(int index) {
        if (ownerIndex == index && !isHumanControlled && tickWait()) {
            collectTargets(index);
            // Math.abs keeps the modulo result non-negative. An empty queue makes queueCount 0,
            // and the % then throws ArithmeticException.
            passTo(players[index].queue[Math.abs(random.nextInt() % players[index].queueCount)]);
            targetIndex = -1;
            Game.setState(0);
            players[index].animState = 0;
        }
    }

    /**
     * Runs only for the pending kicker while this side holds the restart. Any other player is
     * simply reset to idle.
     */
    public final void completePass(int index) {
        if (index == pendingIndex && Match.lastTouchIndex == side) {
            passTo(players[passTargetIndex]);
            players[index].animState = 0;
            Match.lastTouchIndex = -1;
            Game.setState(0);
            Match.kickPending = false;
            targetIndex = -1;
        } else {
            players[index].animState = 0;
        }
    }

    /**
     * Restart flow for this role: the nearest player walks to the ball, takes it at the centre
     * mark, kicks, waits until opponent keeper's grid has at most one blocker, then throws in.
     */
    public final void updateAttacker(int index) {
        if (Match.lastTouchIndex == side) {
            switch (players[index].animState) {
                case 0:
                    if (index == nearestIndex && targetIndex == -1) {
                        // Snaps to a point 3/4 of the way from the player to the ball. Example:
                        // player x 0 and ball x 400 give (1200 + 0) >> 2 = 300.
                        players[index].snapTo((3 * ball.posX + players[index].posX) >> 2, (3 * ball.posY + players[index].posY) >> 2);
                        targetIndex = index;
                        moveToBall(index);
                        players[index].animState = 1;
                    } else {
                        holdPosition(index);
                    }
                    break;

                case 1:
                    if (((Actor) players[index]).engaged == false) {
                        takeBall(index);
                        // ball.offsetX << 1 moves the spot left by twice the offset so the ball
                        // lands centred at Pitch.centerX.
                        ball.targetX = Pitch.centerX - (ball.offsetX << 1);
                        if (side == 1) {
                            ball.targetY = Pitch.top + fieldSettings.fatigue - ball.offsetY;
                        } else {
                            ball.targetY = Pitch.bottom - fieldSettings.fatigue - ball.offsetY;
                        }
                        players[index].moveTo(ball.targetX, ball.targetY);
                        players[index].animState = 2;
                    }
                    break;

                case 2:
                    beginKick(index);
                    break;

                case 3:
                    // The restart waits here until no more than one opponent blocks the opponent
                    // keeper's grid.
                    if (((Actor) opponent.players[0]).grid.blockedCount <= 1) {
                        players[index].animState = 6;
                        if (isHumanControlled) {
                            if (opponent.players[0].kicking == false) {
                                setCarrier(index);
                                ballTimer.start();
                            } else {
                                players[index].animState = 3;
                            }
                        } else {
                            // A computer taker waits 50 ticks through tickWait before throwing.
                            waitTicks = 50;
                        }
                    }
                    break;

                case 6:
                    if (!isHumanControlled) {
                        if (tickWait()) {
                            targetIndex = -1;
                            throwIn();
                            ballTimer.stop();
                            Game.setState(17);
                            players[index].animState = 0;
                        }
                    }
                    break;
            }
        } else {
            holdPositionOpp(index);
        }
    }

    /**
     * Players in animState 8 keep that state through a reset, and every other player returns to
     * idle.
     */
    public final void resetAll() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].animState != 8) {
                players[i].animState = 0;
            }
        }

        targetIndex = -1;
        formationIndex = 0;
    }

    public final void updateDefender(int index) {
        if (Match.lastTouchIndex == side) {
            switch (players[index].animState) {
                case 1:
                    if (((Actor) players[index]).engaged == false) {
                        takeBall(index);
                        players[index].moveTo(ball.targetX, ball.targetY);
                        players[index].animState = 2;
                    } else if (ball.kicked) {
                        moveToBall(index);
                    }
                    break;

                case 2:
                    beginKick(index);
                    // Pushes one engine update so the kick shows in the same tick.
                    GameEngine.update(false);
                    break;

                case 3:
                    if (isHumanControlled) {
                        dribbleTimer.start();
                    } else {
                        // A computer taker waits 5 ticks while Game.timer is non-negative and 25
                        // ticks otherwise.
                        waitTicks = Game.timer >= 0 ? 5 : 25;
                    }
                    players[index].animState = 6;
                    break;

                case 6:
                    if (isHumanControlled) {
                        setCarrier(index);
                    } else if (tickWait()) {
                        collectTargets(index);
                        // Reads the owner's queue, though collectTargets filled the queue of
                        // index. This relies on index equalling ownerIndex here.
                        if (!players[ownerIndex].isQueueEmpty()) {
                            passTo(players[ownerIndex].queue[0]);
                        } else {
                            // When no teammate qualifies, the ball is lobbed long instead.
                            setupLongPass();
                        }
                        ballTimer.stop();
                        dribbleTimer.stop();
                        Game.setState(0);
                        players[index].animState = 0;
                        targetIndex = -1;
                    }
                    break;

                default:
                    if (index == nearestIndex && targetIndex == -1) {
                        targetIndex = index;
                        if (ball.kicked) {
                            players[index].moveTo(ball.moveX, ball.moveY);
                        } else {
                            moveToBall(index);
                        }

                        players[index].animState = 1;
                    } else if ((lastTouchIndex != -1 || ownerIndex != -1)) {
                        moveByRole(index);
                    }
                    break;
            }
        } else {
            if (players[index].animState != 2) {
                moveOther(index);
                players[index].animState = 2;
            }
        }
    }

    /**
     * Sets up a stationary kick: pins the ball, faces the kicker toward the goal by x band,
     * freezes him for 6 ticks, and gives a human team control of the kicker.
     */
    public final void beginKick(int index) {
        placeBall();
        // Runs only on the first tick, while the kicker is not already kicking.
        if (players[index].kicking == false) {
            ball.stop();
            ball.setPosition(ball.targetX, ball.targetY);
            // Facing is chosen only during set pieces. Left of the box, inside it and right of it
            // map to facings 3/4/5 for side 0 and 1/0/7 for side 1.
            if (Game.getState() != 0) {
                if (side == 0) {
                    if (players[index].posX < fieldSettings.boxLeft) {
                        players[index].tick(3);
                    } else if (players[index].posX > fieldSettings.boxLeft + fieldSettings.boxWidth) {
                        players[index].tick(5);
                    } else {
                        players[index].tick(4);
                    }
                } else if (players[index].posX < fieldSettings.boxLeft) {
                    players[index].tick(1);
                } else if (players[index].posX > fieldSettings.boxLeft + fieldSettings.boxWidth) {
                    players[index].tick(7);
                } else {
                    players[index].tick(0);
                }

            }
            players[index].deactivate();
            waitTicks = 6;
            players[index].animState = 3;
            if (isHumanControlled && Game.getState() != 11 && Game.getState() != 7 && Game.getState() != 9) {
                setCarrier(index);
                collectTargets(index);
                // The selection starts at the last queue entry.
                players[index].queueIndex = players[index].queueCount - 1;
            }
        }
    }

    public final void updateSupport(int index) {
        if (Match.lastTouchIndex == side) {
            switch (players[index].animState) {
                case 0:
                    if (index == nearestIndex && targetIndex == -1) {
                        targetIndex = index;
                        moveToBall(index);
                        players[index].animState = 1;
                    } else if ((lastTouchIndex != -1 || ownerIndex != -1)) {
                        moveByRole(index);
                    }
                    break;

                case 1:
                    if (Game.timer > 0) {
                        ball.stop();
                        players[index].snapTo(ball.lastX, ball.lastY);
                        players[index].deactivate();
                    }
                    if (((Actor) players[index]).engaged == false) {
                        takeBall(index);
                        players[index].moveTo(ball.targetX, ball.targetY);
                        players[index].animState = 2;
                    }
                    break;

                case 2:
                    beginKick(index);
                    break;

                case 3:
                    // When the opponent lines up in formation 4, the kicker turns toward the wall
                    // using opponent.baseY as an x threshold.
                    if (opponent.formationLine == 4) {
                        if (players[index].posX < opponent.baseY) {
                            players[index].tick(2);
                        } else {
                            players[index].tick(6);
                        }
                    }
                    // The kick waits until every opponent formation slot has reported back through
                    // returnCount.
                    if (opponent.returnCount >= opponent.formationSize) {
                        opponent.formationIndex = 0;
                        opponent.returnCount = 0;
                        targetIndex = -1;
                        players[index].animState = 6;
                        if (isHumanControlled) {
                            setCarrier(index);
                            ballTimer.start();
                            dribbleTimer.start();
                        }
                    }
                    break;

                case 6:
                    if (!isHumanControlled) {
                        if (tickWait()) {
                            throwIn();
                            ballTimer.stop();
                            dribbleTimer.stop();
                            Game.setState(8);
                            players[index].animState = 0;
                        }
                    }
                    break;
            }
        } else {
            switch (players[index].animState) {
                case 0:
                    // Defending side: each state-1 player takes the next formation slot. Slot
                    // positions step by offsetX from baseX/baseY, and line 4 keeps a single y.
                    if (formationIndex < formationSize && players[index].state == 1) {
                        if (formationLine != 4) {
                            // Actor.returnCount and formationLine hold the slot's target x and y
                            // here, not counts; snapTo reads them back in case 4.
                            players[index].returnCount = baseY + formationIndex * players[index].offsetX;
                        } else {
                            players[index].returnCount = baseY;
                        }
                        switch (formationLine) {
                            case 1:
                                players[index].formationLine = baseX - formationIndex * players[index].offsetX;
                                break;

                            case 2:
                                players[index].formationLine = baseX;
                                break;

                            case 3:
                            case 4:
                                players[index].formationLine = baseX + formationIndex * players[index].offsetX;
                                break;
                        }
                        players[index].moveToSpawn();
                        players[index].animState = 4;
                        formationIndex++;
                    } else {
                        dispatchMove(index);
                        players[index].animState = 2;
                    }
                    break;

                case 4:
                    if (Game.timer > 0) {
                        players[index].snapTo(players[index].returnCount, players[index].formationLine);
                        players[index].deactivate();
                    }

                    if (((Actor) players[index]).engaged == false) {
                        // The team-level count that the opponent's case 3 waits on.
                        returnCount++;
                        players[index].animState = 6;
                        GameEngine.update(false);
                    }
                    break;

                case 6:
                    players[index].tick(players[index].height);
                    break;
            }
        }
    }

    /**
     * Moves the player by role and then may override the target to block the ball.
     */
    private void dispatchMove(int index) {
        if (players[index].state == 1) {
            moveAsDefender(index);
        } else if (players[index].state == 2) {
            pursue(index);
        } else if (players[index].state == 0) {
            guardGoal(index);
        } else if (players[index].state == 3) {
            moveKeeper(index);
        }

        interceptBall(index);
    }

    public final void updateKeeper(int index) {
        if (Match.lastTouchIndex == side) {
            switch (players[index].animState) {
                case 0:
                    if (index == nearestIndex && targetIndex == -1) {
                        players[index].moveTo(ball);
                        targetIndex = index;
                        lastTouchIndex = index;
                        players[index].animState = 1;
                    } else {
                        moveAttack(index);
                    }
                    break;

                case 1:
                    if (((Actor) players[index]).engaged == false) {
                        takeBall(index);
                        players[index].deactivate();
                        ball.setPosition(players[index].posX, players[index].posY);
                        waitTicks = 20;
                        players[index].animState = 3;
                        // The keeper faces away from the near touchline before distributing the
                        // ball.
                        if (players[index].posX < Pitch.centerX) {
                            players[index].tick(2);
                        } else {
                            players[index].tick(6);
                        }

                        collectTargets(index);
                        if (isHumanControlled) {
                            setCarrier(index);
                        }
                    }
                    break;

                case 3:
                    if (ownerIndex == index && !isHumanControlled && tickWait()) {
                        if (!players[ownerIndex].isQueueEmpty()) {
                            passTo(players[ownerIndex].queue[0]);
                            targetIndex = -1;
                            Game.setState(0);
                            players[index].animState = 0;
                        }
                    }
                    break;
            }
        } else {
            moveDefend(index);
        }
    }

    private void moveAttack(int index) {
        int y;
        if (ball.posX < Pitch.centerX) {
            // An x offset of 3000 pushes off-ball players toward the side of the pitch where the
            // ball is.
            y = -3000;
        } else {
            y = 3000;
        }
        if (players[index].state == 1) {
            moveSidewaysUp(index, y, fieldSettings.shootChance);
        } else if (players[index].state == 2) {
            moveSideways(index, y, fieldSettings.shootChance);
        } else if (players[index].state == 0) {
            moveAlongLine(index, y, opponent.lineY);
        } else if (players[index].state == 3) {
            moveKeeper(index);
        }
    }

    private void moveDefend(int index) {
        if (players[index].state == 1) {
            moveAsDefender(index);
        } else if (players[index].state == 2) {
            pursue(index);
        } else if (players[index].state == 0) {
            guardGoal(index);
        } else if (players[index].state == 3) {
            moveKeeper(index);
        }
    }

    public final void updateWinger(int index) {
        if (Match.lastTouchIndex == side) {
            switch (players[index].animState) {
                case 1:
                    if (((Actor) players[index]).engaged == false) {
                        takeBall(index);
                        // Corner: the ball goes to the near edge of the wing zone, wingDepth in
                        // from this side's goal line.
                        if (ball.targetX < Pitch.leftLimit) {
                            if (side == 0) {
                                ball.targetX = fieldSettings.wingX;
                                ball.targetY = Pitch.top + fieldSettings.wingDepth - ball.offsetY;
                            } else {
                                ball.targetX = fieldSettings.wingX;
                                ball.targetY = Pitch.bottom - fieldSettings.wingDepth - ball.offsetY;
                            }
                        } else if (side == 0) {
                            ball.targetX = fieldSettings.wingX + fieldSettings.wingWidth;
                            ball.targetY = Pitch.top + fieldSettings.wingDepth - ball.offsetY;
                        } else {
                            ball.targetX = fieldSettings.wingX + fieldSettings.wingWidth;
                            ball.targetY = Pitch.bottom - fieldSettings.wingDepth - ball.offsetY;
                        }

                        players[index].moveTo(ball.targetX, ball.targetY);
                        players[index].animState = 2;
                    }
                    break;

                case 2:
                    beginKick(index);
                    break;

                case 3:
                    GameEngine.update(false);
                    passToRandom(index);
                    break;

                default:
                    // Only player 0 walks to the ball, which is first clamped into the wing zone.
                    if (index == 0) {
                        if (ball.targetX < fieldSettings.wingX) {
                            ball.targetX = fieldSettings.wingX;
                        } else if (ball.targetX > fieldSettings.wingX + fieldSettings.wingWidth) {
                            ball.targetX = fieldSettings.wingX + fieldSettings.wingWidth;
                        }
                        players[index].moveTo(ball);
                        targetIndex = index;
                        players[index].animState = 1;
                    } else {
                        moveWing(index);
                    }
                    break;
            }
        } else {
            moveBackward(index);
        }
    }

    private void moveWing(int index) {
        if (players[index].state == 1) {
            // reach << 1 is twice the reach.
            moveSidewaysUp(index, 0, fieldSettings.reach << 1);
        } else if (players[index].state == 2) {
            moveSideways(index, 0, -fieldSettings.reach);
        } else if (players[index].state == 0) {
            moveAlongLine(index, 0, opponent.lineY);
        }
    }

    private void moveBackward(int index) {
        if (players[index].state == 1) {
            moveSidewaysUp(index, 0, -fieldSettings.reach * 2);
        } else if (players[index].state == 2) {
            players[index].moveToHome();
        } else if (players[index].state == 0) {
            moveAlongLine(index, 0, opponent.lineY);
        }
    }

    public final void updateForward(int index) {
        if (Match.lastTouchIndex == side) {
            switch (players[index].animState) {
                case 1:
                    if (!((Actor) players[index]).engaged) {
                        takeBall(index);
                        ball.setPosition(ball.targetX, ball.targetY);
                        players[index].deactivate();
                        if (players[index].posX < Pitch.centerX) {
                            players[index].tick(2);
                        } else {
                            players[index].tick(6);
                        }

                        if (isHumanControlled) {
                            setCarrier(index);
                        }
                        waitTicks = 10;
                        players[index].animState = 3;
                    }
                    break;

                default:
                    if (index == nearestIndex && targetIndex == -1) {
                        targetIndex = index;
                        // Goal kick: the ball goes to the goal post nearer its x, on this side's
                        // defending line. Side 1 defends Pitch.top.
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
                        players[index].moveTo(ball.targetX, ball.targetY);
                        players[index].animState = 1;
                        // Clearing lastTouchIndex stops moveByRole from sending other players to
                        // the ball while the kicker walks.
                        lastTouchIndex = -1;
                    } else if (!opponent.players[0].viewport.contains(players[index].posX, players[index].posY)) {
                        positionPlayer(index);
                        players[index].animState = 2;
                    }
                    break;

                case 3:
                    if (ownerIndex == index) {
                        if (!isHumanControlled) {
                            // Waits until every outfield player sent to position by positionPlayer
                            // has arrived, so blockedCount has dropped back to zero.
                            if (blockedCount <= 0 && tickWait()) {
                                blockedCount = 0;
                                collectTargets(index);
                                if (!players[index].isQueueEmpty()) {
                                    passTo(players[index].queue[Math.abs(random.nextInt() % players[index].queueCount)]);
                                }

                                targetIndex = -1;
                                Game.setState(5);
                                players[index].animState = 0;
                            }
                        } else {
                            players[index].queueIndex = 0;
                            collectDirectional(index);
                        }
                    }
                    break;

                case 2:
                    if (!((Actor) players[index]).engaged) {
                        players[index].animState = 0;
                        if (players[index].state == 0 || players[index].state == 1) {
                            // Keeps blockedCount balanced with the increments made in
                            // positionPlayer for states 0 and 1.
                            blockedCount--;
                        }
                    }
                    break;
            }
        } else {
            if (players[index].animState != 2 && index != 0) {
                positionOther(index);
                players[index].animState = 2;
            }
        }
    }

    /**
     * Counts down waitTicks and returns true one tick after it passes zero, then leaves it at
     * zero. Example: waitTicks 5 gives true on the 6th call.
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
     * Always false, so checkFoul's body never runs.
     */
    private static boolean shouldSkip() {
        return false;
    }

    public final void checkFoul(int index) {
        if (shouldSkip()) {
            Game.setState(10);
            Match.lastTouchIndex = opponent.side;
            opponent.targetIndex = -1;
            ball.targetX = players[index].queue[0].posX;
            ball.targetY = players[index].queue[0].posY;
            setCarrier(-1);
            opponent.setCarrier(-1);
        }
    }

    public final void finishSetup(int index) {
        setPlayerDirection(index);
        players[index].enterState();
        placeBall();
        kickFull(index);
    }

    private void setPlayerDirection(int index) {
        if (side == 0) {
            if (!players[index].canMoveTo(fieldSettings.guardX)) {
                players[index].tick(players[index].findBestDirection(3, 1));
            } else if (!players[index].moveAbove(fieldSettings.guardY)) {
                players[index].tick(players[index].findBestDirection(5, 1));
            } else {
                players[index].tick(players[index].findBestDirection(4, 2));
            }
        } else if (!players[index].canMoveTo(fieldSettings.guardX)) {
            players[index].tick(players[index].findBestDirection(1, 1));
        } else if (!players[index].moveAbove(fieldSettings.guardY)) {
            players[index].tick(players[index].findBestDirection(7, 1));
        } else {
            players[index].tick(players[index].findBestDirection(0, 2));
        }
    }

    public final void kickPlayer(int index) {
        ball.launch(players[index].dirX, players[index].dirY);
        opponent.clearEngaged();
    }

    /**
     * sign reverses the launch direction when negative, and kickPending marks that a kick is
     * awaiting resolution.
     */
    private void applyKick(int index, int sign) {
        ball.launch(players[index].dirX * sign, players[index].dirY * sign);
        kickPending = true;
    }

    public final void kickFull(int index) {
        applyKick(index, 1);
    }

    /**
     * Spreads players for a goal kick. Each state-0/1 player adds to blockedCount, and wide
     * state-1 players cancel that because they go straight to the box corners.
     */
    private void positionPlayer(int index) {
        if (index == 0) {
            moveKeeper(index);
        } else if (players[index].state != 2) {
            blockedCount++;
            if (side == 1) {
                if (players[index].state == 1 && players[index].lane != 1) {
                    blockedCount--;
                    if (players[index].lane == 0) {
                        players[index].moveTo(fieldSettings.boxLeft, Pitch.top + fieldSettings.boxDepth);
                    } else {
                        players[index].moveTo(fieldSettings.boxLeft + fieldSettings.boxWidth, Pitch.top + fieldSettings.boxDepth);
                    }
                } else {
                    // random.nextInt() % range falls in -(range-1)..range-1, so x spreads on both
                    // sides of centre. The range is zero when boxLeft equals centerX, and the
                    // modulo then throws.
                    players[index].moveTo(Pitch.centerX + random.nextInt() % (Pitch.centerX - fieldSettings.boxLeft), Pitch.top + fieldSettings.boxDepth - Math.abs(random.nextInt() % (fieldSettings.boxDepth - fieldSettings.wingDepth)));
                }
            } else if (players[index].state == 1 && players[index].lane != 1) {
                blockedCount--;
                if (players[index].lane == 0) {
                    players[index].moveTo(fieldSettings.boxLeft, Pitch.bottom - fieldSettings.boxDepth);
                } else {
                    players[index].moveTo(fieldSettings.boxLeft + fieldSettings.boxWidth, Pitch.bottom - fieldSettings.boxDepth);
                }
            } else {
                players[index].moveTo(Pitch.centerX + random.nextInt() % (Pitch.centerX - fieldSettings.boxLeft), Pitch.bottom - fieldSettings.boxDepth + Math.abs(random.nextInt() % (fieldSettings.boxDepth - fieldSettings.wingDepth)));
            }
        } else if (side == 1) {
            if (players[index].lane == 1) {
                players[index].moveTo(players[index].viewport.viewX + players[index].viewport.viewWidth, fieldSettings.zoneY + fieldSettings.zoneHeight);
            } else {
                players[index].moveTo(players[index].viewport.viewX + players[index].viewport.viewWidth, fieldSettings.zoneY);
            }
        } else if (players[index].lane == 1) {
            players[index].moveTo(players[index].viewport.viewX + players[index].viewport.viewWidth, fieldSettings.zoneY);
        } else {
            players[index].moveTo(players[index].viewport.viewX + players[index].viewport.viewWidth, fieldSettings.zoneY + fieldSettings.zoneHeight);
        }
    }

    private void positionOther(int index) {
        if (players[index].state == 0) {
            if (side == 1) {
                players[index].moveTo(players[index].viewport.viewX + players[index].viewport.viewWidth, Pitch.centerY);
            } else {
                players[index].moveTo(players[index].viewport.viewX + players[index].viewport.viewWidth, Pitch.centerY);
            }
        } else if (players[index].state == 3) {
            moveKeeper(index);
        } else if (side == 0) {
            players[index].moveTo(Pitch.centerX + random.nextInt() % (Pitch.centerX - fieldSettings.boxLeft),
                    Pitch.top + fieldSettings.boxDepth - Math.abs(random.nextInt() % (fieldSettings.boxDepth - fieldSettings.wingDepth)));
        } else {
            players[index].moveTo(Pitch.centerX + random.nextInt() % (Pitch.centerX - fieldSettings.boxLeft), Pitch.bottom - fieldSettings.boxDepth + Math.abs(random.nextInt() % (fieldSettings.boxDepth - fieldSettings.wingDepth)));
        }
    }

    /**
     * Nearly the same as holdPositionOpp. When Match.passCount is 4, players line up about centre
     * by role offset, otherwise just outside the box that Match.lastTouchIndex picks.
     */
    private void holdPosition(int index) {
        if (Match.passCount == 4 && index != 0) {
            if (Match.lastTouchIndex == 1) {
                players[index].moveTo(players[index].viewport.viewX, Pitch.centerY - (players[index].ballOffsetY * players[index].state));
            } else {
                players[index].moveTo(players[index].viewport.viewX, Pitch.centerY + (players[index].ballOffsetY * players[index].state));
            }
        } else if (index != targetIndex && index != 0) {
            if (Match.lastTouchIndex == 1) {
                players[index].moveTo(players[index].viewport.viewX, Pitch.top + fieldSettings.boxDepth + Math.abs(players[index].viewport.viewY));
            } else {
                players[index].moveTo(players[index].viewport.viewX, Pitch.bottom - fieldSettings.boxDepth - Math.abs(players[index].viewport.viewY));
            }
        } else if (index == 0) {
            moveKeeper(index);
        }
    }

    private void holdPositionOpp(int index) {
        if (Match.passCount == 4 && index != 0) {
            if (Match.lastTouchIndex == 1) {
                players[index].moveTo(players[index].viewport.viewX, Pitch.centerY - (players[index].ballOffsetY * players[index].state));
            } else {
                players[index].moveTo(players[index].viewport.viewX, Pitch.centerY + (players[index].ballOffsetY * players[index].state));
            }
        } else if (index != targetIndex && index != 0) {
            if (Match.lastTouchIndex == 1) {
                players[index].moveTo(players[index].viewport.viewX, Pitch.top + fieldSettings.boxDepth + Math.abs(players[index].viewport.viewY));
            } else {
                players[index].moveTo(players[index].viewport.viewX, Pitch.bottom - fieldSettings.boxDepth - Math.abs(players[index].viewport.viewY));
            }
        } else if (index == 0) {
            moveKeeper(index);
        }
    }

    public final void moveByRole(int index) {
        // In open play the player chases the ball's landing point if he is the pass target, or if
        // the ball is loose on a human-ball pitch.
        if (Game.getState() == 0 && (usesAutoPass && lastTouchIndex == index || !usesAutoPass && ((HumanBall) ball).human && ownerIndex == -1)) {
            players[index].moveTo(ball.moveX, ball.moveY);
        } else {
            if (players[index].state == 1) {
                moveLimitedUp(index);
            } else if (players[index].state == 2) {
                moveLimited(index);
            } else if (players[index].state == 0) {
                moveToLine(index);
            } else if (players[index].state == 3) {
                moveKeeper(index);
            }
        }
    }

    private void moveAlongLine(int index, int dx, int lineLimit) {
        if (!players[index].isInRange(lineLimit)) {
            // This condition is always true, so only the first branch runs, and it moves to the
            // same point for both sides.
            if (Game.getState() == 0 || Game.getState() != 0) {
                if (side == 1) {
                    players[index].moveTo(players[index].viewport.viewX + dx, lineLimit);
                } else {
                    players[index].moveTo(players[index].viewport.viewX + dx, lineLimit);
                }
            } else if (Game.getState() == 0) {
                players[index].moveToTarget();
            }
        }
    }

    private void moveToLine(int index) {
        moveAlongLine(index, 0, opponent.lineY);
    }

    /**
     * Moves to a y that trails the ball by dy, clamped between the box edge and the zone edge.
     * Wide lanes shift it by ballOffsetY. The name y holds the x target.
     */
    private void moveSideways(int index, int dx, int dy) {
        int x = 0;
        int dummy = 0;
        int y;
        int limit;
        if (side == 1) {
            y = players[index].viewport.viewX + dx;
            if (!((HumanBall) ball).human) {
                limit = ball.posY + dy;
            } else {
                limit = ball.moveY + dy;
            }

            if (limit > Pitch.bottom - fieldSettings.boxDepth) {
                limit = Pitch.bottom - fieldSettings.boxDepth;
            } else if (limit < fieldSettings.zoneY + fieldSettings.zoneHeight) {
                limit = fieldSettings.zoneY + fieldSettings.zoneHeight;
            }
            if (players[index].lane != 1) {
                limit -= players[index].ballOffsetY;
            }
        } else {
            y = players[index].viewport.viewX + dx;
            if (!((HumanBall) ball).human) {
                limit = ball.posY - dy;
            } else {
                limit = ball.moveY - dy;
            }

            if (limit < Pitch.top + fieldSettings.boxDepth) {
                limit = Pitch.top + fieldSettings.boxDepth;
            } else if (limit > fieldSettings.zoneY) {
                limit = fieldSettings.zoneY;
            }
            if (players[index].lane != 1) {
                limit += players[index].ballOffsetY;
            }
        }
        if (!players[index].isInRange(limit)) {
            players[index].moveTo(y, limit);
        }
    }

    private void moveLimited(int index) {
        moveSideways(index, 0, shotDistance);
    }

    /**
     * Like moveSideways with the direction reversed: clamped near the goal by reach and by
     * opponent.lineY, so the player never passes the opponent's line.
     */
    private void moveSidewaysUp(int index, int dx, int dy) {
        int x = 0;
        int dummy = 0;
        int y;
        int limit;
        if (side == 1) {
            y = players[index].viewport.viewX + dx;
            if (!((HumanBall) ball).human) {
                limit = ball.posY - dy;
            } else {
                limit = ball.moveY - dy;
            }

            if (limit < Pitch.top + fieldSettings.reach) {
                limit = Pitch.top + fieldSettings.reach;
            } else if (limit < opponent.lineY) {
                limit = opponent.lineY;
            }
            if (players[index].lane != 1) {
                limit -= players[index].ballOffsetY;
            }
        } else {
            y = players[index].viewport.viewX + dx;
            if (!((HumanBall) ball).human) {
                limit = ball.posY + dy;
            } else {
                limit = ball.moveY + dy;
            }

            if (limit > Pitch.bottom - fieldSettings.reach) {
                limit = Pitch.bottom - fieldSettings.reach;
            } else if (limit > opponent.lineY) {
                limit = opponent.lineY;
            }
            if (players[index].lane != 1) {
                limit += players[index].ballOffsetY;
            }
        }
        if (!players[index].isInRange(limit)) {
            players[index].moveTo(y, limit);
        }
    }

    private void moveLimitedUp(int index) {
        moveSidewaysUp(index, 0, shotDistance);
    }

    public final void moveOther(int index) {
        if (Game.getState() != 10 && Game.getState() != 6 && Game.getState() != 7 && opponent.ownerIndex != 0 && opponent.lastTouchIndex != 0 && index == nearestIndex) {
            if (opponent.ownerIndex == -1 && !opponent.usesAutoPass) {
                moveToBall(index);
            } else {
                followBall(index);
            }
        } else if (lastTouchIndex == index) {
            lastTouchIndex = -1;
        }
        if (lastTouchIndex != index) {
            if (players[index].state == 1) {
                moveAsDefender(index);
            } else if (players[index].state == 2) {
                pursue(index);
            } else if (players[index].state == 0) {
                guardGoal(index);
            } else if (players[index].state == 3) {
                moveKeeper(index);
            }
        }
        interceptBall(index);
    }

    /**
     * During set pieces, outfielders within 915 scaled units of the ball on the non-restarting
     * side back off to 920 units goal-side.
     */
    private boolean interceptBall(int index) {
        if (Game.getState() != 0 && index != 0) {
            int x;
            int y;
            if (players[index].kicking) {
                // A moving player is measured from his destination, not his current spot.
                x = players[index].moveX;
                y = players[index].moveY;
            } else {
                x = players[index].posX;
                y = players[index].posY;
            }
            if (Math.abs(x - ball.posX) < 915 * Pitch.scale && Math.abs(y - ball.posY) < 915 * Pitch.scale && Match.lastTouchIndex != side) {
                int targetY;
                if (side == 1) {
                    targetY = ball.posY + (920 * Pitch.scale);
                } else {
                    targetY = ball.posY - (920 * Pitch.scale);
                }
                players[index].moveTo(x, targetY);
                return true;
            }
        }
        return false;
    }

    private void guardGoal(int index) {
        // A defender already goal-side of the opponent line by twice ballOffsetY stops. Otherwise
        // he moves to that depth.
        if ((players[index].isInRange(opponent.lineY - (players[index].ballOffsetY << 1)) && side == 0 && players[index].posY < opponent.lineY - (players[index].ballOffsetY << 1)) || (players[index].isInRange(opponent.lineY + (players[index].ballOffsetY << 1)) && side == 1 && players[index].posY > opponent.lineY + (players[index].ballOffsetY << 1))) {
            players[index].deactivate();
        } else if (side == 1) {
            players[index].moveTo(players[index].viewport.viewX, opponent.lineY + (players[index].ballOffsetY << 1));
        } else {
            players[index].moveTo(players[index].viewport.viewX, opponent.lineY - (players[index].ballOffsetY << 1));
        }
    }

    /**
     * Uses the scaled speed while choosing a target and then returns to base speed, so the faster
     * speed never lasts past this call.
     */
    private void pursue(int index) {
        setSpeedFor(index, true);
        int y;
        if (!((HumanBall) ball).human) {
            y = ball.posY;
        } else {
            y = ball.moveY;
        }
        if ((side == 0 && y < Pitch.top + shotDistance) || (side == 1 && y > Pitch.bottom - shotDistance)) {
            if (side == 1) {
                players[index].moveTo(players[index].homeX, Pitch.bottom - fieldSettings.wingDepth);
            } else {
                players[index].moveTo(players[index].homeX, Pitch.top + fieldSettings.wingDepth);
            }
        } else if ((side == 0 && y < Pitch.top + fieldSettings.reach) || (side == 1 && y > Pitch.bottom - fieldSettings.reach)) {
            players[index].moveToHome();
        } else {
            moveLimited(index);
        }
        setSpeedFor(index, false);
    }

    private void moveAsDefender(int index) {
        int x = 0;
        int y = 0;
        int limit;
        int dummy;
        if (side == 1) {
            limit = players[index].viewport.viewX;
            if (!((HumanBall) ball).human) {
                dummy = ball.posY + players[index].ballOffsetY;
            } else {
                dummy = ball.moveY + players[index].ballOffsetY;
            }

            if (dummy > Pitch.bottom - fieldSettings.reach) {
                dummy = Pitch.bottom - fieldSettings.reach;
            }

            if (players[index].lane != 1) {
                dummy -= players[index].ballOffsetY;
            }
        } else {
            limit = players[index].viewport.viewX;
            if (!((HumanBall) ball).human) {
                dummy = ball.posY - players[index].ballOffsetY;
            } else {
                dummy = ball.moveY + players[index].ballOffsetY;
            }

            if (dummy < Pitch.top + fieldSettings.reach) {
                dummy = Pitch.top + fieldSettings.reach;
            }

            if (players[index].lane != 1) {
                dummy += players[index].ballOffsetY;
            }
        }
        if (!players[index].isInRange(dummy)) {
            players[index].moveTo(limit, dummy);
        }
    }

    public final void moveToBall(int index) {
        // Aims at the landing point only for long flights over 15 ticks. Shorter flights aim at
        // the current spot.
        if (((HumanBall) ball).human && opponent.ownerIndex == -1 && ball.airTime > 15) {
            players[index].moveTo(ball.moveX + ball.offsetX, ball.moveY + ball.offsetY);
        } else {
            players[index].moveTo(ball.posX + ball.offsetX, ball.posY + ball.offsetY);
        }
        lastTouchIndex = index;
    }

    public final boolean inPenaltyArea(int index) {
        // Tests the player's offset point against the box depth from this side's goal line and the
        // box's x span.
        if (((side == 0 && players[index].posY + players[index].offsetY < Pitch.top + fieldSettings.boxDepth) || (side == 1 && players[index].posY + players[index].offsetY > Pitch.bottom - fieldSettings.boxDepth)) && players[index].posX + players[index].offsetX > fieldSettings.boxLeft && players[index].posX + players[index].offsetX < fieldSettings.boxLeft + fieldSettings.boxWidth) {
            return true;
        }

        return false;
    }

    public final void resetPlayer(int index) {
        setPlayerDirection(index);
        players[index].enterState();
        placeBall();
        applyKick(index, 1);
    }

    public final boolean handleCollision(int index) {
        if (!players[index].isCollision(ball.lastX, ball.lastY, goalX, goalY)) {
            return false;
        }
        // animState 10 always counts as a touch and gives the ball to this side.
        if (players[index].animState == 10) {
            System.out.println("isCollisionWithBall  STATE_KICK");
            ball.side = side;
            return true;
        }

        switch (Game.getState()) {
            case 8:
                // Success rate is set by comparing random.nextInt() % 50 in -49..49 against the
                // chance field. Example: passChance 0 succeeds about half the time.
                if (random.nextInt() % 50 < clearChance) {
                    return true;
                }
                break;

            case 0:
                if (index != 0 && random.nextInt() % 50 < passChance) {
                    return true;
                }
                if (index == 0 && random.nextInt() % 50 < shootChance) {
                    // The keeper's save plays a sound.
                    AudioHolder.getInstance().play();
                    return true;
                }
                if (index == 0) {
                    ball.side = side;
                }
                break;

            case 17:
                if (index == 0 && random.nextInt() % 50 < tackleChance) {
                    return true;
                }
                break;

            default:
                // Any other game state turns every collision into a touch.
                return true;
        }

        return false;
    }

    private void followBall(int index) {
        if (opponent.ownerIndex != -1) {
            players[index].moveTo(ball.posX + ball.offsetX, ball.posY + ball.offsetY);
        }

        lastTouchIndex = index;
    }

    public final void setupKickOff() {
        Game.setState(9);
        Match.lastTouchIndex = opponent.side;
        ball.targetX = ball.posX;
        ball.targetY = ball.posY;
        if (isHumanControlled) {
            setCarrier(-1);
        }
        if (opponent.isHumanControlled) {
            opponent.setCarrier(-1);
        }
        opponent.resetAll();
        resetAll();
        opponent.clearEngaged();
        ballTimer.stop();
        dribbleTimer.stop();
    }

    public final void setupFreeKick() {
        Game.setState(6);
        Match.lastTouchIndex = opponent.side;
        if (isHumanControlled) {
            setCarrier(-1);
        }

        if (opponent.isHumanControlled) {
            opponent.setCarrier(-1);
        }

        opponent.resetAll();
        resetAll();
        opponent.clearEngaged();
        ballTimer.stop();
        dribbleTimer.stop();
    }

    /**
     * Always returns true. It turns the owner toward the target, kicks to the target's offset
     * point, drops ownership, and records the target as the expected receiver.
     */
    public final boolean passTo(Actor target) {
        players[ownerIndex].deactivate();
        // The casts require both actors to be HumanBall instances.
        players[ownerIndex].tick(KickAngle.compute((HumanBall) target, (HumanBall) players[ownerIndex]));
        ball.kick(target.posX + target.offsetX, target.posY + target.offsetY, ball.power);
        clearEngaged();
        usesAutoPass = true;
        lastTouchIndex = target.teamIndex;
        return true;
    }

    public final void setupLongPass() {
        int x = ball.size / 2;
        if (ownerIndex == 0) {
            // The keeper's lob reaches 20% farther. Example: size 100 gives x 50, raised to 60.
            x = (x * 120) / 100;
        }

        int y;
        if (dribbleTimer.running) {
            // While the human charges, power scales from 0 to 1.5x by progress over 128. Example:
            // power 70 at progress 64 gives 105 * 64 >> 7 = 52.
            y = (ball.power + (ball.power / 2)) * dribbleTimer.progress() >> 7;
        } else {
            // Without a charge the lob uses 6/7 of power. Example: 70 - 10 = 60.
            y = ball.power - (ball.power / 7);
        }

        ball.lob(players[ownerIndex].facing, y, x);
        clearEngaged();
        // The receiver is chosen near the landing point, not near the kicker.
        lastTouchIndex = findIndexAt(ball.moveX, ball.moveY);
    }

    public final int findIndexAt(int x, int y) {
        if (side == 0) {
            return findNearest(x, y, Pitch.bottom);
        } else {
            return findNearest(x, y, Pitch.top);
        }
    }

    public final int findNearestTo(HumanBall target, int limit) {
        return findNearest(target.posX, target.posY, limit);
    }

    /**
     * Returns -1 when no player qualifies. Index 0 is skipped. Outside state 7 the limit is
     * ignored and the squared distance is used.
     */
    public final int findNearest(int x, int y, int limit) {
        int bestDist = 0x7fffffff;
        int bestIndex = -1;
        int unused = 0;

        if (Game.getState() != 7) {
            for (int idx = 1; idx < players.length; idx++) {
                if (players[idx] != null) {
                    // Shifting by 3 keeps dx*dx + dy*dy inside int range for large coordinates.
                    int dx = Math.abs(players[idx].posX - x) >> 3;
                    int dy = Math.abs(players[idx].posY - y) >> 3;
                    int dist = dx * dx + dy * dy;
                    if (bestDist > dist) {
                        bestIndex = idx;
                        bestDist = dist;
                    }
                }
            }
        } else {
            // In state 7 only the playerRange band on the proper side of the limit is searched,
            // using Manhattan distance.
            for (int idx = playerRange[0] + 1; idx <= playerRange[1]; idx++) {
                if (players[idx] != null) {
                    int dist = manhattan(players[idx].posX, players[idx].posY, x, y);
                    if (bestDist > dist && ((side == 0 && players[idx].posY < limit) || (side == 1 && players[idx].posY > limit))) {
                        bestIndex = idx;
                        bestDist = dist;
                    }
                }
            }
        }

        return bestIndex;
    }

    public static int manhattan(int x1, int y1, int x2, int y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    public final void throwIn() {
        // Throw speed is 10/6 of ball power. Example: 60 gives 100.
        int speed = (10 * ball.power) / 6;
        int x;
        if (isHumanControlled) {
            // The human's aim uses the ball timer as an x offset from the left limit.
            x = Pitch.leftLimit + ballTimer.progress();
        } else {
            Random rnd = new Random();
            x = Pitch.leftLimit + Math.abs(rnd.nextInt() % (Pitch.rightLimit - Pitch.leftLimit));
            System.gc();
        }
        if (side == 1) {
            ball.throwTo(x, Pitch.top, speed, 8);
        } else {
            ball.throwTo(x, Pitch.bottom, speed, 8);
        }

        if (ownerIndex != -1) {
            players[ownerIndex].deactivate();
        }
        if (isHumanControlled) {
            setCarrier(-1);
        }

        clearEngaged();
    }

    /**
     * Safe to call when nobody owns the ball. It always clears ownership and kickPending.
     */
    public final void clearEngaged() {
        if (ownerIndex != -1) {
            players[ownerIndex].clearQueue();
            players[ownerIndex].queueIndex = 0;
            players[ownerIndex].deactivate();
            players[ownerIndex].speed = players[ownerIndex].baseSpeed;
            lastTouchIndex = -1;
        }
        ownerIndex = -1;
        kickPending = false;
    }

    public final void takeBall(int index) {
        // The opponent loses possession before this side gains it, so at most one team owns the
        // ball.
        opponent.clearEngaged();
        if (index == carrierIndex) {
            collectDirectional(carrierIndex);
        }

        ball.stop();
        ball.state = 1;
        ball.holder = players[index];
        lastTouchIndex = -1;
        ownerIndex = index;
        // The keeper, index 0, carries the ball at full speed.
        if (index != 0) {
            players[index].speed = (players[index].baseSpeed * strength) >> 7;
        }

        ball.side = side;
        Ball.holding = true;
        waitTicks = 5;
    }

    /**
     * Passing -1 releases control and stops the ball timer. A new carrier who owns the ball gets a
     * fresh directional queue, and otherwise the hint arrow follows his facing.
     */
    public final void setCarrier(int carrier) {
        if (carrierIndex != -1) {
            players[carrierIndex].clearQueue();
            players[carrierIndex].speed = players[carrierIndex].baseSpeed;
        }

        if (carrier != -1) {
            players[carrier].speed = players[carrier].baseSpeed;
            carrierIndex = carrier;
            if (carrier == ownerIndex) {
                players[carrierIndex].queueIndex = 0;
                collectDirectional(carrierIndex);
            } else {
                Match.hintDir = players[carrier].facing;
            }
        } else {
            if (carrierIndex != -1) {
                players[carrierIndex].clearQueue();
                players[carrierIndex].queueIndex = 0;
            }

            ballTimer.stop();
            carrierIndex = -1;
        }
    }

    /**
     * Places the ball at the owner's feet for his facing and sets spin. Facings 0/8/10/11/16/17
     * use spin 0, 4/9/12-15 use spin 4, and the rest take a random angle.
     */
    public final void placeBall() {
        if (ownerIndex == -1) {
            return;
        }

        int dir = -1;
        int dx = 0;
        // Facings 10-17 (keeper dives) pull the ball in by offsetX. Some also add the hand offset,
        // so the ball sits in the keeper's hands.
        switch (players[ownerIndex].facing) {
            case 10:
            case 12:
            case 15:
            case 16:
                dx = -offsetX + players[ownerIndex].ballOffsetX - ball.kickOffset;
                break;

            case 11:
            case 13:
            case 14:
            case 17:
                dx = -offsetX;
                break;
        }
        switch (players[ownerIndex].facing) {
            case 0:
            case 8:
            case 10:
            case 11:
            case 16:
            case 17:
                ball.setPosition(players[ownerIndex].posX + offsetX + dx, players[ownerIndex].posY + ball.offsetY);
                dir = 0;
                break;

            case 1:
                ball.setPosition(players[ownerIndex].posX + players[ownerIndex].ballOffsetX - ball.offsetX, players[ownerIndex].posY + ball.offsetY);
                break;

            case 2:
                ball.setPosition(players[ownerIndex].posX + players[ownerIndex].ballOffsetX - ball.offsetX, players[ownerIndex].posY + dribbleOffset);
                break;

            case 3:
                ball.setPosition(players[ownerIndex].posX + players[ownerIndex].ballOffsetX - ball.offsetX, players[ownerIndex].posY + players[ownerIndex].ballOffsetY - ball.offsetY);
                break;

            case 4:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
                ball.setPosition(players[ownerIndex].posX + offsetX + dx, players[ownerIndex].posY + players[ownerIndex].ballOffsetY - ball.offsetY);
                dir = 4;
                break;

            case 5:
                ball.setPosition(players[ownerIndex].posX - ball.offsetX, players[ownerIndex].posY + players[ownerIndex].ballOffsetY - ball.offsetY);
                break;

            case 6:
                ball.setPosition(players[ownerIndex].posX - ball.offsetX, players[ownerIndex].posY + dribbleOffset);
                break;

            case 7:
                ball.setPosition(players[ownerIndex].posX - ball.offsetX, players[ownerIndex].posY + ball.offsetY);
                break;
        }
        if (dir == -1) {
            dir = players[ownerIndex].randomKickAngle();
        }

        ball.setSpin(dir);
    }

    /**
     * Rebuilds this player's grid with every opponent outfielder near his offset point. The
     * opponent keeper is skipped.
     */
    public final void buildGrid(int index) {
        ((Actor) players[index]).grid.rebuild();
        for (int i = 1; i < opponent.players.length; i++) {
            if (opponent.players[i] != null && players[index].isNear(opponent.players[i].posX + opponent.players[i].offsetX, opponent.players[i].posY + opponent.players[i].offsetY)) {
                ((Actor) players[index]).grid.addNeighbor(opponent.players[i], players[index]);
            }
        }

    }

    /**
     * Keeper logic. Holding the ball ends play in state 14. An incoming shot may trigger a dive.
     * Otherwise he tracks the ball x along his line, moving onto the line when the ball is within
     * shotDistance.
     */
    public final void moveKeeper(int index) {
        int mode;
        int oldX = ball.posX;
        int y;
        if (side == 1) {
            y = Pitch.bottom - players[index].offsetY;
            mode = 8;
        } else {
            y = Pitch.top + players[index].offsetY;
            mode = 9;
        }

        switch (players[index].animState) {
            case 0:
                if (ownerIndex == index) {
                    players[index].animState = 0;
                    players[index].speed = players[index].baseSpeed;
                    players[index].deactivate();
                    setCarrier(-1);
                    opponent.setCarrier(-1);
                    ball.stop();
                    Game.setState(14);
                    Match.lastTouchIndex = side;
                } else {
                    if (((HumanBall) ball).human && ownerIndex == -1 && opponent.ownerIndex == -1 && ((side == 1 && ball.velY > 0) || (side == 0 && ball.velY < 0))) {
                        int abs = Math.abs(ball.posY - players[index].posY);
                        // Number of ball steps until it reaches the keeper's y. The velY sign test
                        // above keeps it from being zero.
                        int steps = (players[index].posY - ball.posY) / ball.velY;
                        // projected x where the ball crosses the keeper's line
                        oldX = ball.posX + steps * ball.velX;
                        // Dives only if the crossing is between the posts, the ball arrives within
                        // one step, and the ball is moving across the keeper.
                        if (oldX > Pitch.leftLimit && oldX < Pitch.rightLimit && abs <= Math.abs(ball.velY) && (ball.lastX < players[index].posX || ball.posX > players[index].lastX)) {
                            int abs1;
                            // Dive speed is capped at twice base speed.
                            if ((abs1 = Math.abs(ball.lastX - players[index].lastX)) > players[index].baseSpeed * 2) {
                                abs1 = players[index].baseSpeed * 2;
                            }

                            players[index].speed = abs1;
                            int attack;
                            if (side == 0) {
                                if (oldX > players[index].posX) {
                                    attack = 12;
                                } else {
                                    attack = 13;
                                }
                            } else if (oldX > players[index].posX) {
                                attack = 10;
                            } else {
                                attack = 11;
                            }
                            players[index].attackOrPlay(attack);
                            players[index].cooldown = 4;
                            return;
                        }
                    } else if (Game.getState() != 9 && oldX > fieldSettings.wingX && oldX < fieldSettings.wingX + fieldSettings.wingWidth && ((side == 1 && ball.posY + ball.heightOffset >= Pitch.bottom - fieldSettings.fatigue) || (side == 0 && ball.posY <= Pitch.top + fieldSettings.fatigue)) && ownerIndex == -1) {
                        moveToBall(index);
                        return;
                    } else if (side == 1 && ball.posY + ball.heightOffset > Pitch.bottom - shotDistance || (side == 0 && ball.posY < Pitch.top + shotDistance)) {
                        // Near goal the keeper covers half the angle. Example: centre 500 and ball
                        // 700 give 600.
                        oldX = Pitch.centerX + ((ball.lastX - Pitch.centerX) >> 1);
                    }

                    if (oldX < Pitch.leftLimit) {
                        oldX = Pitch.leftLimit;
                    } else if (oldX > Pitch.rightLimit) {
                        oldX = Pitch.rightLimit;
                    }

                    if ((side == 1 && ball.posY + ball.heightOffset > Pitch.bottom - shotDistance) || (side == 0 && ball.posY < Pitch.top + shotDistance)) {
                        if (side == 0) {
                            y = Pitch.top;
                        } else {
                            y = Pitch.bottom;
                        }
                    }

                    if (players[index].isInRange(y)) {
                        players[index].moveTo(oldX, y, mode);
                    } else {
                        players[index].moveTo(oldX, y);
                    }

                }
                break;

            case 7:
                if (players[index].decrementCooldown()) {
                    int facing;
                    // Maps each dive facing to its landing facing, and other facings pass through
                    // unchanged.
                    switch (facing = players[index].facing) {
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

                    players[index].deactivate();
                    players[index].speed = players[index].baseSpeed;
                    players[index].enterState(facing);
                    players[index].animState = 6;
                    players[index].cooldown = 4;
                }
                break;

            case 6:
                if (players[index].decrementCooldown()) {
                    players[index].animState = 0;
                }
                break;

            default:
                players[index].animState = 0;
                break;
        }
    }

}
