/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package tpc.mobile.t2parking.dondeestaciono;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "tpc.mobile.t2parking.dondeestaciono.permission.C2D_MESSAGE";
    }
}
