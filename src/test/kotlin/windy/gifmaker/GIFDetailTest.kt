/*
 * Robolectric tests of the GIF detail screen, each opened for a GIF picked on the main screen
 * through TenorTest helpers. They cover tags, related GIFs and the open counter, display without
 * write permission, favourites across reopenings, the share dialog's targets, and saving a GIF
 * into the app folder. Checks go through recorded tenor requests, toasts, drawables, the clipboard
 * and started intents.
 */
package windy.gifmaker

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File

import windy.gifmaker.data.DataManager
import windy.gifmaker.data.model.tenor.ImageItem
import windy.gifmaker.ui.home.creator.CreatorFragment
import windy.gifmaker.ui.home.gifdetail.GIFDetailActivity
import windy.gifmaker.ui.home.gifdetail.view.ShareDialog
import windy.gifmaker.utils.FileUtils

@RunWith(RobolectricTestRunner::class)
class GIFDetailTest : TenorTest() {
    /**
     * setup drives the activity through create, start and resume, so its loading has begun when
     * the checks run.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(GIFDetailActivity::class.java, intent).setup().get()

    /**
     * Waits until some recorded request contains part, for example r=tinygif.
     */
    private fun asked(part: String) = waitUntil { tenor.requests.any { part in it } }

    /**
     * Only visible tag views count, so a GIF with two tags gives a two-item list.
     */
    private fun tags(detail: GIFDetailActivity) =
            listOf(R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4).map { detail.findViewById<TextView>(it) }
                    .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /**
     * The resource the heart was built from: ic_favorite_selected for a stored favourite,
     * ic_favorite otherwise.
     */
    private fun heart(detail: GIFDetailActivity) = shadowOf(detail.findViewById<ImageView>(R.id.favorite_button).drawable).createdFromResId

    @Test
    fun detailShowsTheGifItsTagsAndRelatedGifsAndCountsOpens() {
        // Starting at 4 and expecting 5 shows that one opening adds exactly one; clearing requests
        // leaves asked only this test's requests.
        DataManager.numberOpenDetail = 4
        tenor.requests.clear()
        val detail = open(openGif(startMain(), 0, 0))
        // At the stored quality, both the nanogif and tinygif renditions must be requested.
        assertTrue(asked("happy-dance-cat.gif?r=nanogif") && asked("happy-dance-cat.gif?r=tinygif"))
        assertTrue(waitUntil { detail.findViewById<ImageView>(R.id.imv_image_detail).drawable != null })
        // These come from the GIF's itemurl as GIFDetailViewModel.getListTag splits it.
        assertEquals(listOf("happy", "dance", "cat"), tags(detail))
        assertEquals(5, DataManager.numberOpenDetail)
        // Turning switch_quality on must request the full gif rendition.
        detail.findViewById<Switch>(R.id.switch_quality).isChecked = true
        assertTrue(asked("happy-dance-cat.gif?r=gif"))

        val related = detail.findViewById<RecyclerView>(R.id.list_related)
        // Tapping a related GIF must finish this detail and start a new one for that GIF, whose
        // tags differ.
        assertTrue(waitUntil { itemCount(related) == 4 })
        tap(related, 1)
        assertTrue(detail.isFinishing)
        val next = open(shadowOf(detail).nextStartedActivity)
        assertEquals(listOf("happy", "dog"), tags(next))
        clickNavigation(next.findViewById(R.id.toolbar))
        assertTrue(next.isFinishing)
    }

    @Test
    fun detailShowsTheGifWhenWritingIsDenied() {
        val detail = open(openGif(startMain(grant = false), 0, 0))
        assertTrue(waitUntil { detail.findViewById<ImageView>(R.id.imv_image_detail).drawable != null })
    }

    @Test
    fun favouriteIsStoredAndShownOnReopen() {
        val detail = open(openGif(startMain(), 0, 1))
        detail.findViewById<View>(R.id.favorite_button).performClick()
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast())
        // addGIFToFavorite gives nothing to wait on, so fixed 1000 waits let the io-thread insert,
        // and later the delete, finish before reopening.
        waitUntil(1000) { false }
        val reopened = open(detail.intent)
        // The reopened screen reads the row through isFavorite and must show the selected heart.
        assertTrue(waitUntil { heart(reopened) == R.drawable.ic_favorite_selected })
        reopened.findViewById<View>(R.id.favorite_button).performClick()
        assertEquals("Removed from favorite", ShadowToast.getTextOfLatestToast())
        // The heart changes on the click itself; the third opening checks that the delete was
        // stored.
        assertEquals(R.drawable.ic_favorite, heart(reopened))
        waitUntil(1000) { false }
        val third = open(detail.intent)
        waitUntil(1000) { false }
        assertEquals(R.drawable.ic_favorite, heart(third))
    }

    @Test
    fun shareSendsTheTempGifOrTheLinkAndToastsWhenTheAppIsMissing() {
        val detail = open(openGif(startMain(), 0, 0))
        // Opening the detail must write temp.gif to the app folder; the share targets below send
        // that file.
        assertTrue(waitUntil { File(FileUtils.getFullPath("temp.gif")).exists() })
        // Clicks send, then one row of the ShareDialog tagged show_share_app; it returns whether
        // the dialog closed afterwards.
        val share = { row: Int ->
            detail.findViewById<View>(R.id.btn_send).performClick()
            waitUntil { true }
            (detail.supportFragmentManager.findFragmentByTag("show_share_app") as ShareDialog).view!!.findViewById<View>(row).performClick()
            waitUntil { detail.supportFragmentManager.findFragmentByTag("show_share_app") == null }
        }
        assertTrue(share(R.id.share_whatsapp))
        val sent = shadowOf(detail).nextStartedActivity
        // The WhatsApp row targets that package with a content URI to temp.gif, while the plain
        // share sets no package.
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("content://windy.gifmaker/external/GIFMaker/temp.gif", sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        assertTrue(share(R.id.normal_share))
        assertNull(shadowOf(detail).nextStartedActivity.`package`)

        assertTrue(share(R.id.share_get_link))
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied link must be the full gif rendition's URL.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("happy-dance-cat.gif?r=gif"))

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // nothing resolves. Both the reddit row and the toolbar share action must therefore end in
        // the App not found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(share(R.id.share_reddit))
        assertEquals("App not found", ShadowToast.getTextOfLatestToast())
        shadowOf(detail).clickMenuItem(R.id.action_share)
        assertEquals("App not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadSavesTheGifOnceAndDownloadsShowsIt() {
        val main = startMain()
        val intent = openGif(main, 0, 2)
        val detail = open(intent)
        shadowOf(detail).clickMenuItem(R.id.action_download)
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "The picture is saved in sdcard !" })
        // A saved file is named by GIF id plus .gif and must match the source file's size.
        val saved = File(FileUtils.getFullPath(intent.getParcelableExtra<ImageItem>("image_item")!!.id + ".gif"))
        assertEquals(File(gifFolder, "hello-wave-happy.gif").length(), saved.length())
        shadowOf(detail).clickMenuItem(R.id.action_download)
        // A second download reports the existing file instead.
        assertEquals("The picture is already downloaded !", ShadowToast.getTextOfLatestToast())

        menu(main).performIdentifierAction(R.id.nav_download, 0)
        // The downloads list must hold exactly the one saved GIF; CreatorFragment leaves out
        // temp.gif, which opening a detail writes to the same folder.
        assertTrue(waitUntil { shown(main) is CreatorFragment && itemCount(main.findViewById(R.id.list_download)) == 1 })
    }
}
