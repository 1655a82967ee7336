/*
 * Holds a single integer resource identifier constant for resource lookups.
 */
package resources;

public final class ResourceIds {

    public static final int dimenHeight = 0x7f08005f;
}
