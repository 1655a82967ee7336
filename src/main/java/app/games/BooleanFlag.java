/*
 * Two shared immutable instances stand for true and false. The private constructor allows no other
 * instances, so comparing with == matches getEnabled().
 */
package app.games;

public final class BooleanFlag {
    public static final BooleanFlag TRUE = new BooleanFlag(true);

    public static final BooleanFlag FALSE = new BooleanFlag(false);

    private final boolean enabled;

    private BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
