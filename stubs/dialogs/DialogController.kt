// Stands in for the rewarded-video ad: nothing is shown; the answer, posted to the main thread,
// has the id resultId, 2 (closed with no reward) unless a test's own call sets another.
package dialogs

import threads.Threads

class DialogController {
    var resultId = 2
    val opened = mutableListOf<RewardedVideoDialog>()

    fun createRewardedVideoDialog(title: String?, message: String, count: Int) =
        RewardedVideoDialog(this, title, message, count)
}

class DialogResult(val id: Int)

class RewardedVideoDialog(private val controller: DialogController, val title: String?, val message: String, val count: Int) {
    val given = mutableMapOf<String, Any>()
    private var onResult: (DialogResult) -> Unit = {}
    private var onDismiss: () -> Unit = {}

    fun setCancelable(value: Boolean) {
        given["cancelable"] = value
    }

    fun setTimeText(value: String) {
        given["timeText"] = value
    }

    fun setShowCloseButton(value: Boolean) {
        given["showCloseButton"] = value
    }

    fun setShowIcon(value: Boolean) {
        given["showIcon"] = value
    }

    fun setShowTitle(value: Boolean) {
        given["showTitle"] = value
    }

    fun setOnResult(listener: (DialogResult) -> Unit) {
        onResult = listener
    }

    fun setOnDismiss(listener: () -> Unit) {
        onDismiss = listener
    }

    fun prepare() {
        controller.opened += this
        println("rewarded video: $message")
        Threads.getController().post {
            onResult(DialogResult(controller.resultId))
            onDismiss()
        }
    }
}
