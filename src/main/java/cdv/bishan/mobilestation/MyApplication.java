package cdv.bishan.mobilestation;

import android.app.Application;

import cdv.bishan.mobilestation.data.User;

/**
 * The application. It holds the signed-in user; signing in is done elsewhere and hands the user
 * to setCurrentUser.
 */
public class MyApplication extends Application {
    private static User user;

    public static User getCurrentUser() {
        return user;
    }

    public static void setCurrentUser(User signedIn) {
        user = signedIn;
    }
}
