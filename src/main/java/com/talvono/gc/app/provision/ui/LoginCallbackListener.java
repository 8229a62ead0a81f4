package com.talvono.gc.app.provision.ui;

import com.talvono.contacts.ui.main.ImageCropCallbackListener;

/**
 * Callbacks the sign-in fragments call on their host activity (D2LauncherActivity), which moves
 * the user from one sign-in page to the next.
 */
public interface LoginCallbackListener extends ImageCropCallbackListener {
    /**
     * Tells the host which page is attached now.
     */
    void onAttachFragmentTag(String tag);

    void onExistingAccount();

    /**
     * No signed-in account. The host shows the phone number page, with the removal notice when the
     * intent asks for it.
     */
    void onAccountNone();

    void requestAuthentication(String phoneNumber, String inputPhoneNumber, boolean isMigrate);

    void showPrivacyAndTermAgreement(String phoneNumber, String inputPhoneNumber);

    void onCancelPrivacyAndTermAgreement(String inputPhoneNumber);

    /**
     * isAccountHasAvatar decides whether the profile page comes before the main screen.
     */
    void onAuthenticationSuccess(boolean isAccountReady, boolean isAccountHasAvatar);

    void onLaunchEntry();
}
