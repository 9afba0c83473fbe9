/*
 * Settings screen that binds the group_quality radio buttons to SettingViewModel.gifQuality. The
 * saved value is checked before the listener is attached, so opening the screen writes nothing.
 * After that, each change is saved at once: radio_high as HIGH_QUALITY, any other choice as
 * LOW_QUALITY.
 */
package windy.gifmaker.ui.setting

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.RadioGroup

import windy.codebase.config.Const
import windy.gifmaker.R
import windy.toprank.ui.base.BaseActivity

/** Settings: the GIF quality, low or high. */
class SettingActivity : BaseActivity() {
    private lateinit var viewModel: SettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        viewModel = obtainViewModel(SettingViewModel::class.java)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val qualityGroup = findViewById<RadioGroup>(R.id.group_quality)
        qualityGroup.check(if (viewModel.gifQuality == Const.HIGH_QUALITY) R.id.radio_high else R.id.radio_low)
        qualityGroup.setOnCheckedChangeListener { _, checkedId ->
            viewModel.gifQuality = if (checkedId == R.id.radio_high) Const.HIGH_QUALITY else Const.LOW_QUALITY
        }
    }
}
