package dk.daltario.stp.dialognet;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
    /**
     * The package-scoped C2D_MESSAGE permission name, built from the application ID.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "dk.daltario.dialognet.billund.permission.C2D_MESSAGE";
    }
}
