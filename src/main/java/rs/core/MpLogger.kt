/*
 * A single global rd flag, false until set.
 */
package rs.core

object MpLogger {
    var rd = false
}
