/*
 * Wraps a message builder so callers can append data items and then build the final message.
 */
package unnamed

import com.google.protobuf.h_2

class ProtoWrapper private constructor(private val builder: EventMessage.Builder) {

  companion object {

    /**
     * The only way to get a wrapper, since the constructor is private.
     */
    fun wrap(builder: EventMessage.Builder): ProtoWrapper {
      return ProtoWrapper(builder)
    }
  }

  fun addData(value: h_2) {
    builder.addData(value)
  }

  public fun build(): EventMessage {
    return builder.build()
  }
}
