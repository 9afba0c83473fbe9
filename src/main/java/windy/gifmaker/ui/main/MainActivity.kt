/*
 * Hosts the navigation drawer and swaps a home fragment and a creator fragment in one container,
 * recording which one is shown in currentFragment so back presses are routed correctly. onCreate
 * builds both fragments once and reuses them on every switch. It also ties the drawer header to a
 * name kept by MainViewModel, makes sure the app's storage folder exists and loads a banner ad. On
 * the home screen, back first lets the fragment consume it, may show a review prompt, and
 * otherwise needs two presses to leave.
 */
package windy.gifmaker.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.io.File

import windy.codebase.config.Const
import windy.gifmaker.R
import windy.gifmaker.ui.home.HomeFragment
import windy.gifmaker.ui.home.creator.CreatorFragment
import windy.gifmaker.ui.setting.SettingActivity
import windy.gifmaker.utils.FileUtils
import windy.toprank.ui.base.BaseActivity

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var homeFragment: HomeFragment
    private lateinit var fileFragment: CreatorFragment
    /**
     * Counts back presses that reach the exit step: the first shows a toast, and once the count
     * hits 2 the activity is allowed to close.
     */
    private var numberBack = 0
    private lateinit var viewModel: MainViewModel

    //0 HomeFragment
    //1 CreatorFragment
    private var currentFragment = 0

    /**
     * Loads the banner in onPostExecute, which runs on the main thread, while doInBackground does
     * no work and only returns 1. The request carries an extras bundle for the AdMob adapter that
     * sets a maximum ad content rating.
     */
    inner class AdvTaskBanner : AsyncTask<Int, Void, Int>() {
        override fun doInBackground(vararg params: Int?) = 1

        override fun onPostExecute(result: Int?) {
            val adView = findViewById<AdView>(R.id.adv_main_banner)
            val extras = Bundle()
            extras.putString("max_ad_content_rating", "T")
            val adRequest = AdRequest.Builder().addNetworkExtrasBundle(
                    AdMobAdapter::class.java, extras).build()
            adView.loadAd(adRequest)
            super.onPostExecute(result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activty_main_layout)
        window.setBackgroundDrawableResource(R.drawable.background_normal)
        // The view model must exist before setUpNavigation runs, because that method reads the
        // stored name from it.
        viewModel = obtainViewModel(MainViewModel::class.java)

        checkFolder()
        // Both fragments are created before setUpNavigation, which calls homeFragment.setDrawer on
        // the lateinit field.
        homeFragment = HomeFragment()
        fileFragment = CreatorFragment()
        fileFragment.setNavigator(object : CreatorFragment.NavigationController {
            override fun backToHome() {
                // Calling the listener directly does not update the drawer's checked state, so the
                // first menu item is checked by hand afterwards. The same pair of calls appears in
                // onCreate and in onBackPressed.
                onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home))
                findViewById<NavigationView>(R.id.nav_view).menu.getItem(0).isChecked = true
            }
        })
        setUpNavigation()
        onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home))
        findViewById<NavigationView>(R.id.nav_view).menu.getItem(0).isChecked = true

        findViewById<AdView>(R.id.adv_main_banner).loadAd(AdRequest.Builder().build())

    }

    private fun setUpNavigation() {
        val drawLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        homeFragment.setDrawer(drawLayout)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
                .findViewById<TextView>(R.id.tv_name).text = viewModel.getName()
        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
                .findViewById<ImageView>(R.id.imv_edit_name).setOnClickListener {
                    showRenameDialog(viewModel.getName())
                }
    }

    private fun checkFolder() {
        FileUtils.createFolder(this, Const.FOLDER_NAME)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults array, as when the request is cancelled, falls through to the
            // toast branch. mkdir creates only the last path element under the external storage
            // root.
            Const.REQUEST_WRITE_STORAGE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val folder = File(Environment.getExternalStorageDirectory().toString() + "/" + Const.FOLDER_NAME)
                if (!folder.exists()) {
                    folder.mkdir()
                }
            } else {
                Toast.makeText(this, "Read/Write External Storage Not Granted", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // A transaction is started for every item but is committed only for the two fragment
        // entries, since the store and settings entries open other screens. The drawer closes
        // whatever was picked, and returning true keeps the tapped item shown as selected.
        val ft = supportFragmentManager.beginTransaction()

        when (item.itemId) {
            R.id.nav_download -> {
                this.currentFragment = 1
                ft.replace(R.id.fragment_container, fileFragment)
                ft.commit()
            }
            R.id.nav_send -> goToStore()

            R.id.nav_setting -> {
                startActivity(Intent(this@MainActivity, SettingActivity::class.java))
            }

            R.id.nav_home -> {
                this.currentFragment = 0
                ft.replace(R.id.fragment_container, homeFragment)
                ft.commit()
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }

    private fun goToStore() {
        val uri = Uri.parse("market://details?id=" + this.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // These flags open the store as a separate document task that is not kept in this app's
        // history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)))
        }
    }

    private fun showRenameDialog(oldName: String) {
        val alertDialog = AlertDialog.Builder(this)

        val dialogLayout = layoutInflater.inflate(R.layout.rename_dialog, null)

        alertDialog.setView(dialogLayout)
        val edittext = dialogLayout.findViewById<EditText>(R.id.et_new_name)
        edittext.hint = oldName

        alertDialog.setTitle("Lumacraft")

        alertDialog.setPositiveButton(resources.getString(R.string.string_done)) { _, _ ->
            if (edittext.text.toString() != "") {
                rename(edittext.text.toString())
            } else {
                rename(oldName)
            }
        }

        alertDialog.setNegativeButton(resources.getString(R.string.string_cancel)) { _, _ -> }

        val dialog = alertDialog.create()
        dialog.show()
    }

    private fun rename(newName: String?) {
        if (newName != null) {
            // The name is saved through the view model and the drawer header label is set at once,
            // so the two match without a reload.
            viewModel.rename(newName)
            val twName = findViewById<TextView>(R.id.tv_name)
            twName.text = newName
        }
    }

    override fun onBackPressed() {
        if (currentFragment == 0) {
            if (!homeFragment.onBackPressed()) {
                if (!viewModel.isReviewed()) {
                    // The prompt appears only while not yet reviewed and when the stored count
                    // modulo 15 is 5, for example at counts 5, 20 and 35. Returning here keeps
                    // that press from counting toward numberBack.
                    if (viewModel.getNumberUsed() % 15 == 5) {
                        showReviewDialog()
                        return
                    }
                }
                numberBack++
                if (numberBack < 2) {
                    Toast.makeText(this, "Press Back again to exit app !", Toast.LENGTH_SHORT).show()
                } else {
                    super.onBackPressed()
                }
            }
        } else if (currentFragment == 1) {
            // From the creator screen, back returns to home instead of leaving the app.
            onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_home))
            findViewById<NavigationView>(R.id.nav_view).menu.getItem(0).isChecked = true
        }
    }

    /**
     * YES stores the reviewed flag, so onBackPressed stops offering the prompt, and then opens the
     * store listing. LATER closes the activity outright.
     */
    private fun showReviewDialog() {
        val alertDialog = AlertDialog.Builder(this)
                .setTitle("GIF review")
                .setMessage("Comment your favorite GIFs ?")
                .setPositiveButton("YES") { _, _ ->
                    viewModel.setReviewed(true)
                    goToStore()
                }
                .setNegativeButton("LATER") { _, _ ->
                    finish()
                }
                .setIcon(android.R.drawable.star_big_on)
        alertDialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating a menu, and onOptionsItemSelected below consumes every
        // item without acting on it.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return true
    }

}
