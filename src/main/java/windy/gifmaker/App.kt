package windy.gifmaker

import android.app.Application

import windy.gifmaker.data.DataManager

/** Hands the data manager the context that its preferences and database need. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        DataManager.init(this)
    }
}
