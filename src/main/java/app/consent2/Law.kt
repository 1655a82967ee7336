/*
 * Lists privacy laws; a UserConsent holds a possibly null set of them.
 */
package app.consent2

enum class Law {
    GDPR,
    CCPA,
    COPPA,
    LGPD,
    PIPL,
}
