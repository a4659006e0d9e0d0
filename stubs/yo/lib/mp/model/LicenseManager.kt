// Stands in for billing: the licence is free; only a test's own call may set it otherwise.
package yo.lib.mp.model

class LicenseManager {
    var isFree = true
}
