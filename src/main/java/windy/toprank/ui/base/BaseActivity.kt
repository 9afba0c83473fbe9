/*
 * Base activity with a CompositeDisposable that is cleared in onDestroy, and obtainViewModel,
 * whose NewInstanceFactory needs view models with no-argument constructors.
 */
package windy.toprank.ui.base

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.support.v7.app.AppCompatActivity

import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {
    val composite = CompositeDisposable()

    fun <T : ViewModel> obtainViewModel(viewModelClass: Class<T>): T =
            ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(viewModelClass)

    override fun onDestroy() {
        composite.clear()
        super.onDestroy()
    }
}
