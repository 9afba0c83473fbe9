package windy.gifmaker.ui.base.view

import android.support.v7.widget.RecyclerView

/** Sorts vertical scrolls into reaching the top or the bottom, or moving up or down. */
abstract class RecyclerVerticalScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when {
            !recyclerView.canScrollVertically(-1) -> onScrolledToTop()
            !recyclerView.canScrollVertically(1) -> onScrolledToBottom()
            dy < 0 -> onScrolledUp()
            dy > 0 -> onScrolledDown()
        }
    }

    abstract fun onScrolledToTop()

    abstract fun onScrolledToBottom()

    abstract fun onScrolledUp()

    abstract fun onScrolledDown()
}
