/*
 * Value type for a user profile: equals and hashCode both use all five private fields, so two
 * profiles built from the same arguments are equal and hash alike.
 */
package app.consent2

/**
 *  User age, gender, app language, country and whether the device is a tablet.
 */
class UserProfile(value: Int, gender: Gender, appLangCode: UiLanguage, country: String?, tablet: Boolean) {
    private val age: Int = value
    private val gender = gender
    private val appLangCode = appLangCode
    private val country = country
    private val tablet = tablet

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is UserProfile)
            return false

        if (age != other.age)
            return false

        if (gender != other.gender)
            return false

        if (appLangCode != other.appLangCode)
            return false

        if (country != other.country)
            return false

        if (tablet != other.tablet)
            return false

        return true
    }

    /**
     * Folds each field in with the multiplier 31; a null country adds 0, matching equals, which
     * treats two null countries as equal.
     */
    override fun hashCode(): Int {
        var result = age
        result = result * 31 + gender.hashCode()
        result = result * 31 + appLangCode.hashCode()
        result = result * 31 + (country?.hashCode() ?: 0)
        result = result * 31 + tablet.hashCode()

        return result
    }

    /**
     * Leaves gender out of the printed form, although equals and hashCode use it.
     */
    override fun toString(): String {
        return "{ age: $age, appLangCode: $appLangCode, country=${country}, tablet=$tablet }"
    }
}
