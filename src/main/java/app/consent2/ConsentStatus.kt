/*
 * Lists the consent states a user can be in; UserConsent stores one.
 */
package app.consent2

enum class ConsentStatus { UNKNOWN, NOT_REQUIRED, SHOW_DIALOG, AGREED, DISAGREED }
