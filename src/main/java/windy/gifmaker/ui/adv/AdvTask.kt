/*
 * The background step does nothing, so execute only serves to reach onPostExecute on the main
 * thread. There the ad is built, set to show itself from onAdLoaded, and then requested. A load
 * that fails shows nothing.
 */
package windy.gifmaker.ui.adv

import android.app.Activity
import android.os.AsyncTask

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/** Loads an interstitial for adUnitId on the main thread and shows it once loaded. */
class AdvTask(private val activity: Activity, private val adUnitId: String) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? = null

    override fun onPostExecute(result: Void?) {
        val interstitialAd = InterstitialAd(activity)
        interstitialAd.adUnitId = adUnitId
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }
}
