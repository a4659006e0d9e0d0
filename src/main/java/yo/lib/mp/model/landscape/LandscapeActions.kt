/*
 * A manifest's action categories and a default category id, "main" unless given; the id need not
 * match any category.
 */
package yo.lib.mp.model.landscape

import yo.lib.mp.model.landscape.ui.LandscapeActionCategory

class LandscapeActions(val categories: List<LandscapeActionCategory>, val defaultCategoryId: String = "main")
