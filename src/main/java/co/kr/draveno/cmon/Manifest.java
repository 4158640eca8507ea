package co.kr.draveno.cmon;

/** Fake Manifest as an abstraction to get individual permission names. */
public final class Manifest {
    /**
     * Each string must exactly match a permission name declared in the application manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "co.kr.draveno.oneroom.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "co.kr.draveno.cmon.permission.MAPS_RECEIVE";
    }
}
