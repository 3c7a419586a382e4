// Stands in for gomobile's go.Seq (the Java side of the Go runtime bridge in the native proxy core).
package go;

public abstract class Seq {
    public static void setContext(Object ctx) {
    }
}
