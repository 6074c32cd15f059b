/**
 * Key state shared with the team controllers: the last key pressed, 0 before the first.
 */
public final class Input {

    /**
     * Canvas.pressKey writes it before Match.onKey runs.
     */
    public static int keyState = 0;
}
