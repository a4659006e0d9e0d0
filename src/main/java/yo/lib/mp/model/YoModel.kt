/*
 * Global model holding the licence manager and the options, whose onChange dispatcher carries
 * option changes.
 */
package yo.lib.mp.model

import rs.core.event.EventDispatcher

object YoModel {
    val licenseManager = LicenseManager()
    val options = Options()
}

class Options {
    val onChange = EventDispatcher()
}
