/*
 * A global first-in, first-out task queue. A task that throws ends runTasks with itself removed
 * and the rest still queued.
 */
package threads

object Threads {
    private val controller = ThreadController()

    fun getController() = controller
}

class ThreadController {
    private val tasks = ArrayDeque<() -> Unit>()

    fun post(task: () -> Unit) {
        tasks.addLast(task)
    }

    // The host runs the queued tasks once a frame, with those they post.
    fun runTasks() {
        while (tasks.isNotEmpty()) tasks.removeFirst()()
    }
}
