/*
 * View model passing GIF quality reads and writes straight through to DataManager's preferences.
 */
package windy.gifmaker.ui.setting

import windy.codebase.ui.base.BaseViewModel

class SettingViewModel : BaseViewModel() {
    var gifQuality: Int
        get() = dataManager.gifQuality
        set(value) {
            dataManager.gifQuality = value
        }
}
