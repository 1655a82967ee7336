/*
 * Translates the settings-side consent and gender enums and LanguageManager's language enum into
 * the matching app.consent2 enums, each constant going to the constant of the same name. Every
 * mapping is an exhaustive when with no else branch, so adding a constant to a source enum stops
 * compilation until a mapping is added here.
 */
package app.locale

import app.locale.Settings.ConsentStatus as ConsentState
import app.locale.Settings.Gender as PrefsGender
import app.locale.LanguageManager.LangCode
import app.consent2.ConsentStatus
import app.consent2.Gender
import app.consent2.UiLanguage

object StateMappers {
    /**
     * JvmStatic lets Java callers use StateMappers.toConsentStatus directly instead of going
     * through INSTANCE.
     */
    @JvmStatic
    fun toConsentStatus(currConsentState: ConsentState): ConsentStatus = when (currConsentState) {
        ConsentState.NOT_REQUIRED -> ConsentStatus.NOT_REQUIRED
        ConsentState.SHOW_DIALOG  -> ConsentStatus.SHOW_DIALOG
        ConsentState.UNKNOWN      -> ConsentStatus.UNKNOWN
        ConsentState.AGREED       -> ConsentStatus.AGREED
        ConsentState.DISAGREED    -> ConsentStatus.DISAGREED
    }
    @JvmStatic
    fun toGender(prefsGender: PrefsGender): Gender = when (prefsGender) {
        PrefsGender.MALE    -> Gender.MALE
        PrefsGender.FEMALE  -> Gender.FEMALE
        PrefsGender.UNKNOWN -> Gender.UNKNOWN
    }

    /**
     * All thirteen LangCode constants map by name; bundle path and region are not carried into
     * UiLanguage.
     */
    @JvmStatic
    fun toUiLanguage(currLangCode: LangCode): UiLanguage = when (currLangCode) {
        LangCode.EN -> UiLanguage.EN
        LangCode.PT -> UiLanguage.PT
        LangCode.ES -> UiLanguage.ES
        LangCode.UK -> UiLanguage.UK
        LangCode.PL -> UiLanguage.PL
        LangCode.SL -> UiLanguage.SL
        LangCode.RU -> UiLanguage.RU
        LangCode.DE -> UiLanguage.DE
        LangCode.FR -> UiLanguage.FR
        LangCode.IT -> UiLanguage.IT
        LangCode.HE -> UiLanguage.HE
        LangCode.AR -> UiLanguage.AR
        LangCode.FA -> UiLanguage.FA
    }
}
