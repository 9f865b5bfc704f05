package cdv.bishan.mobilestation;

import android.app.Application;

import cdv.bishan.mobilestation.data.User;

/**
 * The application. It holds the signed-in user; signing in is done elsewhere and hands the user
 * to setUser_2.
 */
public class MyApplication extends Application {
    private static User user;

    public static User getUser_2() {
        return user;
    }

    public static void setUser_2(User signedIn) {
        user = signedIn;
    }
}
