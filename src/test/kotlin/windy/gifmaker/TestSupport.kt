package windy.gifmaker

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.bumptech.glide.Glide

import org.greenrobot.eventbus.EventBus
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.nio.file.Files
import java.time.Duration

import stubs.tenor.TenorStub
import windy.gifmaker.ui.main.MainActivity

/** Runs the main looper (its clock too) until [done] holds, for at most [millis]; returns whether it held. */
fun waitUntil(millis: Long = 10000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return true
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

lateinit var gifFolder: File

/** A test class whose application talks to the Tenor stand-in, started before the application starts. */
abstract class TenorTest {
    companion object {
        lateinit var tenor: TenorStub

        @BeforeClass @JvmStatic
        fun startStandIn() {
            tenor = startTenor()
        }
    }
}

/** Starts the Tenor stand-in on a copy of stubs/tenor/gifs and points the app at it. */
fun startTenor(): TenorStub {
    gifFolder = Files.createTempDirectory("gifs").toFile()
    File("stubs/tenor/gifs").copyRecursively(gifFolder)
    val tenor = TenorStub(gifFolder).start()
    System.setProperty("tenor.url", tenor.url)
    return tenor
}

/** The texts of the shown TextViews under [view], in order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

/** A finger's tap on the item at [position]. */
fun tap(list: RecyclerView, position: Int) {
    val child = list.layoutManager!!.findViewByPosition(position)!!
    val x = child.left + child.width / 2f
    val y = child.top + child.height / 2f
    val time = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    waitUntil { true }
}

/** Taps the bar's navigation button. */
fun clickNavigation(bar: Toolbar) = (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()

fun itemCount(list: RecyclerView?) = list?.adapter?.itemCount ?: 0

/** The app started as its launcher does, write permission granted, once the categories show. */
fun startMain(grant: Boolean = true): MainActivity {
    // A new process: a new Glide, and no screen of an earlier test left on the event bus.
    Glide.tearDown()
    val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
    (subscribers.get(EventBus.getDefault()) as Map<*, *>).keys.toList().forEach { EventBus.getDefault().unregister(it) }
    if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil { itemCount(main.findViewById(R.id.recycler_view)) > 0 }
    return main
}

fun menu(main: MainActivity) = main.findViewById<NavigationView>(R.id.nav_view).menu

fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_container)

/** Taps the category at [position] and waits for its GIFs. */
fun openCategory(main: MainActivity, position: Int): RecyclerView {
    tap(main.findViewById(R.id.recycler_view), position)
    waitUntil { itemCount(main.findViewById(R.id.list_category_detail)) > 0 }
    return main.findViewById(R.id.list_category_detail)
}

/** Taps the GIF at [position] of the category at [category]; returns the intent that opens its detail. */
fun openGif(main: MainActivity, category: Int, position: Int): Intent {
    tap(openCategory(main, category), position)
    return shadowOf(main).nextStartedActivity
}
