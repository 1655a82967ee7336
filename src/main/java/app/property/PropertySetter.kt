package app.property

/**
 * Setter of a property: a callable returning [Unit]
 */
interface PropertySetter<in V> : PropertyCallback<Unit>
