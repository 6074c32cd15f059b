/**
 * The ball. Velocities are world units per frame; altitude is the height above the grass, in
 * world units. It rolls with friction on the ground and flies under gravity.
 */
public class Ball extends HumanBall {

    /**
     * Subtracted from velZ every airborne frame. A lift of 128 gives fly an airTime of 2*128/32+1
     * = 9 frames.
     */
    static final int GRAVITY = 32;
    // Set when a player takes the ball; cleared by the per-frame update.
    public static boolean holding = false;
    /**
     * Counts the calls to update, so zero means no match frame has run yet.
     */
    private static int frame = 0;

    public int targetX;
    public int targetY;
    public int altitude = 0;
    public int velZ = 0;
    public int airTime = 0;
    public HumanBall holder;
    public int side = 0;
    public int state = 0;
    public int size = 512;
    public int kickOffset;
    public int spin = 0;

    public Ball() {
        setSize(128, 128);
        // This is the ball's width, 128 after setSize.
        kickOffset = bodyWidth;
        power = 700;
    }

    public static void update() {
        frame++;
        holding = false;
    }

    /** True until the first match frame has run. */
    public static boolean isBeforeFirstFrame() {
        return frame == 0;
    }

    /** Rolls along the ground toward (x, y), the point its centre should reach. */
    public final void kick(int x, int y, int power) {
        // Speed grows with distance: a target 1600 units away gives 1600/16+32 = 132 per frame,
        // capped at power.
        int v = distance(x - worldX - offsetX, y - strength - offsetY) / 16 + 32;
        aim(x, y, v < power ? v : power);
    }

    /** Pushes the ball along a direction vector of -1/0/1 parts. */
    public final void launch(int dx, int dy) {
        release();
        stop();
        // Speed per axis is a quarter of size, so a size of 512 gives 128. The end point is set 16
        // frames ahead.
        velocityX = dx * (size >> 2);
        velocityY = dy * (size >> 2);
        moveX = worldX + velocityX * 16;
        moveY = strength + velocityY * 16;
        moving = true;
    }

    /** Strikes the ball toward (x, y) at speed per frame, rising at lift / 2. */
    public final void launch(int x, int y, int speed, int lift) {
        aim(x, y, speed);
        fly(lift >> 1);
    }

    public final void lob(int dir, int power, int height) {
        release();
        stop();
        dir = baseDir(dir);
        // 181/256 is about 1/√2, so a diagonal keeps the straight speed overall: a power of 256
        // gives 181 per axis.
        int v = DX[dir] != 0 && DY[dir] != 0 ? power * 181 >> 8 : power;
        velocityX = DX[dir] * v;
        velocityY = DY[dir] * v;
        moving = true;
        fly(height);
    }

    private void aim(int x, int y, int v) {
        release();
        stop();
        int dx = x - worldX - offsetX;
        int dy = y - strength - offsetY;
        int d = distance(dx, dy);
        // When the target is the centre itself, the velocity stays zero from stop and the ball
        // stays put.
        if (d > 0) {
            velocityX = dx * v / d;
            velocityY = dy * v / d;
            moving = v > 0;
        }
        moveX = x - offsetX;
        moveY = y - offsetY;
    }

    // Starts a flight and puts the landing point in moveX/moveY.
    private void fly(int vz) {
        velZ = vz;
        // Frames until landing. The landing point is the current position plus velocity times
        // airTime; a lift of 0 or less means no flight.
        airTime = vz > 0 ? 2 * vz / GRAVITY + 1 : 0;
        if (airTime > 0) {
            moveX = worldX + velocityX * airTime;
            moveY = strength + velocityY * airTime;
        }
    }

    public final void setSpin(int dir) {
        spin = dir;
    }

    public final void placeAt(int x, int y, int size) {
        release();
        stop();
        this.size = size;
        setPosition(x - offsetX, y - offsetY);
    }

    /** Whether the ball is lower than h (130 is the crossbar; 1 means on the grass). */
    public final boolean isLowerThan(int h) {
        // h counts tens of altitude units: 130 tests below 1300, and 1 tests below 10.
        return altitude < h * 10;
    }

    public final boolean kickInRange(int h) {
        return altitude < h * 10;
    }

    public final void release() {
        holder = null;
        state = 0;
    }

    /** After a touch the ball is loose again and keeps whatever motion it has. */
    public final void shoot() {
        release();
        // A ball with any speed or height stays in play. A grounded ball with no flight aims at
        // the spot where it stands.
        moving = velocityX != 0 || velocityY != 0 || altitude > 0;
        if (airTime == 0) {
            moveX = worldX;
            moveY = strength;
        }
    }

    public final void stop() {
        deactivate();
        velZ = 0;
        altitude = 0;
        airTime = 0;
    }

    public final void clearVelocity() {
        velocityX = velocityY = velZ = 0;
    }

    public final void reset() {
        release();
        stop();
        spin = 0;
    }

    /** One frame of flight or roll. */
    public final void move() {
        // The previous position is kept before the step.
        lastX = worldX;
        lastY = strength;
        worldX += velocityX;
        strength += velocityY;
        if (altitude > 0 || velZ > 0) {
            altitude += velZ;
            velZ -= GRAVITY;
            if (airTime > 0) {
                airTime--;
            }
            if (altitude <= 0) {
                // Lands: a fast drop bounces up a third as fast, and the grass takes a quarter
                // of the speed.
                altitude = 0;
                velocityX -= velocityX >> 2;
                velocityY -= velocityY >> 2;
                // A drop at -192 rebounds at 64. One at -128 or slower ends the flight.
                fly(velZ < -4 * GRAVITY ? -velZ / 3 : 0);
            }
        } else {
            // Rolling friction takes 1/16 per frame, so 256 becomes 240. Once |vx| + |vy| falls
            // under 16 the ball stops.
            velocityX = velocityX * 15 / 16;
            velocityY = velocityY * 15 / 16;
            if (Math.abs(velocityX) + Math.abs(velocityY) < 16) {
                stop();
            }
        }
    }
}
