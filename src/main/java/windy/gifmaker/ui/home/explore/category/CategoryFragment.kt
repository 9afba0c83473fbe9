/*
 * Lists categories from ExploreViewModel in a two-column staggered grid. onViewCreated wires the
 * list and then requests the categories, which replace the adapter's contents when they arrive.
 * This fragment does not navigate itself: a tap posts LoadCategoryEvent with the category's search
 * term, and scrolling up or down posts OnScrollEvent, so subscribers to the EventBus handle both.
 */
package windy.gifmaker.ui.home.explore.category

import android.os.Bundle
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.View

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

import windy.gifmaker.R
import windy.gifmaker.data.model.event.LoadCategoryEvent
import windy.gifmaker.data.model.event.OnScrollEvent
import windy.gifmaker.data.model.tenor.Category
import windy.gifmaker.data.remote.response.CategoryResponse
import windy.gifmaker.ui.base.view.RecyclerItemTouchListener
import windy.gifmaker.ui.base.view.RecyclerVerticalScrollListener
import windy.gifmaker.ui.home.explore.ExploreViewModel
import windy.gifmaker.ui.home.explore.adapter.CategoryAdapter
import windy.toprank.ui.base.BaseFragment

class CategoryFragment : BaseFragment() {
    private lateinit var adapter: CategoryAdapter
    private lateinit var categoryViewModel: ExploreViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        categoryViewModel = obtainViewModel(ExploreViewModel::class.java)
        // Created in onCreate rather than onViewCreated, so the same adapter instance is attached
        // again whenever the view is recreated.
        adapter = CategoryAdapter(requireActivity())
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_category
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(onScrollListener)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(object :
            RecyclerItemTouchListener(requireActivity().baseContext) {
            override fun onItemClick(view: View, position: Int) {
                // The touch position indexes adapter.list directly.
                val category = adapter.list[position]
                loadCategoryDetail(category)
            }

            override fun onItemLongPress(view: View, position: Int) {

            }
        })

        // Runs each time the view is created, so a recreated view fetches the categories again and
        // replaces the list.
        fetchCategories()
    }


    private fun fetchCategories() {
        // Shown before the request; only the success path hides it, so after an error it stays
        // visible.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_category).show()

        doSubscribe(categoryViewModel.getCategories(), Consumer<CategoryResponse> {
            // updateList receives the whole response list as the new contents.
            adapter.updateList(it.list)
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_category).hide()

        }, Consumer<Throwable> {
            Log.d("windy.f", "throw: $it.message")
        })
    }

    /**
     * Only the scroll direction is forwarded; reaching the top or bottom does nothing here.
     */
    private val onScrollListener: RecyclerVerticalScrollListener = object : RecyclerVerticalScrollListener() {
        override fun onScrolledToBottom() {
        }

        override fun onScrolledToTop() {
        }

        // Each upward scroll posts an event, so other screens can react to the scroll direction.
        override fun onScrolledUp() {
            EventBus.getDefault().post(OnScrollEvent(scrollStatus = 1))   // up
        }

        override fun onScrolledDown() {
            EventBus.getDefault().post(OnScrollEvent(scrollStatus = 2))   // down
        }
    }

    private fun loadCategoryDetail(category: Category) {
        // Only the category's search term travels on the event.
        EventBus.getDefault().post(LoadCategoryEvent(category.searchTerm))
    }

}
