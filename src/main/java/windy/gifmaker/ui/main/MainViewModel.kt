/*
 * Exposes the user name, open-detail count and reviewed flag kept in dataManager, which
 * MainActivity reads for its drawer header and review prompt.
 */
package windy.gifmaker.ui.main

import windy.codebase.ui.base.BaseViewModel

class MainViewModel : BaseViewModel() {
  
  fun rename(name: String) {
    dataManager.name = name
  }
  
  fun getName(): String {
    return dataManager.name
  }
  
  fun getNumberUsed(): Int {
    return dataManager.numberOpenDetail
  }
  
  fun isReviewed(): Boolean {
    return dataManager.isReviewed
  }
  
  fun setReviewed(review: Boolean) {
    dataManager.isReviewed = review
  }
}
