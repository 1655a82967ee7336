/*
 * Wraps a value with a stale flag. getValue casts the stored Object to T without a check, so a
 * wrong type fails only where the value is used.
 */
package app.games;

public class ResultHolder<T> {
    private final Object value;

    private final boolean stale;

    public ResultHolder(Object value, boolean stale) {
        this.value = value;
        this.stale = stale;
    }

    public T getValue() {
        return (T) value;
    }
}
