/*
 * EventBus message that makes HomeFragment return to the category grid.
 */
package windy.gifmaker.data.model.event

class ReloadExploreFragmentEvent
