/*
 * Pairs each setting with a numeric id and a string key, and keeps one mutable value per entry,
 * starting at null.
 */
package app.events

enum class SettingKey(
    private val id: Int,
    private val key: String,
    private var value: String? = null
) {
    AGE(1001, "selectedAge"),
    RATING_VAL(1002, "rating"),
    BOARD_SIZE(1003, "selectedBoardSize"),
    BACKGROUND(1004, "selectedBgr"),
    XO_SET(1005, "selectedSetXO"),

    DEVICE_ASPECT_RATIO(1100, "deviceAspectRatio"),
    DEVICE_DIAGONAL(1110, "deviceDiagonal"),
    DEVICE_WIDTH_HEIGHT(1120, "deviceWidthHeight"),

    DEVICE_SCREEN_INFO(1130, "deviceScreenInfo"),
    LANGUAGE(1140, "selectedLanguage");

    fun getKey(): String {
        return key
    }

    fun getValue(): String? {
        return value
    }

    /**
     * Enum entries are single shared instances, so a value set here is seen by all code using that
     * entry.
     */
    fun setValue(value: String?) {
        this.value = value
    }
}
