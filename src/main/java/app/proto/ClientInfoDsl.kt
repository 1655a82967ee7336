package app.proto

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
public class ClientInfoDsl private constructor(
  private val builder: ClientInfo.Builder
) {
  /**
   * Builds a ClientInfo from the wrapped builder's current state.
   */
  public fun build(): ClientInfo = builder.build()

  public companion object {
    // Wraps the given builder directly, so setters on the DSL change that same builder.
    public fun _wrapFromBuilder(builder: ClientInfo.Builder): ClientInfoDsl = ClientInfoDsl(builder)
  }

  public fun setPayload(`value`: ClientPayload) {
    builder.setPayload(value)
  }

    public fun setName(`value`: String) {
        builder.setName(value)
      }
}
