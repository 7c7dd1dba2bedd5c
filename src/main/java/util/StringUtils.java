/*
 * Returns a new StringBuilder holding text then separator; "a" and "," give "a,".
 */
package util;

public final class StringUtils {
    public static StringBuilder withSeparator(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }
}
