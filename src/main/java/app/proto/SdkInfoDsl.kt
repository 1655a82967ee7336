package app.proto

import com.google.protobuf.h_2

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
public class SdkInfoDsl private constructor(
  private val builder: SdkInfo.Builder
) {
  /**
   * Builds an SdkInfo from the wrapped builder.
   */
  public fun build(): SdkInfo = builder.build()

  public companion object {
    public fun _wrapFromBuilder(builder: SdkInfo.Builder): SdkInfoDsl = SdkInfoDsl(builder)
  }

  /**
   * Sdk and platform share the h_2 type but go to separate fields.
   */
  public fun setSdk(`value`: h_2) {
    builder.setSdk(value)
  }

  public fun setPlatform(`value`: h_2) {
    builder.setPlatform(value)
  }

  /**
   * Passed straight to the builder with no check.
   */
  public fun setBundle(`value`: String) {
    builder.setBundle(value)
  }
}
