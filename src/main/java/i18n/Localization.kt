/*
 * Global RTL flag and English text; formatHours(1) gives "1 hour", 12 gives "12 hours".
 */
package i18n

object Localization {
    var isRtl = false

    // The app ships English only.
    fun translate(text: String) = text

    fun formatHours(hours: Int) = if (hours == 1) "1 hour" else "$hours hours"
}
