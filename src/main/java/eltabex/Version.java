package eltabex;

import thunderheadeng.util.RevisionToInt;

/** Information about EltaBex version. */
public class Version {
    /** Current revision of the application. */
    public static final String REVISION = "2026.2.0715";
    
    /**
     * Kept apart from REVISION, and not derived from it.
     */
    public static final String LM_VERSION = "2026.07";

    /** Target FDS version. */
    public static final FDSVersion FDS_DESIGN = FDSVersion.V6_10_1;

    /** Application name. */
    public static final String APP_NAME = "EltaBex";
    
    /** Full Application Name */
    public static final String FULL_APP_NAME = APP_NAME + " " + REVISION;

    /** Integer Representation of version */	    
    public static final RevisionToInt INTVER = new RevisionToInt(REVISION);
}
