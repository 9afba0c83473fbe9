/*
 * Bottom sheet listing share targets, where each row's click is passed to one ShareListener set
 * through setShareListener. Every call goes through a null-safe share?, so clicks with no listener
 * set do nothing. The listener is dropped on dismiss, so a caller must set it again before each
 * showing.
 */
package windy.gifmaker.ui.home.gifdetail.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import windy.gifmaker.R

class ShareDialog : BottomSheetDialogFragment() {
  private var share: ShareListener? = null
  /**
   * Pixel values applied as padding to the inflated sheet in onCreateView: 50 on the left and
   * right, 500 at the bottom and none at the top.
   */
  private var marginBottom = 500
  private var marginLeftRight = 50
  
  interface ShareListener {
    fun onFacebookShare()
    
    fun onGetLinkShare()
    
    fun onMessengerShare()
    
    fun onNormalShare()
    
    fun onRedditShare()
    
    fun onTwitterShare()
    
    fun onViberShare()
    
    fun onWhatsappShare()
  }
  
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.dialog_share, container, false)
    // setPadding takes pixels, so how large these margins look on screen depends on the screen
    // density.
    view.setPadding(marginLeftRight, 0, marginLeftRight, marginBottom)
    view.findViewById<LinearLayout>(R.id.share_fb).setOnClickListener { share?.onFacebookShare() }
    view.findViewById<LinearLayout>(R.id.share_messenger).setOnClickListener { share?.onMessengerShare() }
    view.findViewById<LinearLayout>(R.id.share_twitter).setOnClickListener { share?.onTwitterShare() }
    view.findViewById<LinearLayout>(R.id.share_whatsapp).setOnClickListener { share?.onWhatsappShare() }
    view.findViewById<LinearLayout>(R.id.share_viber).setOnClickListener { share?.onViberShare() }
    view.findViewById<LinearLayout>(R.id.share_reddit).setOnClickListener { share?.onRedditShare() }
    view.findViewById<LinearLayout>(R.id.share_get_link).setOnClickListener { share?.onGetLinkShare() }
    view.findViewById<LinearLayout>(R.id.normal_share).setOnClickListener { share?.onNormalShare() }
    
    return view
  }
  
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return super.onCreateDialog(savedInstanceState)
  }
  
  override fun onDismiss(dialog: DialogInterface?) {
    super.onDismiss(dialog)
    // Clearing the reference stops the fragment from holding the caller after the sheet closes,
    // and any later clicks become no-ops.
    share = null
  }
  
  fun setShareListener(sh: ShareListener) {
    this.share = sh
  }
}
