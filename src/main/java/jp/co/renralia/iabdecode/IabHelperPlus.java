package jp.co.renralia.iabdecode;

/**
 * The class implements the function to decode an encoded string.
 */
public class IabHelperPlus {

    /**
     * Decoding method
     * @param encryptedKey The encoded string
     * @return The string after decoding
     */
    public static String decode(String encryptedKey) {
        char[] origin = encryptedKey.toCharArray();
        char[] replace = new char[origin.length];
        for (int i = 0; i < origin.length; i++) {
            char c = origin[i];
            // Only '!' through '~' are rotated; other characters are copied.
            if (' '  < c && c < '\u007f') {
                replace[i] = getChar(c);
                if (replace[i] == '"' ||
                        replace[i] == '%' ||
                        replace[i] == '&' ||
                        replace[i] == '\'' ||
                        replace[i] == '<' ||
                        replace[i] == '>' ||
                        replace[i] == '@' ||
                        replace[i] == '\\' ||
                        replace[i] == '_') {
                    // A rotated result in this set is discarded and the input character is kept.
                    replace[i] = c;
                }
            } else {
                replace[i] = c;
            }
        }
        return String.valueOf(replace);
    }

    /**
     * Function to shift input letter
     * @param input The input letter
     * @return The letter after the shift
     */
    private static char getChar(char input) {
        final int shift = 14;
        // Moves 33..126 by 47 of 94 places, so it is its own inverse: 'A' (65) gives 79 % 94 + 33
        // = 112 'p', and 'p' gives 65.
        return (char) ((input + shift) % 94 + 33);
    }
}
