/*
 * Base for view models, handing every subclass the DataManager object as dataManager.
 */
package windy.codebase.ui.base

import android.arch.lifecycle.ViewModel

import windy.gifmaker.data.DataManager

open class BaseViewModel : ViewModel() {
    val dataManager = DataManager
}
