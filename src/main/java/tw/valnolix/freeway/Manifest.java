package tw.valnolix.freeway;

public final class Manifest {
    /**
     * Permission names kept as string constants for use in code.
     */
    public static final class permission {
        /**
         * Internal permission protecting receipt of GCM.
         * 內部許可，用以防止別人攔截到 GCM 的訊息。
         */
        public static final String C2D_MESSAGE = "tw.valnolix.freeway.permission.C2D_MESSAGE";
    }
}
