package app.util;

import util.StringFormatter;
import app.nativeload.NativeLibraryLoader;
import app.order.Ordering;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for argument and state checks, message formatting, exception propagation and stream reading.
 */
public abstract class Preconditions {
    public static final NativeLibraryLoader nativeLoader = new NativeLibraryLoader();
    public static final Ordering ordering = new Ordering();

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param expression a boolean expression
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(Boolean expression) {
        // A null Boolean throws NullPointerException on unboxing, not IllegalArgumentException.
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage the exception message to use if the check fails
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgumentWithMessage(String errorMessage, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage a template for the exception message; its {@code %s} placeholders are filled from {@code errorMessageArgs}
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgumentFormatted(boolean expression, String errorMessage, Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(format(errorMessage, errorMessageArgs));
        }
    }

    /**
     * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size {@code size}. An element index may range from zero, inclusive, to
     * {@code size}, exclusive.
     *
     * @param index a user-supplied index identifying an element of an array, list or string
     * @param size the size of that array, list or string
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
     * @throws IllegalArgumentException if {@code size} is negative
     */
    public static void checkElementIndex(int index, int size) {
        // Valid indexes fall through without any check on size.
        if (index >= 0 && index < size) {
        } else {
            // A negative size is reported as an argument error only for a non-negative index. A
            // negative index is always reported as out of bounds.
            if (index >= 0 && size < 0) {
                throw new IllegalArgumentException(StringFormatter.concat("negative size: ", size));
            }
            // For example, index 5 and size 3 give "index (5) must be less than size (3)".
            String badIndexMessage = index < 0 ? format("%s (%s) must not be negative", "index", index) : format("%s (%s) must be less than size (%s)", "index", index, size);
            throw new IndexOutOfBoundsException(badIndexMessage);
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param object the object reference to check for nullness
     * @param errorMessage the exception message to use if the check fails
     * @throws NullPointerException if {@code object} is null
     */
    public static void checkNotNull(Object object, String errorMessage) {
        if (object == null) {
            // A null message becomes the text "null".
            throw new NullPointerException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the caller.
     *
     * @param expression a boolean expression
     * @throws IllegalStateException if {@code expression} is false
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Determines whether two possibly-null objects are equal. Returns:
     *
     * <ul>
     *   <li>{@code true} if {@code a} and {@code b} are both null.
     *   <li>{@code true} if {@code a} and {@code b} are both non-null and they are equal according to
     *       {@link Object#equals(Object)}.
     *   <li>{@code false} in all other situations.
     * </ul>
     */
    public static boolean equal(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }

    /**
     * Replaces each {@code %s} in {@code template} with the next argument.
     */
    public static String format(String template, Object... args) {
        int templateStart = 0;
        int i = 0;
        int placeholderStart;
        // The extra capacity allows 16 characters for each argument.
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);

        for (; i < args.length; i++) {
            // Substitution stops early when the template runs out of placeholders. Placeholders
            // left without an argument stay literal: format("%s %s", 1) gives "1 %s".
            if ((placeholderStart = template.indexOf("%s", templateStart)) == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i]);
            // Skips the two characters of "%s".
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            // For example, format("a %s", 1, 2) gives "a 1 [2]".
            builder.append(" [").append(args[i++]);
            while (i < args.length) {
                builder.append(", ").append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * Rethrows {@code throwable} as is if it is an {@link Error} or a {@link RuntimeException}, otherwise wrapped in a
     * {@link RuntimeException}.
     *
     * @param throwable the {@link Throwable} to propagate
     */
    public static void propagate(Throwable throwable) {
        try {
            // This method never returns normally. A null throwable matches neither check and is
            // wrapped in a RuntimeException with a null cause.
            if (Error.class.isInstance(throwable)) {
                throw Error.class.cast(throwable);
            }

            if (RuntimeException.class.isInstance(throwable)) {
                throw RuntimeException.class.cast(throwable);
            }

            throw new RuntimeException(throwable);
        } catch (Throwable thrown) {
            // Every throw above lands here and is rethrown unchanged. The catch does not alter
            // what the caller receives.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked generic cast lets any Throwable be thrown without a throws clause.
        throw (T) throwable;
    }

    /**
     * Reads bytes from an input stream into the buffer array <code>b</code> until {@code expectedLength} bytes are read
     * or the end of the stream is reached.
     *
     * @param in the input stream to read from
     * @param b the buffer into which the data is read
     * @param expectedLength the maximum number of bytes to read
     * @return the total number of bytes read into the buffer
     * @throws IOException if an I/O error occurs.
     */
    public static int readFully(InputStream in, byte[] b, int expectedLength) throws IOException {
        // Throws NullPointerException for a null stream before any other check.
        in.getClass();
        if (expectedLength < 0) {
            throw new IndexOutOfBoundsException("len is negative");
        }

        int count;
        int bytesRead;
        // Once expectedLength bytes are read, the loop ends on a forced -1 without another read. A
        // shorter count is returned only at end of stream, and expectedLength 0 returns 0 without
        // reading.
        for (bytesRead = 0; (count = bytesRead < expectedLength ? in.read(b, bytesRead, expectedLength - bytesRead) : -1) != -1; bytesRead += count) {
        }
        return bytesRead;
    }

    public static ToStringHelper toStringHelper(Object o) {
        // A null argument throws NullPointerException.
        return new ToStringHelper(o.getClass().getSimpleName());
    }
}
