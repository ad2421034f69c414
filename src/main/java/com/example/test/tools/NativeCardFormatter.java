/*
 * Wraps a native card-formatting routine. The static initializer tries once to load the native
 * library and records any failure, and formatCard hands a Callback to the native routine only when
 * the load succeeded. The Callback is the Java side the native routine receives for logging,
 * sector reads and sector writes.
 */
package com.example.test.tools;

final class NativeCardFormatter
{
    private static final String LIBRARY_NAME = "zoiot_card_formatter";

    private static volatile boolean libraryLoaded = false;
    private static volatile Throwable loadError = null;

    public interface Callback
    {
        void logNativeStep(String message);
        byte[] readSectors(int lba, int sectorCount);
        boolean writeSectors(int lba, int sectorCount, byte[] data);
    }

    static
    {
        try
        {
            System.loadLibrary(LIBRARY_NAME);
            libraryLoaded = true;
        }
        catch (Throwable t)
        {
            // Catching Throwable keeps a missing or incompatible library from failing class
            // initialization, and the error is kept for getLoadErrorMessage.
            loadError = t;
            libraryLoaded = false;
        }
    }

    private NativeCardFormatter()
    {
    }

    public static boolean isAvailable()
    {
        return libraryLoaded;
    }

    public static String getLoadErrorMessage()
    {
        if (loadError == null)
        {
            // Empty when the load succeeded.
            return "";
        }
        return loadError.getClass().getSimpleName() + ": " + loadError.getMessage();
    }

    public static int formatCard(long totalSectors, Callback callback)
    {
        if (!libraryLoaded || callback == null)
        {
            // Returns 0xFF without calling native code when the library is missing or no callback
            // is given.
            return 0xFF;
        }
        return nativeFormatCard(callback, totalSectors);
    }

    private static native int nativeFormatCard(Callback callback, long totalSectors);
}
