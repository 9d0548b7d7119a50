// Stand-in for the update library's error handler type (obfuscated name as the app calls it; not served).
package e8;

public interface a_2 {
    void a(Exception e);
}
