/*
 * Drives HomeActivity's login screens under Robolectric against the backend started before each
 * test. It covers the email and password form, the six-digit code form, phone-number login with
 * its country picker, password reset and the release-info shortcut. Each test sets the static
 * AppConstants.PRODUCT_TYPE through start before the activity is built, and the @After hook puts
 * it back to 6 so no value leaks into the next test. Login answers arrive asynchronously, so the
 * helpers type and click, then wait on an error label or the home layout rather than asserting at
 * once.
 */
package com.drateno.chat.ui.activity;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.click;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.text;
import static com.drateno.chat.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.digit.ping.R;
import com.drateno.chat.TestSupport;
import com.drateno.chat.custom.OtpView;
import com.drateno.chat.releaseinfo.ReleaseDetails;
import com.drateno.chat.ui.fragments.ForgotPasswordFragment;
import com.drateno.chat.ui.fragments.PhoneNumberLoginFragment;
import com.drateno.chat.utils.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityLoginTest {

    /**
     * The activity under test; start builds it, and one test replaces it mid-way, so every helper
     * reads views from whichever instance is current.
     */
    private HomeActivity activity;

    @Before
    public void startBackend() throws Exception {
        // Runs before every test so each one talks to a prepared backend; the returned object is
        // not needed here.
        TestSupport.backend();
    }

    @After
    public void resetProductType() {
        // PRODUCT_TYPE is a static shared by every test in the run, so a test that starts with 1
        // would otherwise change the screens the next test sees.
        AppConstants.PRODUCT_TYPE = 6;
    }

    private void start(int productType) {
        // Written before the activity is built, so the value is already in place while setup runs.
        AppConstants.PRODUCT_TYPE = productType;
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets queued UI work finish so the first typed text and clicks land on settled views.
        idle();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void awaitHome(final String name) throws Exception {
        // Waits for the home layout to become visible, then checks that the user label contains
        // the expected name; contains allows other text around the name.
        await(() -> activity.findViewById(R.id.homeLL).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.homeUserTV).contains(name));
    }

    private void awaitError(final String message) throws Exception {
        // message.equals(...) is written this way round so a label with no text yet simply keeps
        // the wait going.
        await(() -> message.equals(text(activity, R.id.phoneNumberErrorMsgTV)));
    }

    /**
     * Both fields are overwritten on every call, so one test can retry on the same form with new
     * values.
     */
    private void login(String user, String password) {
        type(activity, R.id.wacLoginUserNameET, user);
        type(activity, R.id.wacLoginPasswordET, password);
        click(activity, R.id.loginTV);
    }

    private void typeCode(String code) {
        ((EditText) ((OtpView) activity.findViewById(R.id.otpView)).getChildAt(0)).setText(code);
        idle();
    }

    @Test
    public void employeeLoginChecksItsFieldsThenGoesHome() throws Exception {
        start(6);
        // An empty user name gets its own empty-field message, and a name without a domain gets
        // the validation message.
        login("", "Secret123");
        awaitError(string(R.string.msg_empty_email_id));
        login("asha.rao", "Secret123");
        awaitError(string(R.string.err_email_validation));
        // A too-short password and a wrong password both show invalid_credentials, so the two
        // failures look the same to the user.
        login("asha.rao@ping.example", "short");
        awaitError(string(R.string.invalid_credentials));
        login("asha.rao@ping.example", "Wrong1234");
        awaitError(string(R.string.invalid_credentials));
        login("asha.rao@ping.example", "Secret123");
        awaitHome("Asha Rao");

        // A freshly built activity opens straight onto home, which shows that the login outlives
        // the activity instance.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeLL).getVisibility());
    }

    @Test
    public void customerCodeLoginRefusesAShortCode() throws Exception {
        start(6);
        // Five digits, one short of six; the error is asserted right after the click with no wait,
        // so the refusal happens at once.
        typeCode("24681");
        click(activity, R.id.verifyOTPBtn);
        assertEquals(string(R.string.err_invalid_otp), text(activity, R.id.otpErrorMsgTV));
        typeCode("246810");
        click(activity, R.id.verifyOTPBtn);
        awaitHome("Ravi Kumar");
    }

    @Test
    public void brandLoginShowsTheFailureOrGoesHome() throws Exception {
        start(1);
        login("vikram.singh@ping.example", "Secret999");
        awaitError(string(R.string.invalid_credentials));
        login("vikram.singh@ping.example", "Secret456");
        awaitHome("Vikram Singh");
    }

    @Test
    public void anErrorAnswerWithNoBodyShowsTheLoginFailure() throws Exception {
        // Port 0 lets the system choose a free loopback port; the real port is read back from
        // getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 makes HttpServer send the 404 with no body at all, which is the case
            // under test.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            start(1);
            // Redirected after start and before login, so the activity is built as usual and the
            // login request then goes to this server.
            AppConstants.imsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ims";
            login("vikram.singh@ping.example", "Secret456");
            awaitError(string(R.string.err_login_failed));
            // The progress bar must be hidden again once the failure is shown.
            assertEquals(View.GONE, activity.findViewById(R.id.loginProgressPB).getVisibility());
        } finally {
            // Stopped in finally so the port is released even when an await or assert fails.
            server.stop(0);
        }
    }

    @Test
    public void phoneNumberLoginVerifiesTheCode() throws Exception {
        start(1);
        click(activity, R.id.validateMobileTV);
        click(activity, R.id.phoneLoginCountryCodeTV);
        ListView countries = activity.findViewById(R.id.countryPickerLV);
        // The country list fills its container's full height.
        assertEquals(activity.findViewById(R.id.phoneLoginCountryPickerFragmentContainerRL).getHeight(), countries.getHeight());
        // Position 2 yields +44 and position 0 yields +91, as the assertions below check.
        countries.performItemClick(null, 2, 0);
        idle();
        assertEquals("+44", text(activity, R.id.phoneLoginCountryCodeTV));
        click(activity, R.id.phoneLoginCountryCodeTV);
        ((ListView) activity.findViewById(R.id.countryPickerLV)).performItemClick(null, 0, 0);
        idle();
        assertEquals("+91", text(activity, R.id.phoneLoginCountryCodeTV));

        // Four digits are refused with a toast; the ten-digit number that follows is accepted.
        type(activity, R.id.phoneLoginPhoneInputET, "9876");
        click(activity, R.id.phoneLoginVerifyTV);
        assertEquals(string(R.string.error_msg_invalid_mobile_number), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phoneLoginPhoneInputET, "9876543210");
        click(activity, R.id.phoneLoginVerifyTV);
        // The code screen replaces the phone form asynchronously, so the test waits for its info
        // view to exist.
        await(() -> activity.findViewById(R.id.verifyOtpInfoTV) != null);
        assertTrue(text(activity, R.id.verifyOtpInfoTV).contains("Ping Works"));
        typeCode("135790");
        click(activity, R.id.verifyOTPBtn);
        awaitHome("Meera Nair");
    }

    @Test
    public void leavingThePhoneLoginWhileItWorksIsQuiet() throws Exception {
        start(1);
        click(activity, R.id.validateMobileTV);
        type(activity, R.id.phoneLoginPhoneInputET, "9876543210");
        // Back is pressed at once, so the screen is left while the number check is still in
        // flight; the test passes if nothing fails afterwards.
        activity.findViewById(R.id.phoneLoginVerifyTV).performClick();
        activity.onBackPressed();
        // The sleep gives the background answer time to arrive, and idle then runs whatever it
        // posted to the main thread.
        Thread.sleep(500);
        idle();

        click(activity, R.id.validateMobileTV);
        type(activity, R.id.phoneLoginPhoneInputET, "9876543210");
        click(activity, R.id.phoneLoginVerifyTV);
        await(() -> activity.findViewById(R.id.verifyOtpInfoTV) != null);
        // Two back presses leave first the code screen and then the phone form.
        activity.onBackPressed();
        activity.onBackPressed();
        // Advances the main looper clock by 200 ms so delayed posts run before the fragment
        // lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PhoneNumberLoginFragment.class.getSimpleName()));
    }

    @Test
    public void resetPasswordRefusesABadAddressAndReturnsToLogin() throws Exception {
        start(6);
        click(activity, R.id.owbLoginResetPasswordTV);
        // An address without a domain is refused with a toast and the reset screen stays open.
        type(activity, R.id.owbResetPasswordEmailET, "nobody");
        click(activity, R.id.owbLoginResetPasswordOkTV);
        assertEquals(string(R.string.err_email_validation), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.owbResetPasswordEmailET, "asha.rao@ping.example");
        click(activity, R.id.owbLoginResetPasswordOkTV);
        await(() -> string(R.string.password_reset_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful reset the forgot-password fragment is gone, which returns the user to
        // login.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ForgotPasswordFragment.class.getSimpleName()));
    }

    @Test
    public void releaseKeyShowsTheReleaseInfoLink() {
        start(6);
        assertEquals(View.GONE, activity.findViewById(R.id.releaseInfoTV).getVisibility());
        // The release key typed as the user name with an empty password reveals the link at once,
        // with no wait.
        login(AppConstants.RELEASE_INFO_KEY, "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.releaseInfoTV).getVisibility());
        click(activity, R.id.releaseInfoTV);
        // The click is checked by the next activity Robolectric recorded as started, not by a
        // screen actually opening.
        assertEquals(ReleaseDetails.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
