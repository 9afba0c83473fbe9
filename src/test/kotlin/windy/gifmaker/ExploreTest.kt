/*
 * Robolectric tests of the explore flow, built on TenorTest helpers. They cover the category grid
 * and hiding the bar on scroll, opening a category and a GIF and then going back, and paging
 * through a category's GIFs while the recorded tenor requests are watched.
 */
package windy.gifmaker

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

import windy.gifmaker.data.model.tenor.ImageItem
import windy.gifmaker.ui.home.explore.adapter.ImageItemAdapter
import windy.gifmaker.ui.home.gifdetail.GIFDetailActivity

@RunWith(RobolectricTestRunner::class)
class ExploreTest : TenorTest() {
    @Test
    fun categoriesShowAndScrollingHidesOrShowsTheBar() {
        val main = startMain()
        val grid = main.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(11, itemCount(grid))
        // Scrolling down 100 must hide the home bar, which HomeFragment does only for
        // OnScrollEvent status 2; scrolling back 50 must show it again.
        grid.scrollBy(0, 100)
        waitUntil { true }
        assertEquals(View.GONE, main.findViewById<View>(R.id.toolbar_home).visibility)
        grid.scrollBy(0, -50)
        waitUntil { true }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.toolbar_home).visibility)
    }

    @Test
    fun categoryShowsItsGifsOpensOneAndGoesBack() {
        val main = startMain()
        val list = openCategory(main, 0)
        assertEquals("HAPPY", main.findViewById<Toolbar>(R.id.toolbar).title)
        val gifs = (list.adapter as ImageItemAdapter).list
        assertEquals(3, gifs.size)
        assertTrue(gifs.all { "happy" in it.itemurl })
        tap(list, 1)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(GIFDetailActivity::class.java.name, opened.component!!.className)
        // The tapped GIF arrives as the image_item Parcelable; only its id is compared, and
        // ImageItem's parcel keeps the id.
        assertEquals(gifs[1].id, opened.getParcelableExtra<ImageItem>("image_item")!!.id)

        clickNavigation(main.findViewById(R.id.toolbar))
        assertTrue(waitUntil { main.findViewById<View>(R.id.list_category_detail) == null && itemCount(main.findViewById(R.id.recycler_view)) > 0 })
        openCategory(main, 1)
        // Back from a category's GIFs must return to the grid without finishing the activity,
        // which is the case where HomeFragment.onBackPressed answers true.
        main.onBackPressed()
        assertTrue(waitUntil { main.findViewById<View>(R.id.list_category_detail) == null })
        assertFalse(main.isFinishing)
    }

    @Test
    fun scrollingLoadsPagesUntilFiftyAndRetriesAfterTheServerWasDown() {
        val gif = File(gifFolder, "sad-cat.gif")
        // Adds 70 copies of one GIF to gifFolder for the paging checks; copyTo without overwrite
        // throws if a copy is already there.
        val many = (1..70).map { File(gifFolder, "many-$it.gif").also { file -> gif.copyTo(file) } }
        try {
            val main = startMain()
            val list = openCategory(main, 0)
            val scroll = main.findViewById<NestedScrollView>(R.id.nested_scroll)
            // Scrolls one pixel short of the end first, so the second scroll always moves the view
            // and reports a change even if it already sat at the bottom.
            val toBottom = {
                waitUntil(500) { false }
                scroll.scrollTo(0, scroll.getChildAt(0).height - scroll.height - 1)
                scroll.scrollTo(0, scroll.getChildAt(0).height)
            }
            // While tenor.down is set, the test only requires that another request is made.
            tenor.down = true
            val asked = tenor.requests.size
            toBottom()
            assertTrue(waitUntil { tenor.requests.size > asked })
            tenor.down = false
            // With requests answered again, each bottom scroll must add one page, bringing the
            // list to 40 and then 60 items.
            for (held in listOf(40, 60)) {
                toBottom()
                assertTrue(waitUntil { itemCount(list) == held })
            }
            toBottom()
            waitUntil(500) { false }
            // A further scroll must leave 60 items, and no request with pos=60 may have been sent.
            assertEquals(60, itemCount(list))
            assertNull(tenor.requests.find { "pos=60" in it })
        } finally {
            tenor.down = false
            many.forEach { it.delete() }
        }
    }
}
