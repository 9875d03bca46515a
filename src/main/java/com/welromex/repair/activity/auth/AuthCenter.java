/*
 * Holds the signed-in user for the app: the user is stored as JSON in private preferences, its
 * session key is pushed into the request-signing interceptor, and changes are broadcast through an
 * auth-status subject. init must run first, since it opens the preferences and creates the subject
 * that setUserDetail, logout and registerAuthStatus use. setUserDetail and logout are the two
 * paths that change this state, and each updates storage, interceptor token and subject together.
 * A separate publish subject carries one-off new-login events.
 */
package com.welromex.repair.activity.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welromex.repair.activity.webview.WebViewActivity;
import com.welromex.repair.api.DataRepository;
import com.welromex.repair.network.RetrofitUtil;
import com.welromex.repair.payload.UserDetail;
import com.welromex.repair.util.Optional;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class AuthCenter {

    private static final String KEY_USER_DETAIL = "user_detail";
    private static final String KEY_NEW_LOGIN = "user_new_login";
    private static AuthCenter instance;
    /**
     * Empty array used only as the monitor for creating the singleton.
     */
    private final static byte[] LOCK = new byte[0];
    /**
     * Created in init and seeded with the stored user or an empty Optional, so each subscriber
     * immediately receives the current state.
     */
    private BehaviorSubject<Optional<UserDetail>> authStatusSubject;
    /**
     * A publish subject, so a new-login event reaches only subscribers present when it is sent;
     * nothing is replayed to later ones.
     */
    private PublishSubject<UserDetail> newLoginObservable = PublishSubject.create();
    private SharedPreferences sharedPreferences;
    /**
     * Kept in memory only and never written to preferences.
     */
    private String gatewayAuth;

    private AuthCenter() {
    }

    public static AuthCenter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new AuthCenter();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        String userDetailStr = sharedPreferences.getString(KEY_USER_DETAIL, "");
        UserDetail userDetail = null;
        // An empty string means no user, which is also what logout writes.
        if (!TextUtils.isEmpty(userDetailStr)) {
            userDetail = new Gson().fromJson(userDetailStr, UserDetail.class);
            RetrofitUtil.Companion.getInstance().getSignInterceptor().setToken(userDetail.getSessionKey());
        }
        authStatusSubject = BehaviorSubject.createDefault(userDetail == null ? Optional.empty() : Optional.of(userDetail));
    }

    /**
     * Reads and parses the stored JSON on every call instead of using the subject; returns null
     * when nothing is stored, for example after logout.
     */
    public UserDetail getUserDetail() {
        String userDetailStr = sharedPreferences.getString(KEY_USER_DETAIL, "");
        if (!TextUtils.isEmpty(userDetailStr)) {
            return new Gson().fromJson(userDetailStr, UserDetail.class);
        }
        return null;
    }

    public void setUserDetail(UserDetail userDetail) {
        if (userDetail == null) {
            logout();
        } else {
            // Order matters: persist, then set the token, then notify, so observers reacting to
            // the new state find the token already in place.
            sharedPreferences.edit().putString(KEY_USER_DETAIL, new Gson().toJson(userDetail)).apply();
            RetrofitUtil.Companion.getInstance().getSignInterceptor().setToken(userDetail.getSessionKey());
            authStatusSubject.onNext(Optional.of(userDetail));
        }
    }

    public void startLogin(Context context) {
        // Clears the session and then the WebView cookies before a fresh login.
        logout();
        WebViewActivity.clearCookies(context);
    }

    public PublishSubject<UserDetail> getNewLoginObservable() {
        return newLoginObservable;
    }

    public void setNewLogin(UserDetail userDetail) {
        newLoginObservable.onNext(userDetail);
    }

    public void logout() {
        // The server logout runs in the background and its result is ignored, with errors only
        // printed; local state below is cleared at once without waiting for it.
        DataRepository.getInstance().logout()
                .subscribeOn(Schedulers.io())
                .subscribe(response -> { }, Throwable::printStackTrace);

        sharedPreferences.edit()
                .putString(KEY_USER_DETAIL, "")
                .apply();
        RetrofitUtil.Companion.getInstance().getSignInterceptor().setToken("");
        authStatusSubject.onNext(Optional.empty());
    }

    public Observable<Optional<UserDetail>> registerAuthStatus() {
        return authStatusSubject;
    }

    public String getGatewayAuth() {
        return gatewayAuth;
    }

    public void setGatewayAuth(String gatewayAuth) {
        this.gatewayAuth = gatewayAuth;
        // Also hands the value to the signing interceptor.
        RetrofitUtil.Companion.getInstance().getSignInterceptor().setAuth(gatewayAuth);
    }
}
