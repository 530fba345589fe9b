// Part of the stand-in for the Kingdee Cosmic platform: what the user sees, printed a line each and kept for tests.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Out {
    private static final List<String> LINES = new ArrayList<>();

    private Out() {
    }

    public static void println(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    public static String text() {
        return String.join("\n", LINES);
    }

    public static void clear() {
        LINES.clear();
    }
}
