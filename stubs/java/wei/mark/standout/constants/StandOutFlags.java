// Stand-in for StandOut's wei.mark.standout.constants.StandOutFlags (floating-window library, not
// published on Maven). Small working replacement written from the callers in this project.
package wei.mark.standout.constants;

public final class StandOutFlags {
    /** The window never takes key focus, so keys go to the app under it. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1;
    /** Dragging the window's body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
    /** A two-finger pinch resizes the window. */
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 2;

    private StandOutFlags() {
    }
}
