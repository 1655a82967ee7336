/*
 * Lists the three ad formats, each with a fixed integer value.
 */
package app.locale;

public enum AdType {
    BANNER(1), INTERSTITIAL(2), REWARDED(3);

    private int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
