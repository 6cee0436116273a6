/*
 * Stand-in for Flutter's method call result (not served by any registry), under the name the
 * plug-in's files use: the one reply a method call gets.
 */
package Q0;

public interface h_2 {
    /** The call failed. */
    void a(String code, String message, Object details);

    /** The method is not implemented. */
    void b();

    /** The call succeeded with result. */
    void c(Object result);
}
