package app.property

import kotlin.reflect.KCallable
import kotlin.reflect.KFunction

/**
 * Members shared by every property kind, adding constness and lateinit flags.
 */
interface PropertyBase<V> : KCallable<V> {

    /**
     * Whether the property is constant.
     */
    val isConst: Boolean

    /**
     * Whether the property is a `lateinit` property.
     */
    val isLateinit: Boolean

    /**
     * Accessor function of the property
     */
    interface PropertyAccessor<out V> : KFunction<V>
}
