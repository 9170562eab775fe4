package com.mivitra.taxi;

/**
 * Constants for permission names, so code can use them instead of repeating the literal string.
 */
public final class Manifest {
    /**
     * Permission for GCM.
     */
    public static final class permission {
        /**
         * Custom permission for GCM
         */
        public static final String C2D_MESSAGE = "com.mivitra.taxigroup.permission.C2D_MESSAGE"; //$NON-NLS-1$
    }
}
