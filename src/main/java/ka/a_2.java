/*
 * Supplies addSuppressed for the Kotlin platform layer. It calls Throwable.addSuppressed directly
 * when the nested a_3 reports SDK 19 or higher, or reports no level at all, and otherwise defers
 * to the superclass. a_3 reads the Android SDK level once, by reflection, in its static
 * initializer.
 */
package ka;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public class a_2 extends PlatformImplementations {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        Integer version = a_2.a_3.a;
        // A null level also takes the direct path. For example, level 18 goes to super, while
        // level 19 calls cause.addSuppressed.
        if (version == null || version.intValue() >= 19) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    /**
     * SDK level of the running Android system, or null when it can't be read.
     */
    public static final class a_3 {
        public static final Integer a;

        static {
            Integer version;
            try {
                // Reflection means the class loads even where android.os.Build is absent; any
                // failure, including ClassNotFoundException, leaves version null.
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    version = (Integer) value;
                } else {
                    version = null;
                }
            } catch (Throwable e) {
                version = null;
            }
            // Non-positive levels count as unknown, so a reported 0 becomes null and then takes
            // the direct path in addSuppressed.
            a = version != null && version.intValue() > 0 ? version : null;
        }
    }

}
