/*
 * Exercises the profile screens of a freshly registered member against the test server. setUp
 * registers a new member for each test, so edits never touch a shared account. It then logs in and
 * stores the title, phone-code and country lists. Each screen is opened with an intent that
 * withProfile builds from the server's current profile. Results are checked by reading the profile
 * back through serverProfile, or by reading the stub's outbox for the mail and SMS it sent.
 */
package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.PictureUtil;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.ProfileObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The member's details: viewed, edited after the password, e-mail changed by fingerprint, phone by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * E-mail of the member that setUp registers, whose password is Profile2day.
     */
    String email;

    @Before
    public void setUp() throws Exception {
        Stub.useClock();
        // newMember makes a new address on each call, so one test's e-mail or phone change cannot
        // affect another test.
        email = Stub.newMember("Profile2day");
        CoreData.ACCESS_TOKEN = Stub.login(email, "Profile2day");
        // The member tab keeps the form's lists before it opens the details.
        JsonObject lists = new JsonParser().parse(Stub.call("GET", "member/HkiaScheduled/getTitlePhoneCodeAndCountry?lang=en", null, null, null))
                .getAsJsonObject().getAsJsonObject("data");
        SharedPreferencesUtils.setTitleData(RuntimeEnvironment.getApplication(), lists.toString());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Reads profileDetail with the current CoreData token; Stub.call splits the header string at
     * ': ' into name and value. Only the data object is returned, which is what the screens and
     * assertions use.
     */
    static JsonObject serverProfile() throws Exception {
        return new JsonParser().parse(Stub.call("GET", "member/HkiaScheduled/profileDetail", null, null, "token: " + CoreData.ACCESS_TOKEN))
                .getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Parses the server profile with Gson into ProfileObject.DataBean and puts it into an intent
     * for the given screen under the extra name data.
     */
    static Intent withProfile(Class<?> screen) throws Exception {
        ProfileObject.DataBean profile = new Gson().fromJson(serverProfile(), ProfileObject.DataBean.class);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", profile);
    }

    @Test
    public void detailsShowTheProfileAndTheEditIsSavedAfterThePassword() throws Exception {
        MyProfileDetailsActivity details = Robolectric.buildActivity(MyProfileDetailsActivity.class, withProfile(MyProfileDetailsActivity.class)).setup().get();
        // Siu Ming is the first name newMember registers.
        assertEquals("Siu Ming", ((TextView) details.findViewById(R.id.tv_first_name)).getText().toString());
        assertEquals(email, ((TextView) details.findViewById(R.id.tv_email_for_email_type)).getText().toString());

        MyProfileEditActivity edit = Robolectric.buildActivity(MyProfileEditActivity.class, withProfile(MyProfileEditActivity.class)).setup().get();
        ((TextView) edit.findViewById(R.id.edt_first_name)).setText("Siu Wah");
        // Confirm opens a password dialog. The test enters the member's password, waits for the
        // screen to finish, then reads the saved name from the server.
        Stub.tap(edit.findViewById(R.id.btn_confirm));
        ((TextView) edit.dialog.findViewById(R.id.et_dialog_input)).setText("Profile2day");
        edit.dialog.findViewById(R.id.tv_ok).performClick();
        Stub.await(edit::isFinishing);
        assertEquals("Siu Wah", serverProfile().get("firstName").getAsString());
    }

    @Test
    public void emailChangeConfirmedByFingerprintIsVerifiedAgain() throws Exception {
        // The member bound fingerprint login on this device: the server's link token is kept for the login name.
        String link = new JsonParser().parse(Stub.call("POST", "member/HkiaScheduled/boundThirdToken", "thirdToken=&type=TouchID",
                "application/x-www-form-urlencoded", "token: " + CoreData.ACCESS_TOKEN)).getAsJsonObject().getAsJsonObject("data").get("LINKTOKEN").getAsString();
        // The login name, the fingerprint flag and the link token from boundThirdToken (called
        // with an empty thirdToken and type TouchID) together make this device look bound for the
        // member's fingerprint login.
        SharedPreferencesUtils.setLoginUserName(RuntimeEnvironment.getApplication(), email);
        SharedPreferencesUtils.setUserUseFinger(RuntimeEnvironment.getApplication(), true);
        FlightBookmarkDB.saveThird_Token(email, link, RuntimeEnvironment.getApplication());
        // The shadow reports fingerprint hardware with one enrolled fingerprint, and the package
        // manager reports the feature, so the screen can show its fingerprint dialog.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);

        EditEmailActivity screen = Robolectric.buildActivity(EditEmailActivity.class, withProfile(EditEmailActivity.class)).setup().get();
        String newEmail = "new." + email;
        ((TextView) screen.findViewById(R.id.edt_email)).setText(newEmail);
        Stub.tap(screen.findViewById(R.id.btn_confirm));
        Stub.await(() -> screen.touchIDDialog != null && screen.touchIDDialog.isShowing());
        // A successful scan confirms the change, and the screen then starts
        // VerificationByEmailActivity.
        sensor.authenticationSucceeds();
        Stub.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(VerificationByEmailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server already holds the new address, marked unconfirmed, and has mailed a
        // verifyEmail message to it.
        JsonObject profile = serverProfile();
        assertEquals(newEmail, profile.get("email").getAsString());
        assertFalse(profile.get("isEmailComfirmed").getAsBoolean());
        assertEquals("verifyEmail", Stub.outbox(newEmail).get("kind").getAsString());
    }

    @Test
    public void phoneChangeNeedsThePasswordAndTheSmsCode() throws Exception {
        EditMobilePhoneActivity screen = Robolectric.buildActivity(EditMobilePhoneActivity.class, withProfile(EditMobilePhoneActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.edt_phone_number)).setText("63456789");
        Stub.tap(screen.findViewById(R.id.btn_confirm));
        // The wait also requires the input field, so a dialog without one does not end it.
        Stub.await(() -> screen.dialog != null && screen.dialog.isShowing() && screen.dialog.findViewById(R.id.et_dialog_input) != null);
        ((TextView) screen.dialog.findViewById(R.id.et_dialog_input)).setText("Profile2day");
        screen.dialog.findViewById(R.id.tv_ok).performClick();
        Stub.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent verify = shadowOf(screen).getNextStartedActivity();
        // The password step records edit as the SMS verification type in CoreData.
        assertEquals("edit", CoreData.verificationByMobileType);

        // The SMS screen is built from the intent the phone screen started. The code is read from
        // the outbox under 852 followed by the number, 852 being the phone code newMember
        // registered.
        VerificationByMobileActivity sms = Robolectric.buildActivity(VerificationByMobileActivity.class, verify).setup().get();
        ((TextView) sms.findViewById(R.id.edt_verification_code)).setText(Stub.outbox("85263456789").get("code").getAsString());
        Stub.tap(sms.findViewById(R.id.btn_submit));
        Stub.await(sms::isFinishing);
        // Once the SMS screen finishes, the server profile holds the new number.
        assertEquals("63456789", serverProfile().get("mobilePhone").getAsString());
    }

    @Test
    public void permitPhotoIsTakenWithTheCamera() throws Exception {
        // Both permissions are granted up front so the camera path runs without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public picture folder lies in the external storage the file provider shares.
        ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        MyProfileEditActivity edit = Robolectric.buildActivity(MyProfileEditActivity.class, withProfile(MyProfileEditActivity.class)).setup().get();
        ((CompoundButton) edit.findViewById(R.id.cb_staff)).setChecked(true);
        // Ticking the staff box must reveal the staff photo area.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_staff_take_photo).getVisibility());
        // Tapping the front photo slot opens a chooser dialog, whose take-photo option is found by
        // its string text.
        Stub.tap(edit.findViewById(R.id.rel_take_front));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> take = new ArrayList<>();
        // findViewsWithText takes an ArrayList<View>, and the raw List cast lets the List-typed
        // variable pass. The first match is then clicked.
        sheet.findViewsWithText((ArrayList<View>) (List) take, edit.getString(R.string.registration_photo_take), View.FIND_VIEWS_WITH_TEXT);
        take.get(0).performClick();

        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its shot where the screen asked.
        File shot = new File(PictureUtil.getAlbumDir(), "staff_front.jpg");
        // An 8 by 8 JPEG at quality 90 is enough for the screen to load an image from the file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(shot));
        // The result carries no data intent, so the front image must come from the written file.
        // Once it loads, the image area shows and the take button hides.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_image_front).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.rel_take_front).getVisibility());
    }
}
