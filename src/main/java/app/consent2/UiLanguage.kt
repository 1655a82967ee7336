/*
 * Lists the app UI languages, one of which UserProfile stores as appLangCode.
 */
package app.consent2

enum class UiLanguage {
    EN,

    PT,

    ES,

    UK,

    RU,

    DE,

    FR,

    IT,

    HE,

    AR,

    FA,

    PL,

    SL;
}
