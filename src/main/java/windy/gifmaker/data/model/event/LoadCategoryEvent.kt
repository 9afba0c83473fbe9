/*
 * EventBus message that makes HomeFragment show one category's GIFs.
 */
package windy.gifmaker.data.model.event

class LoadCategoryEvent(val searchTerm: String)
