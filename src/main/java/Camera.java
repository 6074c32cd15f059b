/**
 * Isometric view of the pitch. Pitch x runs down to the right and pitch y down to the left, at a
 * slope of 2:3, so a circle on the grass shows as a 3:2 ellipse (the 9.15 m centre circle is
 * 180x120 px). Height z lifts a point straight up. The target is drawn at the screen centre.
 */
public final class Camera {
    public Point3D target = new Point3D(0, 0);

    public final void setTarget(Point3D point) {
        target = point;
    }

    /** Writes the screen x and y of a point in world units into out[0] and out[1]. */
    public final void project(Point3D point, int[] out, int width, int height) {
        int dx = point.x - target.x;
        int dy = point.y - target.y;
        // The scale is 445/32768 px per unit: one metre (512) moves 6 px across and 4 px down
        // after truncation, the 3:2 ratio.
        out[0] = (width >> 1) + ((dx - dy) * 445 >> 15);
        out[1] = (height >> 1) + ((dx + dy) * 297 >> 15) - (point.z * 331 >> 15);
    }

    /**
     * Projects GameEngine's pitch anchors about the origin. The anchors are given pre-scaled
     * (world x*3/2, y*9/4, z*3/2), so they land where project puts the same world points.
     */
    public final void projectAll(int[] xs, int[] ys, int[] zs, int[] outX, int[] outY, int width, int height) {
        for (int i = 0; i < xs.length; i++) {
            // With the pre-scaling, 3*99*3/2 and 2*99*9/4 both come to about 445, and 3*66*3/2 and
            // 2*66*9/4 to about 297, matching project.
            outX[i] = (width >> 1) + ((3 * xs[i] - 2 * ys[i]) * 99 >> 15);
            outY[i] = (height >> 1) + ((3 * xs[i] + 2 * ys[i]) * 66 >> 15) - (zs[i] * 221 >> 15);
        }
    }
}
