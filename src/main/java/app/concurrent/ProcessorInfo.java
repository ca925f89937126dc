/*
 * Caches the processor count the Java runtime reports at class load.
 */
package app.concurrent;

public final class ProcessorInfo {

    public static final int processors = Runtime.getRuntime().availableProcessors();
}
