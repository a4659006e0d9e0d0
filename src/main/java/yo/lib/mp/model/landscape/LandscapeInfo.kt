/*
 * A manifest may lack actions, and then requireActions throws IllegalStateException. Landscape
 * settings are strings: setters stage edits in a separate map, and apply() merges them over the
 * committed values, the later value winning.
 */
package yo.lib.mp.model.landscape

import time.Clock

class LandscapeManifest(private val actions: LandscapeActions?) {
    fun getActions() = actions

    val requireActions get() = checkNotNull(actions)
}

// Values set here are read back once apply() commits them.
class LandscapeInfo(val manifest: LandscapeManifest, saved: Map<String, String> = emptyMap()) {
    private val values = saved.toMutableMap()
    private val edits = mutableMapOf<String, String>()

    fun getString(key: String, default: String) = values[key] ?: default

    fun setString(key: String, value: String) {
        edits[key] = value
    }

    /**
     * Reads committed milliseconds, 0 when absent; a non-numeric value throws
     * NumberFormatException.
     */
    fun getTimestamp(key: String) = values[key]?.toLong() ?: 0L

    fun setGmtTimestamp(key: String) = setString(key, Clock.now().toString())

    fun apply() {
        values += edits
        edits.clear()
    }
}
