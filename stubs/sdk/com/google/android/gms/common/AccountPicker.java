// Stand-in for Google Play services' AccountPicker: the intent an activity starts for result to let
// the user pick a Google account. Robolectric starts no screen for it, so a test playing the user
// answers it: getResultData gives the result data that picks the account that the test handed to
// GoogleAuthUtil.setSignInAccount (answer RESULT_OK with it), or null when none was handed (answer
// RESULT_CANCELED).
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;

import java.util.ArrayList;

public final class AccountPicker {

    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                                String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        intent.putExtra("allowableAccountTypes", allowableAccountTypes);
        return intent;
    }

    public static Intent getResultData() {
        String name = GoogleAuthUtil.getSignInAccountName();
        if (name == null) {
            return null;
        }
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
    }
}
