/*
 * Wraps a generated Adapter.Builder so Kotlin code can fill an Adapter message field by field and
 * then call build. The constructor is private, so instances come only from _wrapFromBuilder. Every
 * setter writes straight to the wrapped builder and holds no state of its own. A field set twice
 * keeps its last value, and build reflects every call made before it.
 */
package app.proto

import com.google.protobuf.h_2

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
public class AdapterDsl private constructor(
  private val builder: Adapter.Builder
) {
  public fun build(): Adapter = builder.build()

  public companion object {
    public fun _wrapFromBuilder(builder: Adapter.Builder): AdapterDsl = AdapterDsl(builder)
  }

  public fun setId(`value`: h_2) {
    builder.setId(value)
  }

  public fun setNetwork(`value`: StringValue) {
    builder.setNetwork(value)
  }

  public fun setVersion(`value`: AnyValue) {
    builder.setVersion(value)
  }

  public fun setData(`value`: h_2) {
    builder.setData(value)
  }

  public fun setStatus(`value`: Status) {
    builder.setStatus(value)
  }

  public fun setError(`value`: h_2) {
    builder.setError(value)
  }

  public fun setTiming(`value`: Timing) {
    builder.setTiming(value)
  }

  public fun setRegion(`value`: String) {
    builder.setRegion(value)
  }

  public fun setSettings(`value`: AppInfo) {
    builder.setSettings(value)
  }

  public fun setExtras(`value`: h_2) {
    builder.setExtras(value)
  }
}
