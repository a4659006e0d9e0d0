// Stands in for the analytics service: an event is printed and kept.
package analytics

object Analytics {
    val events = mutableListOf<Pair<String, Map<String, String>>>()

    fun logEvent(name: String, extras: Map<String, String>) {
        println("analytics $name $extras")
        events += name to extras
    }
}
