/*
 * Holds the id that each order request sends as uid.
 */
package cdv.bishan.mobilestation.data;

/**
 * The signed-in user.
 */
public class User {
    public String uid;

    public User(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
