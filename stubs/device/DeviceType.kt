// Stands in for the device: a phone without paid content; only a test's own call may change that.
package device

object DeviceType {
    var largeScreen = false
    var tv = false
    var paidContentUnlocked = false

    fun isLargeScreen() = largeScreen

    fun isTv() = tv

    fun isPaidContentUnlocked() = paidContentUnlocked
}
