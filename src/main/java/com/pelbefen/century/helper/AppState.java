/*
 * Gates opening pages on login state and stores account details in preferences through AndroidKit.
 * AccountPage is a lazily made singleton holding hash codes of page classes that need login. open
 * runs the caller's callback when the page is allowed, and otherwise passes that callback to
 * AccountActivity.Open. Account keeps the login flag and user type as preference values.
 */
package com.pelbefen.century.helper;

import android.content.Context;

import com.pelbefen.century.activity.AccountActivity;

import java.util.HashSet;

public class AppState {

    public interface IOpenActivity {
        boolean act();
    };
    public static class AccountPage {
        /**
         * Created on the first instance() call and then kept for the life of the process.
         */
        private static AccountPage stInstance = null;

        /**
         * Holds hashCode values of page classes, so need_login matches by hash code rather than by
         * class equality.
         */
        private HashSet<Integer> mPageCodes = new HashSet<Integer>();

        private AccountPage() {}

        public static AccountPage instance(){
            if (stInstance == null)
                stInstance = new AccountPage();

            return stInstance;
        }
        private void add(Object o) { mPageCodes.add(o.hashCode()); }

        <T> boolean need_login(Class<T> page){ return this.mPageCodes.contains(page.hashCode()); }
        /**
         * A page may open if it is not registered as needing login, or if the login flag is
         * already set.
         */
        private <T> boolean can_open(Class<T> page){ return !need_login(page) || Account.hasLogined(); }

        /**
         * The result is the callback's own result when the page may open, and
         * AccountActivity.Open's result otherwise.
         */
        public <T> boolean open (Context context, Class<T> page, IOpenActivity callback){
            if (can_open(page))
                return callback.act();
            else
                return AccountActivity.Open(context, callback);
        }
    }




    public static class Account{

        private static final String LOGIN_RESULT = "login_result";
        public static boolean hasLogined() {return AndroidKit.getBoolPreference(LOGIN_RESULT, false);}
        public static void setLogin(boolean loggedIn) {AndroidKit.setPreference(LOGIN_RESULT,loggedIn);}

        public enum WEB_PAY_TYPE{
            resources,
            reward,
            member,
            giftMember,
            buyLive,
            liveClass,
            offline,
            granada,
            affiliate,
            type
        }

        public enum USER_TYPE{
            buyer,
            counselor,
            seller
        }

        private static final String USER_TYPE_TAG="user_type";
        public static void setUserType(USER_TYPE userType) {AndroidKit.setPreference(USER_TYPE_TAG,userType.ordinal());}
        /**
         * The type is stored as its ordinal, with a missing value read as 0 (buyer). Seller is
         * stored as 2, so reordering the enum changes what stored values mean.
         */
        public static USER_TYPE getUserType() {return USER_TYPE.values()[AndroidKit.getIntPreference(USER_TYPE_TAG,0)];}

    }
}
