/*
 * Lists the gender values a UserProfile can hold, including UNKNOWN.
 */
package app.consent2

enum class Gender {
    MALE, FEMALE, UNKNOWN
}
