/*
 * Stand-in for Flutter's method call (not served by any registry), under the name the plug-in's
 * files use: the name of the method that Dart called and its arguments.
 */
package r0;

import java.util.Map;

public final class r_2 {
    public final String method;
    public final Object arguments;

    public r_2(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when it is absent. */
    public final Object u(String key) {
        return arguments == null ? null : ((Map) arguments).get(key);
    }

    @Override
    public String toString() {
        return method + " " + arguments;
    }
}
