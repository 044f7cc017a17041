/*
 * Provides static helpers that wrap console text in ANSI color escape codes with a leading symbol
 * and end it with a reset code, so later console output keeps its normal color.
 */
package bratavo;

public final class AnsiFormat {

    public static String success(String message) {
        return "\u001b[32m✓ " + message + "\u001b[0m";
    }

    public static String warning(String message) {
        return "\u001b[33m⚠ " + message + "\u001b[0m";
    }

    public static String error(String message) {
        return "\u001b[31m✖ " + message + "\u001b[0m";
    }

    public static String detail(String message) {
        return "\u001b[37m  → " + message + "\u001b[0m";
    }

    public static String highlight(String text) {
        return "\u001b[1;33m" + text + "\u001b[0m";
    }
}
