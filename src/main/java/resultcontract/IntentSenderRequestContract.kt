/*
 * Packs an IntentSenderRequest into an Intent under the androidx action and extra keys, so the
 * activity result registry starts the IntentSender and returns its code and data as an
 * ActivityResult.
 */
package resultcontract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract

/**
 * A contract that launches an [IntentSenderRequest] and returns an [ActivityResult].
 */
class IntentSenderRequestContract :
    ActivityResultContract<IntentSenderRequest, ActivityResult>() {
    /**
     * The action and extra strings must match the androidx ones exactly, or the registry treats
     * this as a plain activity Intent.
     */
    override fun createIntent(context: Context, input: IntentSenderRequest): Intent =
        Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult =
        ActivityResult(resultCode, intent)

    companion object
}
