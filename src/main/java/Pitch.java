/**
 * Pitch geometry in world units, 512 per metre. x runs across from touchline to touchline, y
 * from the top goal line to the bottom one. The static values are the marked pitch; an instance
 * carries the zone sizes that the teams play by.
 */
public class Pitch {

    /**
     * This is a speed multiplier: the referee walks 63*5 = 315 units per frame.
     */
    public static final int unitScale = 5;
    public static final int widthScale = 640;
    public static final int heightScale = 640;
    public static final int viewWidth = 320;
    public static final int viewHeight = 240;
    // Touchlines and goal lines.
    public static final int left = 1024;
    public static final int right = 38400;
    public static final int top = 2560;
    public static final int bottom = 55466;
    public static final int centerX = 19712;
    /**
     * (2560 + 55466) / 2 = 29013.
     */
    public static final int centerY = (top + bottom) / 2;
    // Goal posts (7.3 m apart) and the goal-area band the shots aim across.
    public static final int goalLeft = 17843;
    /**
     * 21581 - 17843 = 3738 units, which is 7.3 m at 512 per metre.
     */
    public static final int goalRight = 21581;
    public static final int goalAreaLeft = 15022;
    public static final int goalAreaRight = 24402;

    // Penalty box and goal area (x, width, depth from the goal line).
    public int boxX = 9391;
    public int boxWidth = 20643;
    public int boxDepth = 8448;
    public int goalAreaX = goalAreaLeft;
    public int goalAreaWidth = goalAreaRight - goalAreaLeft;
    public int goalAreaDepth = 2816;
    // Goal-kick spot, penalty spot and net depth behind the line.
    public int goalKickSpot = 2816;
    public int penaltySpot = 5632;
    public int netDepth = 1024;
    // Midfield band the defenders hold behind, and the box edges for dribbling.
    public int zoneY = centerY - 4684;
    public int zoneHeight = 9368;
    public int boxLeft = boxX;
    public int boxRight = boxX + boxWidth;
    public int reach = 4096;
    public int shootChance = 2048;
    public int startX = boxX;
    public int span = boxWidth;
    public int backZone = 10240;
    public int dangerZone = 12800;
    public int shotDistance = 4000;

    /** Extent across (x). */
    public static int getLength() {
        // This is right plus a margin equal to left: 38400 + 1024.
        return 39424;
    }

    /** Extent from goal to goal (y). */
    public static int getWidth() {
        // This is bottom plus a margin equal to top: 55466 + 2560.
        return 58026;
    }
}
