/*
 * Wraps a Payload.Request.Builder so Kotlin code can assemble a request: get an instance from
 * _wrapFromBuilder, call the setters in any order, then build. Each setter forwards to the builder
 * at once.
 */
package app.proto

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
public class DiagnosticDsl private constructor(
  private val builder: Payload.Request.Builder
) {
  public fun build(): Payload.Request = builder.build()

  public companion object {
    public fun _wrapFromBuilder(builder: Payload.Request.Builder): DiagnosticDsl =
        DiagnosticDsl(builder)
  }

  /**
   * Unlike the plain setters, this property can also read the builder's current value back. The
   * JvmName keeps the Java getter named getDiagnosticEventRequest.
   */
  public var diagnosticEventRequest: Batch
    @kotlin.jvm.JvmName("getDiagnosticEventRequest")
    get() = builder.getDiagnosticEventRequest()
    set(`value`) {
      builder.setDiagnosticEventRequest(value)
    }

  public fun setHeader(`value`: Config) {
    builder.setHeader(value)
  }

  public fun setDevice(`value`: SdkInfo) {
    builder.setDevice(value)
  }

  public fun setSession(`value`: Session) {
    builder.setSession(value)
  }

  public fun setApp(`value`: DeviceInfo) {
    builder.setApp(value)
  }

  public fun setUser(`value`: User) {
    builder.setUser(value)
  }

  public fun setAdapter(`value`: Adapter) {
    builder.setAdapter(value)
  }

  public fun setMetrics(`value`: Metrics) {
    builder.setMetrics(value)
  }
}
