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
import android.widget.TextView;

import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.bravorio.fsds.util.enc.AES;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

import org.json.JSONObject;

/**
 * Accounts as a user reaches them: the Me tab's header opens the login screen, which signs in
 * against the backend replacement; the register tab asks the backend for an SMS code (returned in
 * the reply) and registers with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static int nextPhone = 0;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void freeSpace() {
        TestBackend.freshProcess();
    }

    /** A number no earlier test of this JVM registered (the backend lives for the whole run). */
    private static String newPhone() {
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
        fragment.loginButton.performClick();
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
        login.showFragment(1);
        RegisterFragment again = login.getRegisterFragment();
        again.accountInput.setText(phone);
        again.identifyCodeButton.performClick();
        settle();
        assertEquals("该手机号已注册", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity login = openLoginFromMeTab();
        login.registerTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment fragment = login.getRegisterFragment();
        String phone = newPhone();
        fragment.accountInput.setText(phone);
        fragment.identifyCodeButton.performClick();
        settle();
        fragment.passwordInput.setText("abc12345");
        fragment.identifyCodeInput.setText("not-the-code");
        fragment.protocolCheckBox.setChecked(true);
        fragment.registerButton.performClick();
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
        main.myCenterFragment.rootView.findViewById(R.id.user_info_layout).performClick();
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
        cancel.confirmButton.performClick();
        settle();
        assertEquals("账号已注销", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(cancel.isFinishing());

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
        fragment.forgetPasswordText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        forgot.phoneInput.setText(phone);
        forgot.getCodeButton.performClick();
        settle();
        String code = forgot.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                .getString("MSG_CODE_" + phone, "");
        assertFalse("the backend's code reached the device", code.isEmpty());
        forgot.codeInput.setText(code);
        forgot.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, forgot.secondStepLayout.getVisibility());
        forgot.newPwdInput.setText("new12345x");
        forgot.surePwdInput.setText("new12345x");
        forgot.finishButton.performClick();
        settle();
        assertEquals(forgot.getString(R.string.user_pwd_success_reset), String.valueOf(ShadowToast.getTextOfLatestToast()));

        fragment.accountEdit.setText(phone);
        fragment.passwordEdit.setText("abc12345");
        fragment.agreementCheckBox.setChecked(true);
        fragment.loginButton.performClick();
        settle();
        assertEquals("the old password no longer signs in", "账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        fragment.passwordEdit.setText("new12345x");
        fragment.loginButton.performClick();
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
        main.myCenterFragment.rootView.findViewById(R.id.user_info_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        StartAppTest.click(profile.getWindow().getDecorView(), profile.getString(R.string.phone_name) + "  " + phone);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChangePhoneNumActivity.class.getName(), next.getComponent().getClassName());

        // First the code sent to the bound number proves the user owns it.
        ChangePhoneNumActivity change = Robolectric.buildActivity(ChangePhoneNumActivity.class, next).setup().get();
        change.getCodeView.performClick();
        settle();
        SharedPreferences codes = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        String oldCode = codes.getString("MSG_CODE_" + phone, "");
        assertFalse("code for the bound number", oldCode.isEmpty());
        change.codeInput.setText(oldCode);
        change.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(change).getNextStartedActivity();
        assertEquals(VerifiedPhoneActivity.class.getName(), next.getComponent().getClassName());

        // Then a code sent to the new number binds it.
        VerifiedPhoneActivity bind = Robolectric.buildActivity(VerifiedPhoneActivity.class, next).setup().get();
        ((TextView) bind.findViewById(R.id.et_input_phone_number)).setText(newPhone);
        bind.findViewById(R.id.tv_get_indentify_code).performClick();
        settle();
        String newCode = codes.getString("MSG_CODE_" + newPhone, "");
        assertFalse("code for the new number: " + ShadowToast.getTextOfLatestToast(), newCode.isEmpty());
        ((TextView) bind.findViewById(R.id.et_input_identify_code)).setText(newCode);
        bind.findViewById(R.id.tv_bound_phone_num).performClick();
        settle();
        assertEquals("绑定成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertEquals(newPhone, SpStateNative.getInstance().getStringValue(user, "USER_NAME"));
    }

    private static MainActivity main;

    /** Starts the app, agrees to the privacy dialog, opens the Me tab and taps its header. */
    private static LoginActivity openLoginFromMeTab() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            StartAppTest.click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        }
        main = StartAppTest.follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        UserCenterFragment me = main.myCenterFragment;
        assertNotNull("Me tab", me);
        View header = me.rootView.findViewById(R.id.user_info_layout);
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the header starts an activity", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Registers through the register tab: asks for a code, types the one the backend sent, submits. */
    private static void register(LoginActivity login, String phone, String password) {
        login.registerTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment fragment = login.getRegisterFragment();
        assertTrue(fragment.isVisible());
        fragment.accountInput.setText(phone);
        fragment.identifyCodeButton.performClick();
        settle();
        String code = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                .getString("MSG_CODE_" + phone, "");
        assertFalse("the backend's code reached the device: " + ShadowToast.getTextOfLatestToast(), code.isEmpty());
        fragment.passwordInput.setText(password);
        fragment.identifyCodeInput.setText(code);
        fragment.protocolCheckBox.setChecked(true);
        assertTrue(fragment.registerButton.isEnabled());
        fragment.registerButton.performClick();
        settle();
    }

    /**
     * Registers through the app's own requests (SMS code, then register) without the register
     * screen, whose success signs the account in at once; the app stays signed out.
     */
    private static void registerByRequest(LoginActivity login, String phone, String password) {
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
    private static void settle() {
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
    private void signIn(LoginActivity login, String account, String password) {
        LoginFragment fragment = login.getLoginFragment();
        fragment.accountEdit.setText(account);
        fragment.passwordEdit.setText(password);
        fragment.agreementCheckBox.setChecked(true);
        fragment.loginButton.performClick();
        settle();
    }
}
