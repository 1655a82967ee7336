package app.proto

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

/**
 * A protobuf DSL builder that lets you work with generated classes more conveniently from
 * Kotlin code.
 */
@OptIn(OnlyForUseByGeneratedProtoCode::class)
public class OptionsDsl private constructor(
  private val builder: Options.Builder
) {
  /**
   * Builds Options from the wrapped builder.
   */
  public fun build(): Options = builder.build()

  public companion object {
    public fun _wrapFromBuilder(builder: Options.Builder): OptionsDsl =
        OptionsDsl(builder)
  }

  /**
   * Defined as an extension on DslList, so it can only be called on a list value inside this DSL's
   * scope.
   */
  public fun DslList<String, DslProxy>.addAllOptions(values: Iterable<String>) {
    // Adds the values to the builder's list and does not replace what is already there.
    builder.addAllOptions(values)
  }

  public fun getOptionsList(): DslList<String, DslProxy> {
    // Wraps the builder's current options list in a DslList for reading.
    return DslList(builder.getOptionsList())
  }
}
