// Paper API stand-in.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '§';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() { return "§" + code; }

    /** Removes every section-sign code from the text. */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)§[0-9A-FK-ORX]", "");
    }

    /** Replaces altColorChar followed by a code character with the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // In this stub, a null text throws NullPointerException, unlike Bukkit, which rejects it
        // with IllegalArgumentException.
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) >= 0) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
