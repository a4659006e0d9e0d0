/*
 * Listeners are kept as key and function pairs and called in the order added. Adding one twice
 * calls it twice, and remove drops every pair whose key is equal.
 */
package rs.core.event

open class Event

fun interface EventListener {
    fun onEvent(e: Event?)
}

// A listener is removed by the object it was added as; bound references to one function are equal.
open class Signal<T> {
    private val listeners = mutableListOf<Pair<Any, (T) -> Unit>>()

    protected fun add(key: Any, listener: (T) -> Unit) {
        listeners += key to listener
    }

    fun add(listener: (T) -> Unit) = add(listener, listener)

    fun add(listener: () -> Unit) = add(listener) { _ -> listener() }

    fun remove(listener: Any) {
        listeners.removeAll { it.first == listener }
    }

    fun dispatch(value: T) {
        // Iterates a copy, so listeners added or removed during a dispatch take effect from the
        // next one.
        for (listener in listeners.toList()) listener.second(value)
    }
}

class EventDispatcher : Signal<Event?>() {
    fun add(listener: EventListener) = add(listener, listener::onEvent)
}
