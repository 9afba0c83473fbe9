/*
 * Home screen that swaps CategoryFragment and CategoryDetailFragment in home_container, recording
 * which one is shown so that back can be handled. It listens on the default EventBus between
 * onStart and onStop. LoadCategoryEvent opens a category, ReloadExploreFragmentEvent returns to
 * the grid, and OnScrollEvent hides or shows the toolbar. Until setDrawer is called, the toolbar's
 * menu button does nothing.
 */
package windy.gifmaker.ui.home

import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.View

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import windy.gifmaker.R
import windy.gifmaker.data.model.event.LoadCategoryEvent
import windy.gifmaker.data.model.event.OnScrollEvent
import windy.gifmaker.data.model.event.ReloadExploreFragmentEvent
import windy.gifmaker.ui.home.explore.category.CategoryDetailFragment
import windy.gifmaker.ui.home.explore.category.CategoryFragment
import windy.toprank.ui.base.BaseFragment

/**
 * Home: the categories, or the GIFs of one category, under a bar whose menu button opens the
 * drawer. Acts on the explore screens' events.
 */
class HomeFragment : BaseFragment() {
    private var drawer: DrawerLayout? = null
    /**
     * True only while CategoryDetailFragment is the child; onLoadCategory sets it and
     * showCategories clears it.
     */
    private var showingCategoryDetail = false

    fun setDrawer(drawerLayout: DrawerLayout) {
        drawer = drawerLayout
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar_home).setNavigationOnClickListener {
            drawer?.openDrawer(GravityCompat.START)
        }
        // Runs on every view creation, so a recreated view always restarts at the category grid.
        showCategories()
    }

    override fun onStart() {
        super.onStart()
        // Events posted while the fragment is stopped have no subscriber here and are not
        // delivered.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** Returns true when back only took the GIFs of a category back to the categories. */
    fun onBackPressed(): Boolean {
        // Returning false leaves the back press to the caller.
        if (!showingCategoryDetail) return false
        showCategories()
        return true
    }

    @Subscribe
    fun onLoadCategory(event: LoadCategoryEvent) {
        showingCategoryDetail = true
        childFragmentManager.beginTransaction()
                .replace(R.id.home_container, CategoryDetailFragment.createInstance(event.searchTerm)).commit()
    }

    @Subscribe
    fun onReloadExplore(event: ReloadExploreFragmentEvent) {
        showCategories()
    }

    @Subscribe
    fun onScroll(event: OnScrollEvent) {
        // Only status 2 hides the bar; any other status, including 1, shows it.
        requireView().findViewById<Toolbar>(R.id.toolbar_home).visibility =
                if (event.scrollStatus == 2) View.GONE else View.VISIBLE
    }

    private fun showCategories() {
        showingCategoryDetail = false
        childFragmentManager.beginTransaction().replace(R.id.home_container, CategoryFragment()).commit()
    }
}
