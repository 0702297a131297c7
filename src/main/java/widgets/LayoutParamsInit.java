/*
 * Shared through INSTANCE; invoke takes layout params of any type and returns without touching
 * them.
 */
package widgets;

/** Applies no further settings to layout params. */
public final class LayoutParamsInit {
    public static final LayoutParamsInit INSTANCE = new LayoutParamsInit();

    private LayoutParamsInit() {
    }

    public void invoke(Object layoutParams) {
    }
}
