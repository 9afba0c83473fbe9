/*
 * Item tap and long-press detection for a RecyclerView, driven by a GestureDetector fed from
 * onInterceptTouchEvent. Taps are reported on the spot when the detector reports onSingleTapUp.
 * Long presses arrive later through the detector's callback. Returning false leaves every touch to
 * the children and to scrolling.
 */
package windy.gifmaker.ui.base.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Turns taps and long presses on a RecyclerView's children into item callbacks. */
abstract class RecyclerItemTouchListener(context: Context) : RecyclerView.SimpleOnItemTouchListener() {
    /**
     * Set on each intercepted touch; while it is still null, a long press is ignored.
     */
    private var recyclerView: RecyclerView? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = true

        override fun onLongPress(e: MotionEvent) {
            val recycler = recyclerView ?: return
            recycler.findChildViewUnder(e.x, e.y)?.let { onItemLongPress(it, recycler.getChildAdapterPosition(it)) }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        val child = rv.findChildViewUnder(e.x, e.y)
        // The position can be RecyclerView.NO_POSITION (-1) for a child being removed.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            onItemClick(child, rv.getChildAdapterPosition(child))
        }
        return false
    }

    abstract fun onItemClick(view: View, position: Int)

    abstract fun onItemLongPress(view: View, position: Int)
}
