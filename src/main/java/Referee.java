/**
 * The referee (Match.referee). He keeps to one side of play, walks to the spot of a foul, and walks
 * off when GameEngine sends him away at the end of a period.
 */
public class Referee extends HumanBall {

    private static Referee current;

    public Referee() {
        // The referee walks 315 units per frame.
        speed = 63 * Pitch.unitScale;
        setPosition(Pitch.centerX + 6000, Pitch.centerY);
        current = this;
    }

    public void update() {
        Ball ball = Match.instance.camera;
        int state = Game.getState();
        // In state 15 he stops following play and keeps walking to his last spot.
        if (state != 15 && ball != null) {
            // His spot is 6000 across and 3000 along from the ball, on the side toward the centre.
            int x = ball.worldX + (ball.worldX < Pitch.centerX ? 6000 : -6000);
            int y = ball.strength + (ball.strength < Pitch.centerY ? 3000 : -3000);
            if (state == 16) {
                // At a foul he goes up to the spot to show the card.
                x = ball.worldX + 1500;
                y = ball.strength;
            }
            // He takes a new spot only when it drifts over 3000 from the current one, except at a
            // foul.
            if (distance(x - moveX, y - moveY) > 3000 || (state == 16 && (x != moveX || y != moveY))) {
                moveTo(x, y);
            }
        }
        if (moving) {
            walk();
        } else if (ball != null) {
            // While standing still he faces the ball.
            turnTo(directionTo(ball.worldX + ball.offsetX, ball.strength + ball.offsetY));
        }
    }

    /** True while the referee stands still, i.e. he has reached his spot. */
    public static boolean isReady() {
        // With no referee, play counts as ready.
        return current == null || !current.moving;
    }
}
