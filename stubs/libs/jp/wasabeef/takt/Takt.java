// Stand-in for Takt (jp.wasabeef:takt), a frame-rate overlay, which no registry here serves.
// The app only calls finish() and never starts it, so there is no overlay to remove.
package jp.wasabeef.takt;

public class Takt {

    private Takt() {
    }

    public static void finish() {
    }
}
