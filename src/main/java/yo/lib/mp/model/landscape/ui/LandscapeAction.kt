/*
 * Action menu data: categories group actions under an icon name; only availability is changeable.
 */
package yo.lib.mp.model.landscape.ui

class LandscapeActionCategory(val id: String, val iconName: String, val actions: List<LandscapeAction>)

class LandscapeAction(
    val id: String,
    val isPaid: Boolean = false,
    val isDevelopment: Boolean = false,
    var isAvailable: Boolean = true,
) {
    /**
     * For id "paid" this is "unlocked_paid".
     */
    val unlockedTimestampKey get() = "unlocked_$id"
}
