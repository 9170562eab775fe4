/*
 * Checks that the wallet package is installed and signed with the expected certificate. It then
 * sends merchant linking and payment calls either to MerchantGatewayActivity, or to
 * RenreRenInstallationActivity with a reason code when the wallet or its linking activity is
 * missing. findRenreRenApp is the shared gate: it calls getRenreRenVersionCode and, for linking,
 * resolveLinkingActivity, and returns an activity name with a status code. SdkConfig holds the
 * shared state: the context, the merchant id, the gateway name, and any token that
 * parseLinkingResult reads from the reply.
 */
@file:JvmName("RenreRenSdk")

package com.renreren.sdk.v2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.renreren.sdk.v2.activity.RenreRenInstallationActivity
import com.renreren.sdk.v2.activity.MerchantGatewayActivity
import com.renreren.sdk.v2.common.result.RenreRenLinkingResult
import com.renreren.sdk.v2.util.ActivityUtils
import com.renreren.sdk.v2.util.SdkConfig
import com.renreren.sdk.v2.data.LinkRequest
import com.renreren.sdk.v2.data.PaymentRequest

// Returns the installed version code, or 65535 when no signature of the package matches the expected one
@SuppressLint("PackageManagerGetSignatures", "WrongConstant")
@Throws(PackageManager.NameNotFoundException::class)
private fun PackageManager.getRenreRenVersionCode(): Int {
    // The package is queried with no flags first, so a missing package throws
    // NameNotFoundException here, which findRenreRenApp turns into status 2.
    val pi = getPackageInfo("com.beeasy.toppay", 0)
    val flagSignatures = PackageManager.GET_SIGNATURES
    val myPI = getPackageInfo("com.beeasy.toppay", flagSignatures)
    // The first signature whose hashCode equals the fixed value returns the version code; if none
    // matches, 65535 goes back and findRenreRenApp reports status 6.
    myPI.signatures.forEach {
        if (it.hashCode() == 971237025) {
            return pi.versionCode
        }
    }
    return 65535
}

/**
 * Looks for an activity in the wallet package that answers the linking action. With none, it
 * returns status 3; otherwise it stores the first match's class name as the SDK base URL and
 * returns that name with status 0.
 */
private fun resolveLinkingActivity(pm: PackageManager, vc: Int): Pair<String?, Int> {

    // Resolve Renreren Gateway Activity
    val intent = Intent()
    intent.action = "renreren.app.gateway.ACTION.LINKING"
    intent.setPackage("com.beeasy.toppay")
    val resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    if (resolveInfo == null || resolveInfo.size == 0) {
        return null to 3
    }

    // Configure SDK
    SdkConfig.configure(baseUrl = resolveInfo[0].activityInfo.name)

    return resolveInfo[0].activityInfo.name to 0
}

private fun <T : Any> startLinking(invoker: T, merchantId: String, userId: String) {

    val activity: Activity = ActivityUtils.toActivity(invoker) ?: throw NullPointerException()

    // 找到钱包首先
    val (appUrl, errorCode) = findRenreRenApp(activity, true)

    // 配置SDK的Base Url
    SdkConfig.configure(baseUrl = appUrl)

    // A non-null name means every check passed, so the request carries the gateway name and device
    // secret, and the return skips the install path.
    appUrl?.let {
        // 跳转到gateway！
        val request = LinkRequest(merchantId, userId, appUrl, deviceSecret = SdkConfig.deviceSecret)
        MerchantGatewayActivity.startFromInvoker(invoker, request)

        return
    }

    // 找不到钱包，这里根据不同的情况分别处理
    val request = when (errorCode) {
        // Status 2 becomes reason 4097 and status 3 becomes 4098; status 6 or any other code
        // launches nothing.
        2 -> LinkRequest(merchantId, userId, deviceSecret = SdkConfig.deviceSecret, reason = 4097)
        3 -> LinkRequest(merchantId, userId, deviceSecret = SdkConfig.deviceSecret, reason = 4098)
        else -> return // 其他原因，不执行跳转！
    }

    // 跳转到安装钱包Activity
    RenreRenInstallationActivity.launch(invoker, request)
}

// Second value: 0 found, 2 not installed, 3 out of date, 6 signature mismatch
@SuppressLint("PackageManagerGetSignatures")
fun findRenreRenApp(activity: Activity, isForLinking: Boolean): Pair<String?, Int> {

    val pm: PackageManager = activity.applicationContext.packageManager
    try {
        val vc = pm.getRenreRenVersionCode()
        if (vc == 65535) {
            return null to 6
        }

        // Callers that only need to know the wallet is installed and signed stop here, without the
        // activity query or any SdkConfig change.
        if (!isForLinking) {
            return null to 0
        }

        return resolveLinkingActivity(pm, vc)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return null to 2
}

fun <T : Any> linkToRenreRen(invoker: T, merchantId: String, userId: String) {

    val activity: Activity = ActivityUtils.toActivity(invoker) ?: throw NullPointerException()
    SdkConfig.configure(context = activity.applicationContext, appId = merchantId)

    startLinking(invoker, merchantId, userId)
}

fun parseLinkingResult(requestCode: Int, resultCode: Int, data: Intent?): RenreRenLinkingResult {
    // Any other request code or a non-OK result yields error code 1 with no token; a null data
    // Intent also leaves error code 1.
    if (requestCode != 43981 || resultCode != Activity.RESULT_OK) {
        return RenreRenLinkingResult(null, 1, null)
    }

    var token: String? = null
    var errorCode = 1
    var errorMessage: String? = null

    if (data != null) {
        errorCode = data.getIntExtra("com.renreren.KEY.ERROR_CODE", 1)
        token = data.getStringExtra("com.renreren.KEY.TOKEN")
        errorMessage = data.getStringExtra("com.renreren.KEY.ERROR_MSG")

        if (errorCode != 0 && errorMessage == null) {
            errorMessage = SdkConfig.getErrorMessage(errorCode)
        }
    }

    // The token is saved whenever present, whatever the error code.
    if (token != null) {
        SdkConfig.saveLinkingToken(token)
    }

    return RenreRenLinkingResult(token, errorCode, errorMessage)
}

fun <T : Any> payInRenreRen(invoker: T, request: PaymentRequest) {

    val activity: Activity = ActivityUtils.toActivity(invoker) ?: throw NullPointerException()

    // 找到钱包首先
    val (_, errorCode) = findRenreRenApp(activity, true)

    // 如果找到钱包，直接跳转到钱包，并执行操作！
    if (errorCode == 0) {
        MerchantGatewayActivity.start(activity, request)

        return
    }

    // The rebuilt request keeps only the token; userId, attempts, details, item and language fall
    // back to their defaults.
    val request2 = when (errorCode) {
        2 -> PaymentRequest(request.token, code = 4097)
        3 -> PaymentRequest(request.token, code = 4098)
        else -> return
    }

    // 找不到，跳转到安装钱包Activity
    RenreRenInstallationActivity.launchNewTask(invoker, request2)
}
