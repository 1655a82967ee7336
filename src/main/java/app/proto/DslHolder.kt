package app.proto

/**
 * Namespace for PayloadDsl, reached as DslHolder.PayloadDsl.
 */
object DslHolder {

    /**
     * A protobuf DSL builder that lets you work with generated classes more conveniently from
     * Kotlin code.
     */
    public class PayloadDsl private constructor(
        private val builder: Payload.Builder
    ) {
        /**
         * Builds a Payload from the wrapped builder's current fields.
         */
        public fun build(): Payload = builder.build()

        public companion object {
            public fun _wrapFromBuilder(builder: Payload.Builder): PayloadDsl = PayloadDsl(builder)
        }

        /**
         * Property form, so reads return the builder's current request.
         */
        public var payload: Payload.Request
            @JvmName("getPayload")
            get() = builder.getPayload()
            @JvmName("setPayload")
            set(`value`) {
                builder.setPayload(value)
            }

        /**
         * Sets the response field on the same builder that holds the request.
         */
        public fun setResponse(`value`: Payload.Response) {
            builder.setResponse(value)
        }
    }
}
