/*
 * Base fragment: subclasses name a layout through getLayoutRes for onCreateView to inflate, and
 * run Rx work through doSubscribe. Subscriptions are held in composite and cleared in
 * onDestroyView. Results that arrive after the view is gone are therefore dropped and never reach
 * dead views.
 */
package windy.toprank.ui.base

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

abstract class BaseFragment : Fragment() {
    private val composite = CompositeDisposable()

    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutRes(), container, false)

    /**
     * The view model is scoped to this fragment, not its activity, and must have a no-argument
     * constructor.
     */
    fun <T : ViewModel> obtainViewModel(viewModelClass: Class<T>): T =
            ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(viewModelClass)

    /** Support fragment 28.0.0 has no requireView(). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /** Works on the io thread, hands the result to the main thread; disposed with the view. */
    fun <T> doSubscribe(observable: Observable<T>, onNext: Consumer<in T>, onError: Consumer<Throwable>) {
        composite.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError))
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the composite usable for the next view.
        composite.clear()
        super.onDestroyView()
    }
}
