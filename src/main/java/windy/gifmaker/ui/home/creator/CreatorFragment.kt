/*
 * Downloads screen that shows the .gif files in the app folder as a two-column staggered grid. The
 * folder is read once per view creation and sorted by file name. The toolbar button hands control
 * back through the NavigationController given to setNavigator.
 */
package windy.gifmaker.ui.home.creator

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View

import java.io.File

import windy.gifmaker.R
import windy.gifmaker.utils.FileUtils
import windy.toprank.ui.base.BaseFragment

/** Downloads: the GIFs saved in the app folder. */
class CreatorFragment : BaseFragment() {
    private var navigator: NavigationController? = null

    interface NavigationController {
        fun backToHome()
    }

    fun setNavigator(navigationController: NavigationController) {
        navigator = navigationController
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_creator
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { navigator?.backToHome() }
        // Only .gif files other than temp.gif are kept, so a.gif, temp.gif and notes.txt give just
        // a.gif; a null from listFiles (missing folder) becomes an empty list below.
        val files = File(FileUtils.getFullPath("")).listFiles { file -> file.name.endsWith(".gif") && file.name != "temp.gif" }
        requireView().findViewById<RecyclerView>(R.id.list_download).layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.list_download).adapter =
                DownloadAdapter(requireActivity(), files?.sortedBy { it.name } ?: emptyList())
    }
}
