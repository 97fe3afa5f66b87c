/*
 * Declares a single permission-name string constant inside a nested permission class.
 */
package vv.sci2home.user.sci2homedelivery;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
    }
}
