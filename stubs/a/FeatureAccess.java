// Stand-in for the old versions' licence/pro check `a.FeatureAccess` (the package `a` is absent from the source).
// Like a licence server's stand-in it always refuses: the app is the free version. No key or setting turns it.
package a;

public final class FeatureAccess {
    private FeatureAccess() {}

    public static boolean isUnlocked() { return false; }
}
