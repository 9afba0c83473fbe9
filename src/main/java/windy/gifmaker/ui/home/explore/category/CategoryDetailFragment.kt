/*
 * Shows GIF search results for one tag in a two-column staggered grid and pages in more results as
 * the user scrolls to the end. createInstance stores the tag in the arguments, onCreate copies it
 * into keySearch, and onViewCreated builds the adapter, the listeners and the first request. Two
 * scroll triggers, one on the outer NestedScrollView and one on the RecyclerView, both call
 * fetchImage only while no request is running and the list holds fewer than 50 items. Tapping an
 * item opens GIFDetailActivity with that item, and the toolbar's back icon posts
 * ReloadExploreFragmentEvent.
 */
package windy.gifmaker.ui.home.explore.category

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

import windy.gifmaker.R
import windy.gifmaker.data.model.event.ReloadExploreFragmentEvent
import windy.gifmaker.data.remote.response.GIFSearchResponse
import windy.gifmaker.ui.base.view.RecyclerItemTouchListener
import windy.gifmaker.ui.base.view.RecyclerVerticalScrollListener
import windy.gifmaker.ui.home.explore.ExploreViewModel
import windy.gifmaker.ui.home.explore.adapter.ImageItemAdapter
import windy.gifmaker.ui.home.gifdetail.GIFDetailActivity
import windy.toprank.ui.base.BaseFragment

class CategoryDetailFragment : BaseFragment() {
    private lateinit var categoryViewModel: ExploreViewModel
    /**
     * True while a request is in flight; both scroll triggers check it so only one page is
     * requested at a time, and both callbacks of fetchImage reset it.
     */
    private var loadingImage = false
    private lateinit var adapter: ImageItemAdapter
    /**
     * Replaced in onCreate by the "tag" argument, then used as the search term and the toolbar
     * title.
     */
    private var keySearch = "hello"

    companion object {
        /**
         * Stores the tag under the "tag" key, which onCreate reads back with the same key.
         */
        fun createInstance(tag: String): CategoryDetailFragment {
            val fragment = CategoryDetailFragment()
            val bundle = Bundle()
            bundle.putString("tag", tag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        categoryViewModel = obtainViewModel(ExploreViewModel::class.java)

        keySearch = arguments?.get("tag").toString()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_category_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        // The adapter is created here, before any listener or fetchImage call reads adapter.list.
        adapter = ImageItemAdapter(requireActivity(), categoryViewModel.gifQuality)
        requireView().findViewById<RecyclerView>(R.id.list_category_detail).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.list_category_detail).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list_category_detail).addOnScrollListener(onScrollListener)
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Skips the check when the scroll view has no children.
                if (v.getChildAt(v.childCount - 1) != null) {
                    // The bottom is reached when scrollY covers content height minus viewport
                    // height, e.g. 3000 - 1000 = 2000; the user must also be scrolling down, with
                    // no load running and fewer than 50 items.
                    if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight
                        && scrollY > oldScrollY
                        && loadingImage.not()
                        && adapter.list.size < 50
                    ) {
                        fetchImage()
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.list_category_detail).addOnItemTouchListener(object :
            RecyclerItemTouchListener(requireActivity()) {
            override fun onItemClick(view: View, position: Int) {
                requireActivity().baseContext.also { context ->
                    Intent(context, GIFDetailActivity::class.java).also { intent ->
                        intent.putExtra("transaction_name", "abc")
                        // The touch position indexes adapter.list directly, so it relies on the
                        // adapter's order matching the list.
                        intent.putExtra("image_item", adapter.list[position])
                        requireActivity().startActivity(intent)
                    }
                }
            }

            override fun onItemLongPress(view: View, position: Int) {

            }
        })

        // The first page starts at offset 0 because the list is still empty.
        fetchImage()
    }

    private fun fetchImage() {
        loadingImage = true

        // The current list size is the offset, so after 20 items the next page is requested from
        // 20 and appended.
        doSubscribe(
            categoryViewModel.getImageByTag(keySearch, adapter.list.size),
            Consumer<GIFSearchResponse> {
                adapter.addToList(it.results)
                loadingImage = false
                // The progress bar is hidden only after a successful page.
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_category).hide()
            },
            Consumer<Throwable> {
                // Clearing the flag on error lets a later scroll to the bottom try again.
                loadingImage = false
                Log.d("windy.f", "throw: $it.message")
            }
        )
    }

    /**
     * Second trigger, for scrolling inside the RecyclerView itself; it uses the same guard as the
     * NestedScrollView listener.
     */
    private val onScrollListener = object : RecyclerVerticalScrollListener() {
        override fun onScrolledToBottom() {
            if (loadingImage.not() && adapter.list.size < 50) {
                fetchImage()
            }
        }

        override fun onScrolledToTop() {}

        override fun onScrolledUp() {}

        override fun onScrolledDown() {}
    }

    private fun initToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = keySearch.toUpperCase()
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Back navigation only posts an event; whatever subscribes to
            // ReloadExploreFragmentEvent decides what happens next.
            EventBus.getDefault().post(ReloadExploreFragmentEvent())
        }
    }
}
