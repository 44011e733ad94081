package app.offline;

/**
 * The public key (Base64 X.509) that checks a package's verify.signature. The embedded key is not
 * in the repo: while this is empty every such check fails.
 */
public class PublicKeys {
    /**
     * Public and not final, so it can be set at run time before any check.
     */
    public static String defaultKey = "";
}
