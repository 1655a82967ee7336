package app.proto

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
public class DeviceDsl private constructor(
  private val builder: DeviceInfo.Builder
) {
  /**
   * Builds a DeviceInfo from the wrapped builder.
   */
  public fun build(): DeviceInfo = builder.build()

  public companion object {
    // Wraps the given builder, so setters act on it directly.
    public fun _wrapFromBuilder(builder: DeviceInfo.Builder): DeviceDsl = DeviceDsl(builder)
  }

  public fun setDevice(`value`: AnyValue) {
    builder.setDevice(value)
  }

  public fun setApp(`value`: AppInfo) {
    builder.setApp(value)
  }
}
