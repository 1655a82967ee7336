/*
 * Passes a caller-built Intent through unchanged for launching, then wraps the returned result
 * code and data Intent together in an ActivityResult for the caller.
 */
package resultcontract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * A contract that launches any Intent and returns an [ActivityResult].
 */
class IntentResultContract :
    ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    /**
     * The data Intent may be null and is kept as is.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult =
        ActivityResult(resultCode, intent)

    companion object
}
