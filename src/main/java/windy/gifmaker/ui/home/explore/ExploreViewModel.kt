/*
 * View model for the explore screens, passing category, search and quality calls to DataManager.
 */
package windy.gifmaker.ui.home.explore

import windy.codebase.ui.base.BaseViewModel

class ExploreViewModel : BaseViewModel() {
    val gifQuality: Int
        get() = dataManager.gifQuality

    fun getCategories() = dataManager.getCategories()

    fun getImageByTag(tag: String, pos: Int) = dataManager.searchGif(tag, pos)
}
