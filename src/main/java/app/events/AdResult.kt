/*
 * Names the four outcomes an ad attempt can end with.
 */
package app.events

enum class AdResult {
    SUCCESS, UNAVAILABLE, INTERRUPTED, ERROR;
}
