package app.property

/**
 * A property of zero arguments and a value of [V] type
 */
interface Property0<V> : PropertyBase<V>, () -> V {

    /**
     * The _getter_ of a property of zero arguments.
     */
    interface Getter<out V> : PropertyBase.PropertyAccessor<V>, () -> V

    /**
     * Returns the current value of the property.
     */
    fun get(): V

    /**
     * The delegate of this property
     */
    val delegate: Any?

    val getter: Getter<V>
}
