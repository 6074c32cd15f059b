/**
 * Key state shared with the team controllers: the key held now, 0 when none.
 */
public final class Input {

    public static int keyState = 0;
}
