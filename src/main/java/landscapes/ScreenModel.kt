/*
 * Keeps the screen's current landscape; setLandscape stores the new one first, then dispatches a
 * LandscapeSwitchEvent with old and new, even when both are the same object.
 */
package landscapes

import rs.core.event.Event
import rs.core.event.EventDispatcher

class LandscapeSwitchEvent(val oldLandscape: Landscape?, val newLandscape: Landscape?) : Event()

class ScreenModel(private var landscape: Landscape) {
    val onLandscapeChange = EventDispatcher()

    fun getLandscape() = landscape

    fun setLandscape(value: Landscape) {
        val old = landscape
        landscape = value
        onLandscapeChange.dispatch(LandscapeSwitchEvent(old, value))
    }
}
