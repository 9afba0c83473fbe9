/*
 * Shows one GIF whose ImageItem arrives in the launching intent's extras, with tag chips, a
 * horizontal strip of related GIFs, a favorite toggle, a quality switch, share, copy-link and
 * download actions, plus banner and interstitial ads. The image, viewModel and relatedAdapter are
 * lateinit, so onCreate must set them before calling updateTag, loadImage, updateRelated and
 * updateFavoriteState. Display works in two layers: loadImage puts a small preview into
 * imv_image_detail_fake and a larger GIF into imv_image_detail, then fades the preview out once
 * the larger one is ready. Each finished large load also writes its bytes to temp.gif, and
 * shareImage sends that file, so a share carries whichever GIF last finished loading.
 */
package windy.gifmaker.ui.home.gifdetail

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.Transition
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

import kotlinx.android.synthetic.main.activity_gif_detail.*

import windy.codebase.config.Const
import windy.gifmaker.R
import windy.gifmaker.data.local.db.FavoriteEntity
import windy.gifmaker.data.model.tenor.ImageItem
import windy.gifmaker.data.service.DownloadHelper
import windy.gifmaker.ui.adv.AdvTask
import windy.gifmaker.ui.base.view.RecyclerItemTouchListener
import windy.gifmaker.ui.home.gifdetail.view.ShareDialog
import windy.gifmaker.utils.FileUtils
import windy.toprank.ui.base.BaseActivity

class GIFDetailActivity : BaseActivity() {
    private fun refreshAd() {}

    /**
     * Holds the view model's stored quality setting from onCreate onward. It picks both the
     * adapter's image size and which pair of renditions loadImage fetches first.
     */
    private var gifQuality = Const.LOW_QUALITY

    private lateinit var viewModel: GIFDetailViewModel
    private lateinit var relatedAdapter: RelatedGIFAdapter
    private lateinit var image: ImageItem
    /**
     * Local mirror of the favorite state. The button handler flips it before choosing whether to
     * add or remove, and updateFavoriteState sets it to true when the stored entry arrives.
     */
    private var isFavor = false
    private var dialog: ShareDialog? = null
    /**
     * The most recent full-size Glide target, kept so the next loadImage call can clear it before
     * starting a new one.
     */
    private var fullTarget: BaseTarget<GifDrawable>? = null

    private var nativeAd: UnifiedNativeAd? = null

    /**
     * Cross-fading is enabled so the outgoing and incoming drawables both fade, rather than the
     * new one simply drawing over the old.
     */
    private val factory = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gif_detail)


        viewModel = obtainViewModel(GIFDetailViewModel::class.java)
        gifQuality = viewModel.getGifQuality()
        initView()

        // The caller must supply "image_item". Every later step reads image and would fail on an
        // uninitialised lateinit if it were missing.
        val bundle = intent.extras
        val trans = bundle.getString("transaction_name")
        image = bundle.getParcelable("image_item")

        imv_image_detail.transitionName = trans

        // The adapter has to exist before updateRelated runs, because that method begins by
        // clearing its list.
        relatedAdapter = RelatedGIFAdapter(this, gifQuality)
        list_related.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list_related.adapter = relatedAdapter
        list_related.addOnItemTouchListener(object : RecyclerItemTouchListener(this@GIFDetailActivity) {
            override fun onItemClick(view: View, position: Int) {
                // A tapped related item opens a fresh detail screen and finishes this one, so
                // browsing related GIFs replaces the screen instead of stacking one screen per
                // tap.
                val intent = Intent(baseContext, GIFDetailActivity::class.java)
                intent.putExtra("transaction_name", "abc")
                intent.putExtra("image_item", relatedAdapter.list[position])
                this@GIFDetailActivity.startActivity(intent)
                finish()
            }

            override fun onItemLongPress(view: View, position: Int) {
            }
        })

        updateTag()
        loadImage(gifQuality)
        updateRelated()
        updateFavoriteState()

        favorite_button.setOnClickListener {
            isFavor = !isFavor

            if (isFavor)
                addToFavorite()
            else
                removeFromFavorite()
        }


        // When the stored setting is already high quality, the switch would have nothing to
        // upgrade to, so it and its label are hidden.
        if (gifQuality == Const.HIGH_QUALITY) {
            switch_quality.visibility = View.GONE
            tv_hq.visibility = View.GONE

        } else {
            switch_quality.visibility = View.VISIBLE
            tv_hq.visibility = View.VISIBLE
        }

        // The preview layer is made opaque again so it covers the image while the other quality
        // loads. The new full-size result then fades it out.
        switch_quality.setOnCheckedChangeListener { _, b ->
            imv_image_detail_fake.animate().alpha(1f)

            if (b) {
                loadImage(Const.HIGH_QUALITY)
            } else {
                loadImage(Const.LOW_QUALITY)
            }
        }

        btn_send.setOnClickListener {
            showSharingDialog()
        }

        // Counts of 4, 10, 16 and so on satisfy the modulo test, so an interstitial appears on
        // every sixth opening. The counter is stored before the next opening whether or not an ad
        // was shown.
        val numberDetailShow = viewModel.getNumberOpenDetail()
        if (numberDetailShow % 6 == 4) {
            AdvTask(this, getString(R.string.adv_interstitial)).execute()
        }
        viewModel.setNumberOpenDetail(numberDetailShow + 1)
        loadAdvBanner()
    }

    /**
     * A new dialog is created on each call and kept in the field, so the share helpers can dismiss
     * whichever one is showing.
     */
    private fun showSharingDialog() {
        dialog = ShareDialog()
        dialog?.setShareListener(object : ShareDialog.ShareListener {
            override fun onMessengerShare() {
                // Each share target below passes a fixed package name so the send intent goes
                // straight to that app. The normal share passes an empty string, which leaves the
                // intent unrestricted.
                shareImage("com.facebook.orca")
            }

            override fun onFacebookShare() {
                shareImage("com.facebook.katana")
            }

            override fun onTwitterShare() {
                shareImage("com.twitter.android")
            }

            override fun onWhatsappShare() {
                shareImage("com.whatsapp")
            }

            override fun onViberShare() {
                shareImage("com.viber.voip")
            }

            override fun onRedditShare() {
                shareImage("com.reddit.frontpage")
            }

            override fun onGetLinkShare() {
                val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The copied link is the first media entry's full gif URL, not the rendition
                // currently on screen.
                val clip = ClipData.newPlainText("Image Link", image.media[0].gif.url)
                clipboard.primaryClip = clip

                Toast.makeText(baseContext, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                dialog?.dismiss()
            }

            override fun onNormalShare() {
                shareImage("")
            }
        })

        dialog?.show(supportFragmentManager, "show_share_app")
    }

    private fun addToFavorite() {
        viewModel.addGIFToFavorite(image)
        favorite_button.setImageResource(R.drawable.ic_favorite_selected)
        Toast.makeText(this, "Added to favorite", Toast.LENGTH_SHORT).show()
    }

    private fun removeFromFavorite() {
        // Removal goes by id, while adding passes the whole item.
        viewModel.removeFavorite(image.id)
        favorite_button.setImageResource(R.drawable.ic_favorite)
        Toast.makeText(this, "Removed from favorite", Toast.LENGTH_SHORT).show()
    }

    private fun initView() {
        window.setBackgroundDrawableResource(R.drawable.background_normal)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this@GIFDetailActivity, R.color.color_blue)
        }

        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this@GIFDetailActivity, R.color.color_white))
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this@GIFDetailActivity, R.color.color_white))
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }

    }

    private fun updateTag() {
        // Up to four tags fill the four chips, and any extra tags are ignored. With two tags, for
        // example, tag_1 and tag_2 get text, while tag_3 and tag_4 are set to GONE.
        val tags = viewModel.getListTag(image.itemurl)

        supportActionBar?.title = ""

        if (tags.size >= 1)
            tag_1.text = tags[0]
        else
            tag_1.visibility = View.GONE

        if (tags.size >= 2)
            tag_2.text = tags[1]
        else
            tag_2.visibility = View.GONE

        if (tags.size >= 3)
            tag_3.text = tags[2]
        else
            tag_3.visibility = View.GONE

        if (tags.size >= 4)
            tag_4.text = tags[3]
        else
            tag_4.visibility = View.GONE
    }

    /**
     * The stream runs on the io scheduler and delivers on the main thread. Only an emitted entity
     * changes anything, marking the item as favorite, and no error consumer is given.
     */
    private fun updateFavoriteState() {
        composite.add(viewModel.isFavorite(image.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { _: FavoriteEntity? ->
                    isFavor = true
                    favorite_button.setImageResource(R.drawable.ic_favorite_selected)
                }))
    }

    /**
     * The quality picks a preview and full pair from the first media entry. For HIGH_QUALITY that
     * is tinygif under gif, and for any other value nanogif under tinygif.
     */
    private fun loadImage(quality: Int) {
        val urlHigh: String
        val urlLow: String
        if (quality == Const.HIGH_QUALITY) {
            urlLow = image.media[0].tinygif.url
            urlHigh = image.media[0].gif.url
        } else {
            urlLow = image.media[0].nanogif.url
            urlHigh = image.media[0].tinygif.url
        }

        val target: BaseTarget<GifDrawable> = object : BaseTarget<GifDrawable>() {
            override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                // The preview fades to transparent over 800 ms, uncovering the full GIF set just
                // below.
                val animator = imv_image_detail_fake.animate().alpha(0f)
                animator.duration = 800L
                imv_image_detail.setImageDrawable(resource)
                resource.start()
                // The file is overwritten on every successful load, so it holds the last GIF
                // shown. Without write permission there is no folder, and the GIF still shows.
                try {
                    saveGifToTemp(resource)
                } catch (e: IOException) {
                    Log.d("windy.f", "temp not saved: ${e.message}")
                }
            }

            override fun getSize(cb: SizeReadyCallback) {
                // Asking for the original size makes Glide skip measuring a view and decode at the
                // source dimensions. This is also why there is never a pending size callback for
                // removeCallback to drop.
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            }

            override fun removeCallback(cb: SizeReadyCallback) {

            }
        }

        // A new target each time, so the last one's request is cleared here, or its late result
        // would replace this quality's.
        fullTarget?.let { Glide.with(this).clear(it) }
        fullTarget = target
        Glide.with(this)
                .asGif()
                .load(urlHigh)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .into(target)

        // The preview goes straight into the fake view through Glide's own view target, so Glide
        // replaces any earlier request on that view by itself.
        Glide.with(this)
                .asGif()
                .load(urlLow)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .into(imv_image_detail_fake)
    }

    @SuppressLint("CheckResult")
    private fun updateRelated() {
        relatedAdapter.clearList()
        // The related query uses the same tag list as the chips. Results are appended after the
        // clear, and a failure is only logged, leaving the strip empty.
        composite.add(viewModel.getRelatedGif(viewModel.getListTag(image.itemurl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { t: List<ImageItem> ->
                    relatedAdapter.addToList(t)

                }, Consumer { throwable -> Log.d("windy.f", throwable.message) }))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                shareImage("")
            }

            R.id.action_download -> {
                // The download is skipped when a file named after the item id already exists. For
                // an id of 42 that is "42.gif" at the path FileUtils resolves.
                if (FileUtils.fileIsExist("${image.id}.gif"))
                    Toast.makeText(this, "The picture is already downloaded !", Toast.LENGTH_SHORT).show()
                else
                    startDownload()

            }
        }

        // The call is passed to the superclass after handling, so other items such as home still
        // get their default behaviour.
        return super.onOptionsItemSelected(item)
    }

    private fun startDownload() {
        val downloadHelper = DownloadHelper(this)
        downloadHelper.downloadListener = object : DownloadHelper.DownloadListener {
            override fun onDownloadDone() {
                Toast.makeText(baseContext, "The picture is saved in sdcard !", Toast.LENGTH_SHORT).show()
            }
        }

        val path = FileUtils.getFullPath("${image.id}.gif")
        // The tinygif rendition is downloaded, whatever the current quality setting or switch
        // state.
        downloadHelper.downloadImage(image.media[0].tinygif.url, path, true)
    }

    fun shareImage(packageName: String) {
        try {
            // This is the file saveGifToTemp writes on each finished full-size load. Sharing
            // before the first load completes sends whatever temp.gif already holds.
            val path = FileUtils.getFullPath("temp.gif")

            val file = File(path)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val uri: Uri
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "windy.gifmaker", file)
            } else {
                uri = Uri.fromFile(file)
            }
            if (packageName != "")
                shareIntent.`package` = packageName

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = "image/*"
            // Restricting the intent to an app that is not installed throws
            // ActivityNotFoundException, which becomes a toast. The dialog is dismissed in either
            // case.
            startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show()
        }

        dialog?.dismiss()

    }

    fun shareImageLink(packageName: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Unlike shareImage, the package is always set here, and the text sent is the gif URL
        // rather than a file.
        shareIntent.`package` = packageName
        shareIntent.putExtra(Intent.EXTRA_TEXT, image.media[0].gif.url)
        shareIntent.type = "text/plain"


        startActivity(shareIntent)
    }

    fun saveGifToTemp(drawable: GifDrawable) {
        // The buffer holds the GIF's encoded bytes, which are written out unchanged as a .gif
        // file.
        val buffer = drawable.buffer
        val path = FileUtils.getFullPath("temp.gif")
        val fos = FileOutputStream(path)
        // The array is sized to the full capacity. The duplicate shares the bytes but has its own
        // position, so clearing it and reading all the bytes leaves the drawable's own buffer
        // position untouched.
        val imgData = ByteArray(buffer.capacity())
        (buffer.duplicate().clear() as ByteBuffer).get(imgData)
        fos.write(imgData, 0, imgData.size)
        fos.close()
    }

    /**
     * Populates a [UnifiedNativeAdView] object with data from a given
     * [UnifiedNativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        adView.mediaView = adView.findViewById(R.id.ad_media) as MediaView?

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // The headline is guaranteed to be in every UnifiedNativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // Missing text assets are made INVISIBLE, which keeps their layout space so the other
            // views stay in place.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        // A missing icon is set to GONE rather than INVISIBLE, so its space collapses.
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        val vc = nativeAd.videoController

        // The empty callbacks object overrides none of the lifecycle events.
        if (vc.hasVideoContent()) {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {}
        }
    }

    override fun onDestroy() {
        if (nativeAd != null) {
            // The ad is released before super.onDestroy, while the activity still exists.
            nativeAd?.destroy()
        }

        super.onDestroy()
    }

    fun loadAdvBanner() {
        val adView: AdView = findViewById(R.id.adv_detail_banner)
        val extras = Bundle()
        // The "T" value passed as an AdMob network extra caps the banner's maximum ad content
        // rating at teen.
        extras.putString("max_ad_content_rating", "T")

        val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        adView.loadAd(adRequest)
    }

}
