/*
 * Wraps a Mediation.Builder for Kotlin callers: create it with _wrapFromBuilder, apply the
 * setters, then call build to get the Mediation message. The builder is the only state, and each
 * call writes to it immediately.
 */
package app.proto

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
public class MediationDsl private constructor(
  private val builder: Mediation.Builder
) {
  public fun build(): Mediation = builder.build()

  public fun setAppKey(`value`: String) {
    builder.setAppKey(value)
  }

  public fun setAppVersion(`value`: String) {
    builder.setAppVersion(value)
  }

  public fun setSdkVersion(`value`: String) {
    builder.setSdkVersion(value)
  }

  /**
   * Readable as well as writable. Its JvmName annotations fix the Java accessor names to
   * getMediationProvider and setMediationProvider.
   */
  public var mediationProvider: MediationProvider
    @JvmName("getMediationProvider")
    get() = builder.getMediationProvider()
    @JvmName("setMediationProvider")
    set(`value`) {
      builder.setMediationProvider(value)
    }

  public fun setOptions(`value`: MediationOptions) {
    builder.setOptions(value)
  }

  public fun setCount(`value`: Int) {
    builder.setCount(value)
  }

  public fun setLabel(`value`: String) {
    builder.setLabel(value)
  }

  public fun setEnabled(`value`: Boolean) {
    builder.setEnabled(value)
  }

  public companion object {
    public fun _wrapFromBuilder(builder: Mediation.Builder): MediationDsl =
        MediationDsl(builder)
  }
}
