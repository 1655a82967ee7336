package app.proto

import com.google.protobuf.h_2

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
public class ConfigDsl private constructor(
  private val builder: Config.Builder
) {
  /**
   * Builds a Config from whatever fields have been set on the wrapped builder so far.
   */
  public fun build(): Config = builder.build()

  public companion object {
    // Wraps the given builder without copying it.
    public fun _wrapFromBuilder(builder: Config.Builder): ConfigDsl = ConfigDsl(builder)
  }

  /**
   * Key and data share the h_2 type but go to separate fields.
   */
  public fun setKey(`value`: h_2) {
    builder.setKey(value)
  }

  public fun setValue(`value`: StringValue) {
    builder.setValue(value)
  }

  public fun setExtra(`value`: AnyValue) {
    builder.setExtra(value)
  }

  public fun setData(`value`: h_2) {
    builder.setData(value)
  }

  public fun setMeta(`value`: Timing) {
    builder.setMeta(value)
  }

  public fun setInfo(`value`: AppInfo) {
    builder.setInfo(value)
  }
}
