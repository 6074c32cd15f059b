import java.util.Random;

/**
 * A body on the pitch: players, the referee and the ball. Positions are world units (512 per
 * metre) of the top-left corner; offsetX/offsetY lead to the centre. Directions use the 8-way
 * code 0 = up (-y) clockwise to 7 = up-left.
 */
public class HumanBall {

    /**
     * Index these by direction code: 2 is (1, 0), right, and 4 is (0, 1), down.
     */
    public static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1};
    public static final int[] DY = {-1, -1, 0, 1, 1, 1, 0, -1};
    static final Random random = new Random();

    public int worldX;
    public int strength;
    public int offsetX;
    public int offsetY;
    public int bodyWidth;
    public int bodyHeight;
    public int moveX;
    public int moveY;
    public int velocityX;
    public int velocityY;
    public int lastX;
    public int lastY;
    public boolean moving = false;
    public int speed;
    public int power;
    // Pose 0..33: 0-7 run, 8/9 keeper ready, 10-17 dives, 18-25 hit, 26-33 slide.
    public int action = 4;
    public int dirX = 0;
    public int dirY = 1;
    public int moveTimer = 0;
    // Set while running along the facing rather than toward moveX/moveY.
    private boolean free = false;

    public HumanBall() {
        setSize(512, 512);
    }

    public final void setSize(int w, int h) {
        bodyWidth = w;
        bodyHeight = h;
        // The offset is half the size, so a 512-unit body has its centre 256 in.
        offsetX = w >> 1;
        offsetY = h >> 1;
    }

    public final void setPosition(int x, int y) {
        worldX = lastX = x;
        strength = lastY = y;
    }

    public final void setDestination(int x, int y) {
        moveX = x;
        moveY = y;
    }

    public void moveTo(int x, int y) {
        free = false;
        moveX = x;
        moveY = y;
        // If it is already there, it stops without turning.
        if (x == worldX && y == strength) {
            deactivate();
            return;
        }
        // directionTo takes a centre point, so adding the offset turns the top-left target into
        // one.
        turnTo(directionTo(x + offsetX, y + offsetY));
        moving = true;
    }

    /** One frame of walking: toward moveX/moveY, or along the facing while running free. */
    public final void walk() {
        lastX = worldX;
        lastY = strength;
        moveTimer++;
        if (free) {
            // 181/256 is about 1/√2, so a speed of 315 gives 222 per axis on a diagonal.
            int step = dirX != 0 && dirY != 0 ? speed * 181 >> 8 : speed;
            velocityX = dirX * step;
            velocityY = dirY * step;
            worldX += velocityX;
            strength += velocityY;
            moveX = worldX;
            moveY = strength;
            return;
        }
        int dx = moveX - worldX;
        int dy = moveY - strength;
        int d = distance(dx, dy);
        // Within one step it snaps onto the target, so it never overshoots.
        if (d <= speed) {
            worldX = moveX;
            strength = moveY;
            deactivate();
            return;
        }
        velocityX = dx * speed / d;
        velocityY = dy * speed / d;
        worldX += velocityX;
        strength += velocityY;
    }

    public void deactivate() {
        moving = false;
        free = false;
        velocityX = velocityY = 0;
        moveX = worldX;
        moveY = strength;
    }

    /** Starts running along the current facing. */
    public void startRunning() {
        free = true;
        moving = true;
    }

    /** Turns to a direction; -1 (no direction held) keeps the current facing. */
    public void turnTo(int dir) {
        if (dir < 0) {
            return;
        }
        action = dir;
        dirX = DX[dir];
        dirY = DY[dir];
    }

    public final void runInDirection(int dir) {
        turnTo(dir);
        free = true;
        moving = true;
    }

    public final void setAnimation(int pose) {
        action = pose;
    }

    /** The plain direction 0..7 of the current pose. */
    public final int getFacing() {
        return baseDir(action);
    }

    public static int baseDir(int pose) {
        // A slide pose (26-33) that had its 26 taken away once too often.
        if (pose < 0) {
            return baseDir(pose + 26);
        }
        if (pose < 8) {
            return pose;
        }
        // Hit and slide poses share (pose-18)&7: 18 and 26 both give 0, and 33 gives 7.
        if (pose >= 18) {
            return (pose - 18) & 7;
        }
        // Keeper poses 9 and 12-15 face down (4). Poses 8, 10-11 and 16-17 face up (0).
        return pose == 9 || (pose >= 12 && pose <= 15) ? 4 : 0;
    }

    public final void resetAction() {
        action = getFacing();
    }

    public final boolean inBounds(int x, int y, int w, int h) {
        // This compares the top-left corner, inclusive at the limits.
        return Math.abs(x - worldX) <= w && Math.abs(y - strength) <= h;
    }

    /** True unless the centre lies left of x. */
    public final boolean isNotLeftOf(int x) {
        return worldX + offsetX >= x;
    }

    /** True unless the centre lies right of x. */
    public final boolean isNotRightOf(int x) {
        return worldX + offsetX <= x;
    }

    public final boolean isNear(int x, int y) {
        // The radius is 1000*640>>7 = 5000 units, about 10 m, around the centre.
        int r = 1000 * Pitch.widthScale >> 7;
        return Math.abs(x - worldX - offsetX) < r && Math.abs(y - strength - offsetY) < r;
    }

    /** Whether the point (x, y) lies on the body widened by w and h. */
    public final boolean isCollision(int x, int y, int w, int h) {
        return x > worldX - w && x < worldX + bodyWidth + w && y > strength - h && y < strength + bodyHeight + h;
    }

    public final int randomKickAngle() {
        // The mask keeps the result in 0..7 even when nextInt is negative.
        return random.nextInt() & 7;
    }

    /** 8-way direction from the centre toward the point. */
    public final int directionTo(int x, int y) {
        int dx = x - worldX - offsetX;
        int dy = y - strength - offsetY;
        int ax = Math.abs(dx) * 12;
        int ay = Math.abs(dy) * 12;
        // 12/29 is about tan 22.5°, so a straight direction wins when one axis is over 29/12 of
        // the other. A point on the centre gives 7.
        if (ax > Math.abs(dy) * 29) {
            return dx > 0 ? 2 : 6;
        }
        if (ay > Math.abs(dx) * 29) {
            return dy > 0 ? 4 : 0;
        }
        if (dx > 0) {
            return dy > 0 ? 3 : 1;
        }
        return dy > 0 ? 5 : 7;
    }

    /** Octagonal estimate of the length of (dx, dy). */
    public static int distance(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        // The estimate is the larger part plus 3/8 of the smaller: (4, 3) gives 5, and (100, 100)
        // gives 137.
        return dx > dy ? dx + (dy * 3 >> 3) : dy + (dx * 3 >> 3);
    }
}
