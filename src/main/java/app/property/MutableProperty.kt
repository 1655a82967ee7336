package app.property

/**
 * A zero-argument property that can also be written through set or setter.
 */
interface MutableProperty<V> : Property0<V>, PropertyBase<V> {

    fun set(value: V)

    val setter: Setter<V>

    /**
     * Setter of the property: a function of one [V] argument returning [Unit]
     */
    interface Setter<in V> : PropertySetter<V>, (V) -> Unit
}
