/*
 * Tests the payment SDK's linking and payment screens under Robolectric. Linking with no wallet
 * installed opens the installation screen, and backing out of it yields error code 2. Linking
 * through the merchant gateway forwards the request to the wallet component. The wallet's reply
 * arrives as a new intent and becomes a result that the caller parses. A payment whose billing
 * host cannot be reached ends with a failure status. Proxy properties set by the payment test are
 * cleared after every test.
 */
package com.renreren.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renreren.sdk.v2.activity.MerchantGatewayActivity;
import com.renreren.sdk.v2.activity.PaymentActivity;
import com.renreren.sdk.v2.activity.RenreRenInstallationActivity;
import com.renreren.sdk.v2.common.data.Order;
import com.renreren.sdk.v2.common.result.RenreRenLinkingResult;
import com.renreren.sdk.v2.data.LinkRequest;
import com.renreren.sdk.v2.data.PaymentRequest;
import com.renreren.sdk.v2.util.SdkConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class RenreRenSdkTest {

    /**
     * The Robolectric application, used for strings and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearProxy() {
        // The payment test points HTTPS at a proxy; clearing both properties keeps other tests
        // from inheriting it.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void linkingWithoutWalletOpensInstallationAndReturnsItsError() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // No wallet app is installed in the test environment, so linking must start the
        // installation screen for a result.
        RenreRenSdk.linkToRenreRen(caller, "merchant-1", "84901234567");

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(RenreRenInstallationActivity.class.getName(), started.intent.getComponent().getClassName());
        RenreRenInstallationActivity screen =
                Robolectric.buildActivity(RenreRenInstallationActivity.class, started.intent).setup().get();
        assertEquals(app.getString(R.string.airpaysdk_label_renreren_not_installed),
                ((TextView) screen.findViewById(R.id.tvMsg)).getText().toString());
        assertEquals(app.getString(R.string.airpaysdk_button_install),
                ((TextView) screen.findViewById(R.id.btnNextAction)).getText().toString());

        // Backing out must finish the screen with a result that parses as error 2, with no token
        // and the not-installed description.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        // The request code from the started intent is passed back so the parser treats this as a
        // linking answer.
        RenreRenLinkingResult result = RenreRenSdk.parseLinkingResult(started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(result.isSuccess());
        assertEquals(2, result.getErrorCode());
        assertNull(result.getLinkingToken());
        assertEquals(app.getString(R.string.airpaysdk_error_not_installed), result.getErrorDescription());
    }

    @Test
    public void walletAnswerReachesCallerAndIsParsed() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Configures the SDK with the application and null for every other setting before any
        // answer is relayed.
        SdkConfig.INSTANCE.configure(app, null, null, null);

        // Error code 0 with a token is a success: the token is returned and also saved in the
        // SDK's shared preferences.
        assertEquals("tok-1", relayAnswer(caller, new Intent()
                .putExtra("com.renreren.KEY.TOKEN", "tok-1")
                .putExtra("com.renreren.KEY.ERROR_CODE", 0)).getLinkingToken());
        assertEquals("tok-1", app.getSharedPreferences("com.renreren.sdk.v2.sp.name", Context.MODE_PRIVATE)
                .getString("sp_key_linking_token", null));

        RenreRenLinkingResult rejected = relayAnswer(caller, new Intent()
                .putExtra("com.renreren.KEY.ERROR_CODE", 5));
        assertEquals(5, rejected.getErrorCode());
        assertEquals(app.getString(R.string.airpaysdk_error_user_rejected), rejected.getErrorDescription());

        RenreRenLinkingResult withMessage = relayAnswer(caller, new Intent()
                .putExtra("com.renreren.KEY.ERROR_CODE", 7)
                .putExtra("com.renreren.KEY.ERROR_MSG", "card refused"));
        assertEquals(7, withMessage.getErrorCode());
        assertEquals("card refused", withMessage.getErrorDescription());

        // Results for other requests or cancelled ones are not linking answers.
        assertEquals(1, RenreRenSdk.parseLinkingResult(1, Activity.RESULT_OK, new Intent()
                .putExtra("com.renreren.KEY.ERROR_CODE", 0)).getErrorCode());
        // A result for an unrelated request code, or a cancelled result with no data, parses as
        // error code 1 rather than as a wallet answer.
        assertEquals(1, RenreRenSdk.parseLinkingResult(43981, Activity.RESULT_CANCELED, null).getErrorCode());
    }

    /** Runs the gateway the way the SDK starts it, with the wallet answering by a new intent. */
    private RenreRenLinkingResult relayAnswer(Activity caller, Intent answer) {
        // The gateway must start exactly the component named here, passing the merchant id and the
        // caller's package name.
        LinkRequest request = new LinkRequest("merchant-1", "84901234567", "com.beeasy.toppay.Gateway", "secret", 4096);
        MerchantGatewayActivity.startFromInvoker(caller, request);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();

        ActivityController<MerchantGatewayActivity> gateway =
                Robolectric.buildActivity(MerchantGatewayActivity.class, started.intent).setup();
        // setup() runs the gateway's creation, which starts the wallet activity at once.
        Intent toWallet = shadowOf(gateway.get()).getNextStartedActivity();
        assertEquals(new ComponentName("com.beeasy.toppay", "com.beeasy.toppay.Gateway"), toWallet.getComponent());
        assertEquals("merchant-1", toWallet.getStringExtra("com.renreren.KEY.MERCHANT_ID"));
        assertEquals(app.getPackageName(), toWallet.getStringExtra("com.renreren.KEY.MERCHANT_PROCESS"));

        // Delivering the answer as a new intent must finish the gateway with a result that carries
        // the answer.
        gateway.newIntent(answer);

        assertTrue(gateway.get().isFinishing());
        return RenreRenSdk.parseLinkingResult(started.requestCode,
                shadowOf(gateway.get()).getResultCode(), shadowOf(gateway.get()).getResultIntent());
    }

    @Test
    public void paymentEndsWithFailureWhenBillingHostIsUnreachable() throws Exception {
        // The billing host is reached through a proxy on a closed local port: no DNS, no outside call.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Binding port 0 yields a free port, and closing it before use leaves nothing
            // listening there, so the proxy connection fails locally.
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        SdkConfig.INSTANCE.configure(app, null, null, null);
        Order order = new Order();
        order.setOrderId("B-1");
        order.setCurrency("VND");
        order.setPayableAmount(50000L);
        PaymentRequest request = new PaymentRequest(null, "84901234567", 2, order, null, "en", 4096);

        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra("key_request_data", request)).setup().get();
        // Sleeps in 20 ms steps and drains the main looper so work posted back from the failed
        // call can run, giving up after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(screen.isFinishing());
        // Failure is reported as RESULT_OK with status 99 under "order_staus"; -1 is the default
        // used if that extra is missing.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(99, shadowOf(screen).getResultIntent().getIntExtra("order_staus", -1));
    }
}
