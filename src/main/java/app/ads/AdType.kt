/*
 * Ad formats a unit can be created with or set to.
 */
package app.ads

enum class AdType {
    All,
    Display,
    Playable,
    Video,
}
