/**
 * Player unit built on HumanBall. It keeps home, spawn, target and current positions, a queue of
 * other actors sorted by path cost or by clearance, and a grid viewport for free-cell tests and
 * direction costs. The moveTo wrappers set engaged whenever the base move leaves the unit moving.
 * reset restores speed and replaces the queue.
 */
public class Actor extends HumanBall {

    public boolean engaged = false;
    public int state = 1;
    public int rowPosition = 1;
    public Viewport viewport;
    public Viewport grid;
    public Actor[] queue;
    public int queueCount = 0;
    public int queueIndex = 0;
    public int idleFacing;
    public int height;
    public int homeX;
    public int homeY;
    public int index;
    public int targetX;
    public int targetY;
    public int animState = 0;
    public int spawnX;
    public int spawnY;
    public int baseSpeed;
    public int scaledSpeed;
    public int cooldown = 0;
    public int hits = 0;
    public int posX;
    public int posY;

    public Actor() {
        init();
    }

    /**
     * scaledSpeed uses integer math, so a base of 64 gives 64 * 320 / 128 = 160.
     */
    public final void setBaseSpeed(int value) {
        baseSpeed = value;
        speed = baseSpeed;
        scaledSpeed = baseSpeed * 320 / 128;
    }

    private void init() {
        setBaseSpeed(84 * Pitch.unitScale);
        queue = new Actor[11];
        grid = new Viewport(1000 * Pitch.widthScale >> 7, 1000 * Pitch.heightScale >> 7);
        setPosition(2176, 2816);
    }

    /**
     * Also ends a slide's doubled speed. The queue gets a fresh array, while clearQueue only
     * zeroes the count.
     */
    public final void reset() {
        speed = baseSpeed;
        queue = new Actor[11];
        engaged = false;
        queueCount = 0;
        queueIndex = 0;
    }

    public final int currentIndex() {
        if (queueCount != 0) {
            return queueIndex;
        }
        return -1;
    }

    public final boolean isQueueEmpty() {
        if (queueCount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Although queue has eleven slots, only ten actors are accepted, and one in state 3 is
     * ignored. The newcomer is parked at queue[queueCount] and moved into place before the count
     * grows.
     */
    public final void enqueue(Actor actor) {
        if (queueCount < queue.length - 1) {
            if (actor.state == 3) {
                return;
            }
            queue[queueCount] = actor;
            insertByCost();
            queueCount++;
        }
    }

    public final void enqueueSorted(Actor actor) {
        if (queueCount < queue.length - 1) {
            if (actor.state != 3) {
                queue[queueCount] = actor;
                // Game state 1 sorts by path cost alone; any other state sorts by clearance first.
                if (Game.getState() == 1) {
                    insertByCost();
                } else {
                    insertByClearance();
                }
                queueCount++;
            }
        }
    }

    // Insertion step: orders by the distance to the nearest opponent, farthest first, then by
    // path cost
    private void insertByClearance() {
        Actor actor = queue[queueCount];
        int cost = PathCost.cost(actor, this);
        int i;
        for (i = queueCount - 1; i >= 0 && (queue[i].grid.distanceFrom(0) < actor.grid.distanceFrom(0) || (queue[i].grid.distanceFrom(0) == actor.grid.distanceFrom(0) && PathCost.cost(queue[i], this) > cost)); i--) {
            queue[i + 1] = queue[i];
        }
        queue[i + 1] = actor;
    }

    /**
     * Shifts costlier entries right, which keeps ascending cost with ties in arrival order: costs
     * 2, 5, 9 plus a newcomer of 6 become 2, 5, 6, 9.
     */
    private void insertByCost() {
        Actor actor = queue[queueCount];
        int cost = PathCost.cost(actor, this);
        int i;
        for (i = queueCount - 1; i >= 0 && PathCost.cost(queue[i], this) > cost; i--) {
            queue[i + 1] = queue[i];
        }
        queue[i + 1] = actor;
    }

    public final void setViewport(Viewport viewport) {
        this.viewport = viewport;
        this.viewport.shift(-offsetX, -offsetY);
    }

    public final void moveToHome() {
        moveTo(homeX, homeY);
    }

    public final void advance(int offset) {
        moveTo(posX, posY + offset);
    }

    public final void moveToTarget() {
        moveTo(targetX, targetY);
    }

    public final void moveToSpawn() {
        moveTo(spawnX, spawnY);
    }

    public final void updatePosition() {
        setPosition(posX, posY);
        setDestination(posX, posY);
    }

    public final void activate() {
        engaged = true;
    }

    public final void deactivate() {
        super.deactivate();
        engaged = false;
    }

    public final void startRunning() {
        super.startRunning();
        if (moving) {
            activate();
        }
    }

    public final void turnTo(int dir) {
        super.turnTo(dir);
    }

    public final void clearQueue() {
        queueCount = 0;
    }

    /**
     * With queueCount 3, index 2 wraps to 0.
     */
    public final void advanceQueue() {
        if (queueIndex < queueCount - 1) {
            queueIndex++;
        } else {
            queueIndex = 0;
        }
    }

    public final void moveTo(Ball target) {
        moveTo(target.targetX, target.targetY);
    }

    public final void moveTo(int x, int y) {
        // While snapTicks is positive the actor is placed and disengaged first. The base move
        // still runs and may engage it again.
        if (Game.snapTicks > 0) {
            setPosition(x, y);
            deactivate();
        }
        super.moveTo(x, y);
        if (moving) {
            activate();
        }
    }

    public final void moveTo(int x, int y, int pose) {
        super.moveTo(x, y);
        setAnimation(pose);
    }

    public final void startDive(int type) {
        // Types 13 and 11 run in direction 6, all others in direction 2.
        if (type == 13 || type == 11) {
            runInDirection(6);
        } else {
            runInDirection(2);
        }
        setAnimation(type);
        animState = 7;
    }

    public final void startSlide() {
        // Speed stays doubled until reset or setBaseSpeed restores it.
        speed = baseSpeed * 2;
        startRunning();
        setAnimation(getFacing() + 26);
        animState = 10;
    }

    public final boolean canMoveTo(int x, int y) {
        // A view width of -1 makes the grid decide per cell; otherwise only the bounds are tested.
        if (grid.viewWidth == -1) {
            return grid.isFree(x, y);
        }
        return inBounds(x, y, grid.viewWidth, grid.viewHeight);
    }

    public final int findBestDirection(int current, int range) {
        return findNearestDirection(current, range);
    }

    // Searches the directions around current and wraps the result into 0..7
    public final int findNearestDirection(int current, int range) {
        int best = current;
        // Only a strictly lower cost replaces best, so current wins ties and +step beats -step.
        // The wrap adds or subtracts 8 once: current 7, range 2, cheapest at 9 returns 1.
        for (int step = 1; step <= range; step++) {
            if (grid.costAt(best) > grid.costAt(current + step)) {
                best = current + step;
            }
            if (grid.costAt(best) > grid.costAt(current - step)) {
                best = current - step;
            }
        }
        if (best > 7) {
            best -= 8;
        } else if (best < 0) {
            best += 8;
        }
        return best;
    }

    /**
     * With speed 5 the window is y - 10 to y + 10, ends excluded.
     */
    public final boolean isInRange(int y) {
        // True when strength+offsetY (the centre y) lies strictly within 2*speed of y.
        if (strength + offsetY > y - (speed << 1) && strength + offsetY < y + (speed << 1)) {
            return true;
        }
        return false;
    }

    // The direction toward the far goal: a home in the top half faces down (4).
    public final int getHomeFacing() {
        return homeY < Pitch.centerY ? 4 : 0;
    }

    /**
     * Returns true only for a call made at 0, and the value stays clamped there. From 2 the calls
     * return false, false, then true, and true after that.
     */
    public final boolean decrementCooldown() {
        cooldown--;
        if (cooldown < 0) {
            cooldown = 0;
            return true;
        }
        return false;
    }
}
