package app.property

import kotlin.reflect.KFunction

/**
 * Setter of a property: a callable returning [Unit]
 */
interface PropertySetter<in V> : KFunction<Unit>
