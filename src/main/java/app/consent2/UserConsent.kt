/*
 * Read-only record of a user's age, consent-age flag, applicable laws and consent status.
 */
package app.consent2

class UserConsent(
    val age: Int,
    val underAgeOfConsent: Boolean,
    val laws: Set<Law>?,
    val consentState: ConsentStatus,
) {
    override fun toString(): String {
        return "{ age: $age, isUnderAgeOfConsent: $underAgeOfConsent, laws: $laws, consentState: $consentState}"
    }
}
