/**
 * A point on the pitch: x across, y from goal to goal, z the height above the ground.
 */
public final class Point3D {
    public int x;
    public int y;
    public int z;

    /**
     * This creates a point on the ground, with z = 0.
     */
    public Point3D(int x, int y) {
        this(x, y, 0);
    }

    public Point3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
