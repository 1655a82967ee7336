package app.property

/**
 * A property of two arguments of [D] and [E] types and a value of [V] type
 */
interface Property2<in D, in E, V> : PropertyBase<V>, (D, E) -> V {

    /**
     * The _getter_ of a property of two arguments.
     */
    interface Getter2<in D, in E, out V> : PropertyBase.PropertyAccessor<V>, (D, E) -> V

    /**
     * Returns the value of the property for the given arguments.
     */
    fun get(d: D, e: E): V

    /**
     * Accessor typed with the same argument types D and E and value type V as get.
     */
    val getter: Getter2<D, E, V>
}
