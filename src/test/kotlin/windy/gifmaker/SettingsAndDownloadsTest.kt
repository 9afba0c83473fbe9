/*
 * Robolectric tests that a quality picked in settings persists and drives the GIF detail screen.
 * They also test that the downloads screen lists GIF files found in the app's folder. Both run
 * against the Tenor stub. Each tracks the stub's request log or the list's item count through
 * waitUntil.
 */
package windy.gifmaker

import android.view.View
import android.widget.RadioButton

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

import windy.gifmaker.ui.home.HomeFragment
import windy.gifmaker.ui.home.creator.CreatorFragment
import windy.gifmaker.ui.home.gifdetail.GIFDetailActivity
import windy.gifmaker.ui.setting.SettingActivity
import windy.gifmaker.utils.FileUtils

@RunWith(RobolectricTestRunner::class)
class SettingsAndDownloadsTest : TenorTest() {
    @Test
    fun qualityChosenInSettingsIsStoredAndUsedByTheDetailScreen() {
        val main = startMain()
        menu(main).performIdentifierAction(R.id.nav_setting, 0)
        // Builds the settings screen from the exact intent the drawer fired.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<RadioButton>(R.id.radio_high).performClick()
        // The toolbar's navigation button must finish settings.
        clickNavigation(settings.findViewById(R.id.toolbar))
        assertTrue(settings.isFinishing)

        // Cleared so only the detail screen's requests are matched below.
        tenor.requests.clear()
        var detail = Robolectric.buildActivity(GIFDetailActivity::class.java, openGif(main, 0, 0)).setup().get()
        // High quality must load the full "gif" rendition, which the stub's media URLs mark with
        // ?r=gif. The stub lists equal matches in file-name order, so this file comes first. The
        // quality switch is then hidden.
        assertTrue(waitUntil { tenor.requests.any { "happy-dance-cat.gif?r=gif" in it } })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.switch_quality).visibility)

        // A fresh settings screen showing high checked proves the choice was stored.
        val restarted = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(restarted.findViewById<RadioButton>(R.id.radio_high).isChecked)
        restarted.findViewById<RadioButton>(R.id.radio_low).performClick()
        // Rebuilt with the same intent, the detail reads the low setting and shows the switch.
        detail = Robolectric.buildActivity(GIFDetailActivity::class.java, detail.intent).setup().get()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.switch_quality).visibility)
    }

    @Test
    fun downloadsListsTheSavedGifsAndItsBackArrowGoesHome() {
        val main = startMain()
        menu(main).performIdentifierAction(R.id.nav_download, 0)
        assertTrue(waitUntil { shown(main) is CreatorFragment })
        // itemCount also gives 0 when the list or its adapter is null.
        assertEquals(0, itemCount(main.findViewById(R.id.list_download)))
        clickNavigation(main.findViewById(R.id.toolbar))
        assertTrue(waitUntil { shown(main) is HomeFragment } && menu(main).findItem(R.id.nav_home).isChecked)

        // Copying files under the app's download path is all the list needs to find them.
        File(gifFolder, "sad-cat.gif").copyTo(File(FileUtils.getFullPath("1.gif")))
        File(gifFolder, "happy-dog.gif").copyTo(File(FileUtils.getFullPath("2.gif")))
        menu(main).performIdentifierAction(R.id.nav_download, 0)
        assertTrue(waitUntil { itemCount(main.findViewById(R.id.list_download)) == 2 })
    }
}
