/**
 * The 8-way direction from one body's centre to another's.
 */
public final class KickAngle {

    public static int compute(HumanBall target, HumanBall from) {
        // This is the direction from from's centre toward target's centre.
        return from.directionTo(target.worldX + target.offsetX, target.strength + target.offsetY);
    }
}
