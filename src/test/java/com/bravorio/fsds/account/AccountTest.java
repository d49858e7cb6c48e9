package com.bravorio.fsds.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.bravorio.fsds.util.enc.AES;
import com.galtenor.kxqp.user.BoundEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

import org.json.JSONObject;

import stubs.backend.Store;

/**
 * Accounts as a user reaches them: the Me tab's header opens the login screen, which signs in
 * against the backend replacement (by password, by SMS code, or both when the account is signed in
 * on another device); the register tab asks the backend for an SMS code (returned in the reply)
 * and registers with it; the profile changes the password, the phone and the email.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

    private static int nextPhone = 0;

    /** A number no earlier test of this JVM registered (the backend lives for the whole run). */
    static String newPhone() {
        nextPhone++;
        return String.format("139%04d%04d", (int) Math.floorMod(System.nanoTime(), 10000L), nextPhone);
    }

    @Test
    public void meTabHeaderOpensLoginAndPasswordLoginSignsIn() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");

        LoginFragment fragment = login.getLoginFragment();
        assertTrue(fragment.isVisible());
        fragment.accountEdit.setText(phone);
        fragment.passwordEdit.setText("abc12345");
        fragment.agreementCheckBox.setChecked(true);
        tap(fragment.loginButton);
        settle();

        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue("signed in: " + ShadowToast.getTextOfLatestToast(),
                SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
        assertEquals(phone, SpStateNative.getInstance().getStringValue(user, "USER_NAME"));
    }

    @Test
    public void wrongPasswordGivesTheServersMessageAndStaysSignedOut() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");

        signIn(login, phone, "wrong999");

        assertEquals("账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertFalse(SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
    }

    @Test
    public void emptyPasswordIsRefusedOnTheDevice() {
        LoginActivity login = openLoginFromMeTab();
        LoginFragment fragment = login.getLoginFragment();
        fragment.accountEdit.setText("13900000000");
        fragment.passwordEdit.setText("");
        fragment.agreementCheckBox.setChecked(true);
        assertFalse("no login without a password", fragment.loginButton.isEnabled());
        // The code's own check behind the button (also reached from the keyboard's Go key).
        fragment.onLoginClick();
        settle();
        assertEquals(login.getString(R.string.please_enter_pwd), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerWithSmsCodeCreatesTheAccount() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        register(login, phone, "abc12345");
        assertTrue(ShadowToast.showedToast("注册成功"));
        // The app signs the new account in right away with the password just set.
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue(SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
        assertEquals(phone, SpStateNative.getInstance().getStringValue(user, "USER_NAME"));

        // The same number again: the backend refuses a code for a registered number.
        tap(login.registerTab);
        RegisterFragment again = login.getRegisterFragment();
        // the code button is back once the countdown of the first code ends
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(62));
        again.accountInput.setText(phone);
        tap(again.identifyCodeButton);
        settle();
        assertEquals("该手机号已注册", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity login = openLoginFromMeTab();
        tap(login.registerTab);
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment fragment = login.getRegisterFragment();
        String phone = newPhone();
        fragment.accountInput.setText(phone);
        tap(fragment.identifyCodeButton);
        settle();
        fragment.passwordInput.setText("abc12345");
        fragment.identifyCodeInput.setText("not-the-code");
        fragment.protocolCheckBox.setChecked(true);
        tap(fragment.registerButton);
        settle();
        assertEquals(login.getString(R.string.user_get_code_error), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileDeletesTheSignedInAccount() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");
        signIn(login, phone, "abc12345");
        LoginFragment fragment = login.getLoginFragment();

        // Signed in, the Me tab's header opens the profile, whose last row opens the deletion page.
        main.myCenterFragment.clickTimes[1] = 0;
        tap(main.myCenterFragment.rootView.findViewById(R.id.user_info_layout));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        StartAppTest.click(profile.getWindow().getDecorView(),
                String.format(profile.getString(R.string.cancellation_account), phone));
        next = shadowOf(profile).getNextStartedActivity();
        assertEquals(CancelAccountActivity.class.getName(), next.getComponent().getClassName());
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class, next).setup().get();
        cancel.passwordInput.setText("abc12345");
        cancel.checkBox.setChecked(true);
        assertTrue(cancel.confirmButton.isEnabled());
        tap(cancel.confirmButton);
        settle();
        assertEquals("账号已注销", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(cancel.isFinishing());

        // The profile reads the page's result and signs the device out: after a restart the Me tab
        // shows a signed-out user whose header opens the login page.
        shadowOf(profile).receiveResult(next, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertFalse(SpStateNative.getInstance().isLoggedIn(profile));
        MainActivity again = openMeTab();
        assertEquals(again.getString(R.string.user_unlogin), again.myCenterFragment.nameView.getText().toString());
        again.myCenterFragment.clickTimes[1] = 0;
        tap(again.myCenterFragment.rootView.findViewById(R.id.user_info_layout));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The backend no longer knows the account: logging in again is refused as unregistered.
        fragment.accountEdit.setText(phone);
        fragment.passwordEdit.setText("abc12345");
        fragment.agreementCheckBox.setChecked(true);
        fragment.checkAccount(login, phone, true, null);
        settle();
        assertEquals(login.getString(R.string.account_no_register), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordResetsItWithAnSmsCode() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");
        LoginFragment fragment = login.getLoginFragment();
        fragment.accountEdit.setText(phone);
        tap(fragment.forgetPasswordText);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        assertEquals("the typed phone comes along", phone, forgot.phoneInput.getText().toString());
        tap(forgot.getCodeButton);
        settle();
        String code = forgot.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                .getString("MSG_CODE_" + phone, "");
        assertFalse("the backend's code reached the device", code.isEmpty());
        forgot.codeInput.setText(code);
        tap(forgot.nextButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, forgot.secondStepLayout.getVisibility());
        forgot.newPwdInput.setText("new12345x");
        forgot.surePwdInput.setText("new12345x");
        tap(forgot.finishButton);
        settle();
        assertEquals(forgot.getString(R.string.user_pwd_success_reset), String.valueOf(ShadowToast.getTextOfLatestToast()));

        fragment.accountEdit.setText(phone);
        fragment.passwordEdit.setText("abc12345");
        fragment.agreementCheckBox.setChecked(true);
        tap(fragment.loginButton);
        settle();
        assertEquals("the old password no longer signs in", "账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        fragment.passwordEdit.setText("new12345x");
        tap(fragment.loginButton);
        settle();
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue("signed in with the new password: " + ShadowToast.getTextOfLatestToast(),
                SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
    }

    @Test
    public void profileBindsANewPhoneWithSmsCodes() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        String newPhone = newPhone();
        registerByRequest(login, phone, "abc12345");
        signIn(login, phone, "abc12345");
        LoginFragment fragment = login.getLoginFragment();

        main.myCenterFragment.clickTimes[1] = 0;
        tap(main.myCenterFragment.rootView.findViewById(R.id.user_info_layout));
        shadowOf(Looper.getMainLooper()).idle();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        StartAppTest.click(profile.getWindow().getDecorView(), profile.getString(R.string.phone_name) + "  " + phone);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChangePhoneNumActivity.class.getName(), next.getComponent().getClassName());

        // First the code sent to the bound number proves the user owns it.
        ChangePhoneNumActivity change = Robolectric.buildActivity(ChangePhoneNumActivity.class, next).setup().get();
        tap(change.getCodeView);
        settle();
        SharedPreferences codes = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        String oldCode = codes.getString("MSG_CODE_" + phone, "");
        assertFalse("code for the bound number", oldCode.isEmpty());
        change.codeInput.setText(oldCode);
        tap(change.confirmButton);
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(change).getNextStartedActivity();
        assertEquals(VerifiedPhoneActivity.class.getName(), next.getComponent().getClassName());

        // Then a code sent to the new number binds it.
        VerifiedPhoneActivity bind = Robolectric.buildActivity(VerifiedPhoneActivity.class, next).setup().get();
        ((TextView) bind.findViewById(R.id.et_input_phone_number)).setText(newPhone);
        tap(bind.findViewById(R.id.tv_get_indentify_code));
        settle();
        String newCode = codes.getString("MSG_CODE_" + newPhone, "");
        assertFalse("code for the new number: " + ShadowToast.getTextOfLatestToast(), newCode.isEmpty());
        ((TextView) bind.findViewById(R.id.et_input_identify_code)).setText(newCode);
        tap(bind.findViewById(R.id.tv_bound_phone_num));
        settle();
        assertEquals("绑定成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertEquals(newPhone, SpStateNative.getInstance().getStringValue(user, "USER_NAME"));
    }

    @Test
    public void smsCodeLoginRefusesAnExpiredCodeAndSignsInWithAFreshOne() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");
        LoginFragment fragment = login.getLoginFragment();
        tap(fragment.switchModeText);
        assertEquals(fragment.MODE_CODE, fragment.loginMode);
        fragment.accountEdit.setText(phone);
        tap(fragment.getCodeText);
        settle();
        SharedPreferences codes = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        String code = codes.getString("MSG_CODE_" + phone, "");
        assertFalse("the backend's code reached the device: " + ShadowToast.getTextOfLatestToast(), code.isEmpty());
        fragment.codeEdit.setText(code);
        fragment.agreementCheckBox.setChecked(true);

        // A code older than 30 minutes is refused on the device.
        long sent = codes.getLong("MSG_TIME_" + phone, 0);
        codes.edit().putLong("MSG_TIME_" + phone, sent - 31 * 60_000L).commit();
        tap(fragment.loginButton);
        settle();
        assertEquals(login.getString(R.string.user_get_code_has_died), String.valueOf(ShadowToast.getTextOfLatestToast()));
        codes.edit().putLong("MSG_TIME_" + phone, sent).commit();
        tap(fragment.loginButton);
        settle();
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue("signed in by code: " + ShadowToast.getTextOfLatestToast(),
                SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
        assertEquals(phone, SpStateNative.getInstance().getStringValue(user, "USER_NAME"));
    }

    @Test
    public void accountSignedInElsewhereNeedsACodeAndTheOtherDeviceDialog() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");
        Store.Account account = TestBackend.start().store().byName(phone);
        account.currentAid = "aid-of-another-phone";

        // The account check finds the other device: the screen asks for password and code.
        signIn(login, phone, "abc12345");
        LoginFragment fragment = login.getLoginFragment();
        assertEquals(fragment.MODE_PASSWORD_CODE, fragment.loginMode);
        assertEquals(View.VISIBLE, fragment.codeLayout.getVisibility());
        tap(fragment.getCodeText);
        settle();
        String code = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE).getString("MSG_CODE_" + phone, "");
        assertFalse("code: " + ShadowToast.getTextOfLatestToast(), code.isEmpty());
        fragment.codeEdit.setText(code);
        tap(fragment.loginButton);
        settle();

        // The server answers od=1; the dialog's login button takes the account over.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("other-device dialog", dialog != null && dialog.isShowing());
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertFalse(SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
        StartAppTest.click(dialog.getWindow().getDecorView(), login.getString(R.string.user_login));
        settle();
        assertTrue("signed in: " + ShadowToast.getTextOfLatestToast(),
                SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
        assertFalse("aid-of-another-phone".equals(account.currentAid));
    }

    @Test
    public void fromExtrasLeadWhereTheCodeSays() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");

        LoginActivity hello = loginFrom("hello");
        signIn(hello, phone, "abc12345");
        assertEquals(MainActivity.class.getName(), shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
        boolean finishHello = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            finishHello |= (hello.getPackageName() + "action.finish.hello").equals(sent.getAction());
        }
        assertTrue("the hello page is told to close", finishHello);

        LoginActivity mission = loginFrom("mission");
        signIn(mission, phone, "abc12345");
        Intent sign = shadowOf(mission).getNextStartedActivity();
        assertEquals(LazySignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(CommonData.LAZY_SIGN_H5_URL, sign.getStringExtra("click_url"));

        LoginActivity pay = loginFrom("pay_vip");
        signIn(pay, phone, "abc12345");
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void registerPagesProtocolLinkOpensTheAgreement() throws Exception {
        LoginActivity login = openLoginFromMeTab();
        tap(login.registerTab);
        shadowOf(Looper.getMainLooper()).idle();
        TextView note = login.getRegisterFragment().protocolText;
        Spanned text = (Spanned) note.getText();
        Intent agreement = null;
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(note);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (CommonData.APP_SERVICE_PROTOCOL_URL.equals(next.getStringExtra("click_url"))) {
                agreement = next;
            }
        }
        assertNotNull("a link of the note opens the user agreement", agreement);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(CommonData.APP_SERVICE_PROTOCOL_URL, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection served = (HttpURLConnection) new URL(CommonData.APP_SERVICE_PROTOCOL_URL).openConnection();
        assertEquals("the server has the page", 200, served.getResponseCode());
    }

    @Test
    public void profileChangesThePasswordAfterTheOldOneIsTypedAgain() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");
        signIn(login, phone, "abc12345");
        UserInfoActivity profile = openProfile();
        StartAppTest.click(profile.getWindow().getDecorView(), profile.getString(R.string.user_info_reset_password));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PasswordResetActivity.class.getName(), next.getComponent().getClassName());
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, next).setup().get();
        assertFalse(reset.sendCodeButton.isEnabled());
        reset.oldPwdInput.setText("wrong999");
        assertTrue(reset.sendCodeButton.isEnabled());
        tap(reset.sendCodeButton);
        assertEquals(reset.getString(R.string.user_pwd_be_error), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, reset.step2Layout.getVisibility());
        reset.oldPwdInput.setText("abc12345");
        tap(reset.sendCodeButton);
        assertEquals(View.VISIBLE, reset.step2Layout.getVisibility());

        reset.newPwdInput.setText("new12345x");
        assertFalse("confirm waits for the repeated password", reset.confirmButton.isEnabled());
        reset.confirmPwdInput.setText("new12345x");
        assertTrue(reset.confirmButton.isEnabled());
        tap(reset.confirmButton);
        settle();
        assertTrue("changed: " + ShadowToast.getTextOfLatestToast(), reset.isFinishing());

        signIn(login, phone, "abc12345");
        assertEquals("账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        signIn(login, phone, "new12345x");
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue("signed in with the new password: " + ShadowToast.getTextOfLatestToast(),
                SpStateNative.getInstance().getBoolean(user, CommonData.USER_STATUS));
    }

    @Test
    public void phoneNoLongerInUseIsChangedWithThePassword() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        String newPhone = newPhone();
        registerByRequest(login, phone, "abc12345");
        signIn(login, phone, "abc12345");
        UserInfoActivity profile = openProfile();
        StartAppTest.click(profile.getWindow().getDecorView(), profile.getString(R.string.phone_name) + "  " + phone);
        ChangePhoneNumActivity change = Robolectric.buildActivity(ChangePhoneNumActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        tap(change.findViewById(R.id.tv_phone_not_use));
        assertEquals(View.VISIBLE, change.phoneChangeLayout2.getVisibility());
        change.phoneInput.setText(newPhone);
        tap(change.radioButton1);

        change.passwordInput.setText("wrong999");
        tap(change.submitButton);
        waitFor(() -> toastViewText(R.id.tv_text).equals(change.getString(R.string.info_verify_fail)), "refused");
        assertEquals(null, shadowOf(change).getNextStartedActivity());

        change.passwordInput.setText("abc12345");
        tap(change.submitButton);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(change).getNextStartedActivity()) != null, "next page");
        assertEquals(VerifiedPhoneActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(newPhone, next[0].getStringExtra("phone_num"));
        assertEquals(newPhone, TestBackend.start().store().byName(newPhone).phone);
    }

    @Test
    public void profileBindsAnEmailWhoseCodeThenChangesThePhoneAndUnbindsIt() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        String newPhone = newPhone();
        String email = "u" + phone + "@example.com";
        registerByRequest(login, phone, "abc12345");
        signIn(login, phone, "abc12345");
        SharedPreferences codes = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        UserInfoActivity profile = openProfile();
        StartAppTest.click(profile.getWindow().getDecorView(), profile.getString(R.string.email_name) + "  ");
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(BoundEmailActivity.class.getName(), next.getComponent().getClassName());
        BoundEmailActivity bind = Robolectric.buildActivity(BoundEmailActivity.class, next).setup().get();
        ((TextView) bind.findViewById(R.id.et_input_email)).setText(email);
        tap(bind.findViewById(R.id.tv_get_identify_code));
        settle();
        String code = codes.getString("MSG_CODE_" + email, "");
        assertFalse("email code: " + ShadowToast.getTextOfLatestToast(), code.isEmpty());
        ((TextView) bind.findViewById(R.id.et_input_identify_code)).setText(code);
        tap(bind.findViewById(R.id.tv_sure));
        settle();
        assertEquals(bind.getString(R.string.msg_bound_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        Store.Account account = TestBackend.start().store().byName(phone);
        assertEquals(email, account.email);

        // The bound address receives the code that lets the phone number change.
        ChangePhoneNumberActivity byEmail = Robolectric.buildActivity(ChangePhoneNumberActivity.class,
                new Intent(login, ChangePhoneNumberActivity.class).putExtra("phone", phone).putExtra("email", email)).setup().get();
        tap(byEmail.getCodeButton);
        settle();
        String emailCode = codes.getString("MSG_CODE_" + email, "");
        assertFalse(code.equals(emailCode));
        byEmail.identifyCodeInput.setText(emailCode.equals("000000") ? "111111" : "000000");
        tap(byEmail.sureButton);
        assertEquals("a wrong code is marked", View.VISIBLE, byEmail.codeWrongText.getVisibility());
        byEmail.identifyCodeInput.setText(emailCode);
        tap(byEmail.sureButton);
        assertEquals(View.VISIBLE, byEmail.phoneInputLayout.getVisibility());
        byEmail.phoneInput.setText(newPhone);
        tap(byEmail.sureButton);
        StartAppTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), byEmail.getString(R.string.exit_dialog_yes));
        settle();
        assertEquals(byEmail.getString(R.string.modify_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(newPhone, account.phone);
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertEquals(newPhone, SpStateNative.getInstance().getStringValue(user, "USER_NAME"));

        // Unbinding asks for a fresh code sent to the bound address.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        StartAppTest.click(profile.getWindow().getDecorView(), profile.getString(R.string.email_name) + "  ");
        BoundEmailActivity unbind = Robolectric.buildActivity(BoundEmailActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        tap(unbind.findViewById(R.id.tv_sure));
        StartAppTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), unbind.getString(R.string.relieve_bound));
        settle();
        String unbindCode = codes.getString("MSG_CODE_" + email, "");
        assertFalse(emailCode.equals(unbindCode));
        ((TextView) unbind.findViewById(R.id.et_input_identify_code)).setText(unbindCode);
        tap(unbind.findViewById(R.id.tv_sure));
        settle();
        assertEquals(unbind.getString(R.string.msg_unbound_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("", account.email);
    }

    @Test
    public void phoneVerifyRefusesWrongAndExpiredCodesThenOpensTheScreen() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");
        PhoneVerifyActivity verify = Robolectric.buildActivity(PhoneVerifyActivity.class,
                new Intent(login, PhoneVerifyActivity.class).putExtra("targetActivity", AboutActivity.class.getName())).setup().get();
        tap(verify.yesButton);
        assertEquals(View.VISIBLE, verify.step2Layout.getVisibility());
        verify.phoneInput.setText(phone);
        tap(verify.codeButton);
        settle();
        SharedPreferences codes = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        String code = codes.getString("MSG_CODE_" + phone, "");
        assertFalse("code: " + ShadowToast.getTextOfLatestToast(), code.isEmpty());

        verify.codeInput.setText(code.equals("000000") ? "111111" : "000000");
        tap(verify.nextButton);
        assertEquals(verify.getString(R.string.user_get_code_error), String.valueOf(ShadowToast.getTextOfLatestToast()));
        long sent = codes.getLong("MSG_TIME_" + phone, 0);
        codes.edit().putLong("MSG_TIME_" + phone, sent - 31 * 60_000L).commit();
        verify.codeInput.setText(code);
        tap(verify.nextButton);
        assertEquals(verify.getString(R.string.user_get_code_has_died), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        codes.edit().putLong("MSG_TIME_" + phone, sent).commit();
        tap(verify.nextButton);
        assertEquals(AboutActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void rotatedLoginScreenKeepsOneLoginAndOneRegisterPage() {
        openMeTab();
        tap(main.myCenterFragment.rootView.findViewById(R.id.user_info_layout));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        tap(controller.get().registerTab);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> pages = new ArrayList<>();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass().getSimpleName() + (f.isVisible() ? " shown" : " hidden"));
        }
        assertEquals(Arrays.asList("LoginFragment shown", "RegisterFragment hidden"), pages);
    }

    /** A login screen opened with the given "from" extra. */
    private static LoginActivity loginFrom(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", from);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // drop the pages earlier steps started
        }
        return login;
    }

    /** Signed in, the Me tab's header opens the profile. */
    private static UserInfoActivity openProfile() {
        main.myCenterFragment.clickTimes[1] = 0;
        tap(main.myCenterFragment.rootView.findViewById(R.id.user_info_layout));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
    }

    /** Text of the view id in the latest toast's custom view, "" when none. */
    private static String toastViewText(int id) {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView text = view == null ? null : view.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    static MainActivity main;

    /** Starts the app, agrees to the privacy dialog, opens the Me tab and taps its header. */
    static LoginActivity openLoginFromMeTab() {
        openMeTab();
        UserCenterFragment me = main.myCenterFragment;
        View header = me.rootView.findViewById(R.id.user_info_layout);
        tap(header);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the header starts an activity", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Starts the app, agrees to the privacy dialog and opens the Me tab. */
    static MainActivity openMeTab() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            StartAppTest.click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        }
        main = StartAppTest.follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("Me tab", main.myCenterFragment);
        return main;
    }

    /** Registers through the register tab: asks for a code, types the one the backend sent, submits. */
    private static void register(LoginActivity login, String phone, String password) {
        tap(login.registerTab);
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment fragment = login.getRegisterFragment();
        assertTrue(fragment.isVisible());
        fragment.accountInput.setText(phone);
        tap(fragment.identifyCodeButton);
        settle();
        String code = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                .getString("MSG_CODE_" + phone, "");
        assertFalse("the backend's code reached the device: " + ShadowToast.getTextOfLatestToast(), code.isEmpty());
        fragment.passwordInput.setText(password);
        fragment.identifyCodeInput.setText(code);
        fragment.protocolCheckBox.setChecked(true);
        assertTrue(fragment.registerButton.isEnabled());
        tap(fragment.registerButton);
        settle();
    }

    /**
     * Registers through the app's own requests (SMS code, then register) without the register
     * screen, whose success signs the account in at once; the app stays signed out.
     */
    static void registerByRequest(LoginActivity login, String phone, String password) {
        login.showFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        String[] replies = new String[2];
        SmsCodeManager.getInstance().sendIdentifyCode(phone, 1, new SmsCodeManager.IdentifyCodeCallback() {
            @Override
            public void onResponse(String resultData) {
                replies[0] = resultData;
            }

            @Override
            public void onFailed(String msg) {
                replies[0] = "failed " + msg;
            }
        }, login);
        settle();
        assertNotNull("code reply", replies[0]);
        String params = login.getRegisterFragment().buildRegisterParams(phone, password, 1);
        ApiClient.getInstance().postAsync(CommonData.registerUrl, AES.encrypt(params), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                replies[1] = body;
            }

            @Override
            public void onFailed(String msg) {
                replies[1] = "failed " + msg;
            }
        });
        settle();
        assertEquals("registered: " + replies[1], 1, flag(replies[1]));
        login.showFragment(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int flag(String json) {
        try {
            return new JSONObject(json).optInt("flag");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Runs the main looper until no request of the shared OkHttp client is running or queued. */
    static void settle() {
        Dispatcher dispatcher = RetrofitUtil.INSTANCE.getSOkHttpClient().dispatcher();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch idle = new CountDownLatch(1);
            dispatcher.setIdleCallback(idle::countDown);
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (dispatcher.runningCallsCount() == 0) {
                    return;
                }
                continue;
            }
            try {
                idle.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Account and password typed on the login screen, agreement ticked, login tapped. */
    static void signIn(LoginActivity login, String account, String password) {
        LoginFragment fragment = login.getLoginFragment();
        fragment.accountEdit.setText(account);
        fragment.passwordEdit.setText(password);
        fragment.agreementCheckBox.setChecked(true);
        tap(fragment.loginButton);
        settle();
    }

    @Test
    public void subscriberSigningInWithThePasswordHasTheRenewState() {
        LoginActivity login = openLoginFromMeTab();
        String phone = newPhone();
        registerByRequest(login, phone, "abc12345");
        Store.Account account = TestBackend.start().store().byName(phone);
        synchronized (TestBackend.start().store()) {
            account.vipEnd = Store.now() + 30 * 86400L;
            account.cycle = 1;
        }
        LoginFragment fragment = login.getLoginFragment();
        fragment.accountEdit.setText(phone);
        fragment.passwordEdit.setText("abc12345");
        tap(fragment.agreementCheckBox);
        tap(fragment.loginButton);
        settle();
        assertTrue("signed in: " + ShadowToast.getTextOfLatestToast(), SpStateNative.getInstance().isLoggedIn(login));
        assertEquals(1, com.bravorio.fsds.common.SpM.getInt(login, "USERINFO", "cycle_payment_status", 0));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text drawn where a touch finds it
    public void loginNotesPartnerLinkOpensItsPage() throws Exception {
        LoginActivity login = openLoginFromMeTab();
        TextView note = login.getLoginFragment().protocolText;
        tapFirstLink(note);
        WebViewActivity page = StartAppTest.follow(login, WebViewActivity.class);
        assertEquals(com.galtenor.kxqp.util.ProtocolSpanUtil.PARTNER_PROTOCOL_URL, page.getIntent().getStringExtra("click_url"));
        HttpURLConnection served = (HttpURLConnection) new URL(com.galtenor.kxqp.util.ProtocolSpanUtil.PARTNER_PROTOCOL_URL).openConnection();
        assertEquals("the server has the page", 200, served.getResponseCode());
    }

    /**
     * A finger's tap where the note draws its first link (AppTestCase.tap touches a view's centre):
     * the window laid out at 1080x1920, DOWN and UP on the link's first letter.
     */
    private static void tapFirstLink(TextView note) {
        View root = note.getRootView();
        layOut(root);
        assertTrue("the note has room", note.isShown() && note.getWidth() > 0 && note.getHeight() > 0);
        Spanned text = (Spanned) note.getText();
        int offset = text.length();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            offset = Math.min(offset, text.getSpanStart(span) + 1);
        }
        android.text.Layout layout = note.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] at = new int[2];
        note.getLocationInWindow(at);
        float x = at[0] + note.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = at[1] + note.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        assertTrue("the link is drawn on the screen at " + x + "," + y, x >= 0 && x < 1080 && y >= 0 && y < 1920);
        touchAt(root, x, y, 0);
    }
}
