// Stand-in for the old versions' licence/pro check `a.fu445` (the package `a` is absent from the source).
// Like a licence server's stand-in it always refuses: the app is the free version. No key or setting turns it.
package a;

public final class fu445 {
    private fu445() {}

    /** Is the pro version installed: never. */
    public static boolean а() { return false; }

    /** Pro features paid for: never. */
    public static boolean isPro() { return false; }
}
