/*
 * Asks the user to install or update a companion app, then passes the original request on once
 * that app is detected. The serializable request from launch or launchNewTask picks the message,
 * the button label and the initial errorCode. The first button tap opens the store page and starts
 * watching for the install: on API 26 and later it polls PackageManager change serials through
 * PackageCheckTask, and below that it registers InstallReceiver. After launchAppFinder sets
 * awaitingInstall, the next tap forwards the request to MerchantGatewayActivity. Back or the
 * action bar returns RESULT_OK with an error code and message, and the shared handler is cleared
 * on both finish and destroy.
 */
package com.renreren.sdk.v2.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.ChangedPackages
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import com.renreren.sdk.v2.findRenreRenApp
import com.renreren.sdk.v2.R
import com.renreren.sdk.v2.activity.view.RenreRenActionBar
import com.renreren.sdk.v2.data.LinkRequest
import com.renreren.sdk.v2.data.Message2
import com.renreren.sdk.v2.receiver.InstallReceiver
import com.renreren.sdk.v2.util.ActivityUtils
import com.renreren.sdk.v2.util.SdkConfig
import java.lang.ref.WeakReference

class RenreRenInstallationActivity : BaseActivity(), RenreRenActionBar.ActionBarListener {

  /**
   * Throws if the "key_request_data" extra is missing or not a Message2. Both launch
   * helpers always set it.
   */
  private val requestData: Message2 by lazy {
    intent.getSerializableExtra("key_request_data") as Message2
  }

  /**
   * Each run checks once and, if the package is not found, posts a fresh task 500 ms later; the
   * chain stops when the package appears or the activity is gone. The activity is held weakly, so
   * a pending post does not keep a closed screen in memory.
   */
  @TargetApi(Build.VERSION_CODES.O)
  class PackageCheckTask(activity: RenreRenInstallationActivity): Runnable {

    companion object {

      /**
       * Queries serial, then serial+1, and so on until a query returns null, and returns the first
       * non-null answer. For example, with changeSerial 0, if calls with 0 and 1 return data and 2
       * returns null, the result is from 0 and changeSerial becomes 2. The next poll starts there.
       */
      private fun findChangedPackages(
          activity: RenreRenInstallationActivity?,
          packageManager: PackageManager?
      ): ChangedPackages? {
        var result: ChangedPackages? = null
        if (null != activity && null != packageManager) {
          // Start iterating from last handled serial number.
          var serial = activity.changeSerial
          var changedPackages: ChangedPackages?
          do {
            changedPackages = packageManager.getChangedPackages(serial)
            if (null != changedPackages) {
              serial++
              if (null == result) {
                result = changedPackages
              }
            }
          } while (null != changedPackages)
          // Save last handled serial number if any changes were found.
          if (serial > activity.changeSerial) {
            activity.changeSerial = serial
          }
        }
        return result
      }

    }

    /**
     * Members and overrides.
     */
    var activityRef: WeakReference<RenreRenInstallationActivity> = WeakReference(activity)

    override fun run() {
      val activity = activityRef.get()
      val changedPackages = findChangedPackages(activity, activity?.packageManager)
      // A null batch or a null name list counts as not installed.
      val installed = changedPackages?.packageNames?.any { it == "com.beeasy.toppay" } ?: false
      if (null != activity && !activity.isDestroyed) {
        if (installed) {
          activity.launchAppFinder()
        } else {
          activity.handler.postDelayed(PackageCheckTask(activity), 500)
        }
      }
    }


  }

  /**
   * Last processed change's serial.
   */
  var changeSerial: Int = 0

  /**
   * Set only by launchAppFinder. It switches the button from opening the store to forwarding the
   * request, and it makes buildResultIntent report code 5.
   */
  var awaitingInstall: Boolean = false

  /**
   * View references.
   */
  lateinit var actionBar: RenreRenActionBar

  lateinit var messageView: TextView
  lateinit var helpView: TextView
  lateinit var nextButton: TextView

  /**
   * Members and overrides.
   */
  var installReceiver = InstallReceiver(this)

  /**
   * Starts at 1 and is replaced in onCreate by 2 or 3 depending on the request code. It is
   * reported unless awaitingInstall is set.
   */
  var errorCode = 1

  /**
   * Created without a looper argument, so it binds to the looper of the thread that builds the
   * activity, and posted checks run there.
   */
  val handler: Handler = Handler()

  override fun getStatusBarColor(): Int {
    return R.color.status_bar_dark_blue
  }

  override fun getLayoutRes(): Int {
    return R.layout.activity_renreren_installation
  }

  override fun showBlankView() {
    // Keeps further taps from opening the store again and starting a second watch while one is in
    // progress.
    nextButton.isEnabled = false
  }

  override fun hideBlankView() {
    nextButton.text = getString(R.string.airpaysdk_button_continue)
    nextButton.isEnabled = true
  }

  override fun initViews() {
    actionBar = findViewById(R.id.actionBar)
    actionBar.setListener(this)

    messageView = findViewById(R.id.tvMsg)
    helpView = findViewById<TextView>(R.id.tvHelp).also { view -> view.setOnClickListener { InformativeWebViewActivity.start(this, getHelpUrl()) } }
    nextButton = findViewById<TextView>(R.id.btnNextAction).also {
      it.setOnClickListener {
        if (awaitingInstall) {
          val requestData = requestData
          if (requestData is LinkRequest) {
            // Link requests get the current SDK base URL as their gateway before they are
            // forwarded.
            requestData.renreRenGateway = SdkConfig.baseUrl
          }
          MerchantGatewayActivity.start(this, requestData)
          finish()
        } else {
          val intent = Intent(
              "android.intent.action.VIEW",
              Uri.parse("market://details?id=com.beeasy.toppay")
          )
          // getChangedPackages is only available from API 26, so older devices depend on the
          // broadcast receiver.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handler.postDelayed(PackageCheckTask(this), 500)
          } else {
            registerInstallReceiver()
          }
          showBlankView()
          startActivity(intent)
        }
      }
    }

    // Request code 4097 selects the not-installed text with an install button, and 4098 selects
    // the not-updated text with an update button. Any other code keeps the layout's default texts.
    when (requestData.code) {
      4097 -> {
        messageView.text = getString(R.string.airpaysdk_label_renreren_not_installed)
        nextButton.text = getString(R.string.airpaysdk_button_install)
      }
      4098 -> {
        messageView.text = getString(R.string.airpaysdk_label_renreren_not_updated)
        nextButton.text = getString(R.string.airpaysdk_button_update)
      }
      else -> {
        // Do nothing.
      }
    }
  }

  // The help page only exists for the "vn" region.
  private fun getHelpUrl(): String {
    return when ("vn") {
      "vn" -> "https://www.wallet.example/faqs/ung-dung/#lam-the-nao-de-dang-ky"
      else -> ""
    }
  }

  private fun unregisterInstallReceiver() {
    // unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
    // as on the polling path. Catching it lets onDestroy call this every time.
    try {
      unregisterReceiver(installReceiver)
    } catch (e: IllegalArgumentException) {
    }
  }

  private fun registerInstallReceiver() {
    registerReceiver(installReceiver, InstallReceiver.getIntentFilter())
  }

  override fun onActionBarClick() {
    finishWithResult()
  }

  private fun buildResultIntent(): Intent {
    val intent = Intent()
    val errorCode: Int
    val errorMessage: String
    // For example, a request with code 4097 reports 2 before detection, and any request reports 5
    // after detection.
    if (awaitingInstall) {
      errorCode = 5
      errorMessage = SdkConfig.getErrorMessage(errorCode)
    } else {
      errorCode = this.errorCode
      errorMessage = SdkConfig.getErrorMessage(errorCode)
    }
    intent.putExtra("com.renreren.KEY.ERROR_CODE", errorCode)
    intent.putExtra("com.renreren.KEY.ERROR_MSG", errorMessage)
    return intent
  }

  private fun finishWithResult() {
    // Removes pending PackageCheckTask posts so none of them runs after the result is set.
    handler.removeCallbacksAndMessages(null)
    setResult(Activity.RESULT_OK, buildResultIntent())
    finish()
  }

  fun launchAppFinder() {
    hideBlankView()
    awaitingInstall = true
    findRenreRenApp(this, true)
  }

  override fun onBackPressed() {
    finishWithResult()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    when (requestData.code) {
      4097 -> errorCode = 2
      4098 -> errorCode = 3
      else -> {
        // Do nothing.
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops the polling chain and unregisters the receiver, so nothing calls back into the
    // destroyed activity.
    handler.removeCallbacksAndMessages(null)
    unregisterInstallReceiver()
  }

  companion object {

    @JvmStatic
    fun <T : Any> launch(invoker: T, requestData: Message2) {
      // Throws NullPointerException when the invoker cannot be resolved to an Activity. The screen
      // is started for a result, so the invoker receives the error extras.
      val activity = ActivityUtils.toActivity(invoker)
          ?: throw NullPointerException()
      val intent = Intent(activity, RenreRenInstallationActivity::class.java)
      intent.putExtra("key_request_data", requestData)
      ActivityUtils.startActivityForResultCompat(invoker, intent)
    }

    /**
     * Launches the installation screen, forwarding the result to the caller.
     */
    @JvmStatic
    fun <T : Any> launchNewTask(invoker: T, requestData: Message2) {
      val activity = ActivityUtils.toActivity(invoker)
          ?: throw NullPointerException()
      val intent = Intent(activity, RenreRenInstallationActivity::class.java)
      intent.putExtra("key_request_data", requestData)
      // FLAG_ACTIVITY_FORWARD_RESULT hands the invoking activity's own result target to this
      // screen, so the error extras go to whoever started the invoker.
      intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
      ActivityUtils.startActivityInNewTask(invoker, intent)
    }

  }

}
