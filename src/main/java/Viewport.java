/**
 * A rectangle on the pitch (a player's zone), or with the (w, h) constructor a player's
 * neighbour grid: the nearby opponents sorted by distance and the threat they put on each of the
 * 8 directions.
 */
public class Viewport {

    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public int count = 0;
    private int[] distances;
    private int[] spotsX;
    private int[] spotsY;
    private int[] costs;

    public Viewport(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Only this constructor allocates the lists, so rebuild, addNeighbor, costAt and isFree need a
     * Viewport built this way. It keeps up to 10 neighbours and 8 directions.
     */
    public Viewport(int w, int h) {
        this(0, 0, w, h);
        distances = new int[10];
        spotsX = new int[10];
        spotsY = new int[10];
        costs = new int[8];
    }

    public final void shift(int dx, int dy) {
        viewX += dx;
        viewY += dy;
    }

    public final boolean contains(int x, int y) {
        // The range is half-open, so the right and bottom edges lie outside.
        return x >= viewX && x < viewX + viewWidth && y >= viewY && y < viewY + viewHeight;
    }

    public final void rebuild() {
        // Old distances and spots are not cleared, because count alone limits what is read.
        count = 0;
        for (int i = 0; i < 8; i++) {
            costs[i] = 0;
        }
    }

    /**
     * Adds other, seen from self: its distance goes into the sorted list, and its closeness is
     * added as threat to its direction and half of it to the two directions beside.
     */
    public final void addNeighbor(Actor other, Actor self) {
        int x = other.worldX + other.offsetX;
        int y = other.strength + other.offsetY;
        int d = HumanBall.distance(x - self.worldX - self.offsetX, y - self.strength - self.offsetY);
        // viewWidth acts as the threat radius. With a width of 4000 and d of 1000, the threat is
        // 3000 on dir and 1500 on each side. At d of 4000 or more nothing is added.
        int threat = viewWidth - d;
        if (threat > 0) {
            int dir = self.directionTo(x, y);
            costs[dir] += threat;
            // & 7 wraps around, so dir 7 spreads to 0 and dir 0 spreads to 7.
            costs[(dir + 1) & 7] += threat >> 1;
            costs[(dir + 7) & 7] += threat >> 1;
        }
        // Once 10 are held, later neighbours are dropped even when nearer, though their threat has
        // already been counted.
        if (count == distances.length) {
            return;
        }
        int i;
        // Insertion keeps distances ascending, and the strict > keeps equal distances in arrival
        // order.
        for (i = count; i > 0 && distances[i - 1] > d; i--) {
            distances[i] = distances[i - 1];
            spotsX[i] = spotsX[i - 1];
            spotsY[i] = spotsY[i - 1];
        }
        distances[i] = d;
        spotsX[i] = x;
        spotsY[i] = y;
        count++;
    }

    /** Distance to the i-th nearest neighbour; with fewer neighbours, the largest int. */
    public final int distanceFrom(int i) {
        return i < count ? distances[i] : Integer.MAX_VALUE;
    }

    /** Threat toward dir; dir is wrapped into 0..7. */
    public final int costAt(int dir) {
        return costs[dir & 7];
    }

    /** True when no neighbour stands within a body length of the point. */
    public final boolean isFree(int x, int y) {
        for (int i = 0; i < count; i++) {
            if (HumanBall.distance(x - spotsX[i], y - spotsY[i]) < 512) {
                return false;
            }
        }
        return true;
    }
}
