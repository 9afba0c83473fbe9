/*
 * Robolectric tests of the main screen, run against the Tenor stub that TenorTest starts before
 * the class. Each test calls startMain first. It resets Glide and the event bus, grants write
 * permission unless told not to, and waits until the categories load. The test then drives the
 * drawer menu, dialogs and back presses. It checks the shown fragment, toasts, started intents and
 * DataManager values. Fragment swaps and dialog clicks post work to the main looper, so each such
 * step is followed by waitUntil, which idles the looper until its condition holds or ten seconds
 * pass.
 */
package windy.gifmaker

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File

import windy.codebase.config.Const
import windy.gifmaker.data.DataManager
import windy.gifmaker.ui.home.HomeFragment
import windy.gifmaker.ui.home.creator.CreatorFragment
import windy.gifmaker.ui.main.MainActivity
import windy.gifmaker.ui.setting.SettingActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : TenorTest() {
    /**
     * The app's folder on external storage; tests check whether the app has created it.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), Const.FOLDER_NAME)

    @Test
    fun startShowsHomeWithCategoriesNameAndFolder() {
        // Set before startMain so the new activity reads it into tv_name.
        DataManager.name = "Ann"
        val main = startMain()
        assertTrue(menu(main).findItem(R.id.nav_home).isChecked)
        assertTrue(shown(main) is HomeFragment)
        // The stub names each category "#" plus a tag taken from the GIF file names, so these come
        // from the stub folder's files.
        assertTrue(texts(main.findViewById(R.id.recycler_view)).containsAll(listOf("#happy", "#cat", "#dog")))
        assertEquals("Ann", main.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(folder.isDirectory)
    }

    @Test
    fun startWithoutPermissionAsksAndDenialToasts() {
        // Without the grant, the app must request permission; the test answers the request by
        // hand, first denied and then granted.
        val main = startMain(grant = false)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Const.REQUEST_WRITE_STORAGE, request.requestCode)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Read/Write External Storage Not Granted", ShadowToast.getTextOfLatestToast())
        // A denial must leave no folder behind; the grant that follows is what creates it.
        assertFalse(folder.exists())
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(folder.isDirectory)
    }

    @Test
    fun drawerSwapsScreensRatesAndOpensSettings() {
        val main = startMain()
        menu(main).performIdentifierAction(R.id.nav_download, 0)
        // The drawer action swaps fragments through posted work, so the looper must run before the
        // fragment shows.
        waitUntil { shown(main) is CreatorFragment }
        menu(main).performIdentifierAction(R.id.nav_home, 0)
        assertTrue(waitUntil { shown(main) is HomeFragment })

        menu(main).performIdentifierAction(R.id.nav_setting, 0)
        // Robolectric records started intents rather than running them, so nextStartedActivity
        // returns the intent that the drawer item fired.
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        menu(main).performIdentifierAction(R.id.nav_send, 0)
        assertEquals("market://details?id=windy.gifmaker", shadowOf(main).nextStartedActivity.dataString)
        // No app takes market: links: the store's web page opens instead.
        val browser = ComponentName("browser", "Browser")
        // Registers a browser that takes http VIEW intents, so only the web fallback can resolve.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        }
        // From here, starting an intent that no activity resolves fails, so the market link fails
        // and the app must fall back to the http store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        menu(main).performIdentifierAction(R.id.nav_send, 0)
        assertEquals("http://play.google.com/store/apps/details?id=windy.gifmaker", shadowOf(main).nextStartedActivity.dataString)
    }

    /**
     * Opens the rename dialog, checks that its hint holds the current name, types newName and
     * confirms; waitUntil { true } idles the looper once so the click's work runs.
     */
    private fun rename(main: MainActivity, newName: String) {
        main.findViewById<android.view.View>(R.id.imv_edit_name).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(DataManager.name, dialog.findViewById<EditText>(R.id.et_new_name)!!.hint.toString())
        dialog.findViewById<EditText>(R.id.et_new_name)!!.setText(newName)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    @Test
    fun renameKeepsOldNameWhenEmptyAndStoresNewOne() {
        val main = startMain()
        rename(main, "Bob")
        // An empty name must be ignored, so the name stays "Bob".
        rename(main, "")
        assertEquals("Bob", main.findViewById<TextView>(R.id.tv_name).text.toString())
        // A fresh activity still shows "Bob", so the name was stored and not just set on the view.
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Bob", restarted.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun backToastsThenExitsAndDownloadsGoesHome() {
        val main = startMain()
        menu(main).performIdentifierAction(R.id.nav_download, 0)
        waitUntil { shown(main) is CreatorFragment }
        // Back from the downloads screen goes home and checks nav_home, not exit.
        main.onBackPressed()
        assertTrue(waitUntil { shown(main) is HomeFragment } && menu(main).findItem(R.id.nav_home).isChecked)
        // On the home screen the first back press only toasts; only the second one finishes the
        // activity.
        main.onBackPressed()
        assertEquals("Press Back again to exit app !", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backShowsReviewPromptAtFiveOpens() {
        // Set before start so the first back press shows the review dialog instead of the exit
        // toast.
        DataManager.numberOpenDetail = 20
        val main = startMain()
        main.onBackPressed()
        val review = ShadowDialog.getLatestDialog() as AlertDialog
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        // Confirming marks the app as reviewed and opens the store link.
        assertTrue(DataManager.isReviewed)
        assertEquals("market://details?id=windy.gifmaker", shadowOf(main).nextStartedActivity.dataString)

        // Reset so the prompt shows again; declining it then finishes the activity.
        DataManager.isReviewed = false
        main.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        assertTrue(main.isFinishing)
    }
}
