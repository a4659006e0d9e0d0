/*
 * Current wall-clock time in milliseconds since the Unix epoch.
 */
package time

object Clock {
    fun now() = System.currentTimeMillis()
}
