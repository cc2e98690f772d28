/*
 * Wraps mapping, channel copying, preallocation and unmapping of memory-mapped files. Class setup
 * finds the hidden unmap method of FileChannelImpl through reflection. When that class or method
 * is absent, both fields stay null and unmap() only flushes and clears the buffer. Mapping,
 * copying and the flush step share one lock, so they never run at the same time.
 */
package io.mmap;

import app.util3.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Utilities of memory mapped file.
 */
public class MappedFileUtils
{
    private static final Class<?> fileChannelImplClass;
    private static final Method unmapMethod;
    private static final Object lock;

    /**
     * The order matters because loadUnmapMethod reads fileChannelImplClass, so the class must be
     * resolved first.
     */
    static
    {
        fileChannelImplClass = loadFileChannelImplClass();
        unmapMethod = loadUnmapMethod();
        lock = new Object();
    }


    public static RandomAccessFile openRandomAccessFile(File file, String mode) throws FileNotFoundException
    {
        return new RandomAccessFile(file, mode);
    }

    /**
     * Determine the FileChannelImpl class.
     *
     * @return the FileChannelImpl class or null if it could not be determined
     */
    private static Class<?> loadFileChannelImplClass()
    {
        try
        {
            return Class.forName("sun.nio.ch.FileChannelImpl");
        } catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Defaults to READ_WRITE mode, so the RandomAccessFile must have been opened with a writable
     * mode such as "rw".
     */
    public static MappedByteBuffer map(RandomAccessFile raf, long offset, long size) throws IOException
    {
        return map(raf, FileChannel.MapMode.READ_WRITE, offset, size);
    }

    public static MappedByteBuffer map(RandomAccessFile raf, FileChannel.MapMode mode, long offset, long size) throws IOException
    {
        synchronized (lock)
        {
            return raf.getChannel().map(mode, offset, size);
        }
    }

    /**
     * Flushes pending writes with force() and resets position and limit with clear() under the
     * lock. Then, outside the lock, it releases the mapping through the reflective unmap. A null
     * buffer skips the flush, and errors in either step are logged and swallowed.
     */
    public static void unmap(MappedByteBuffer buffer)
    {
        synchronized (lock)
        {
            if (buffer != null)
            {
                // Casting to Buffer binds clear() to Buffer's own method rather than a covariant
                // override from later JDKs, which avoids a missing-method error on older runtimes.
                try
                {
                    ((Buffer) buffer.force()).clear();
                } catch (Throwable t)
                {
                    DebugLog.logError(t, "<h4xd6d>");
                }
            }
        }

        try
        {
            if (unmapMethod != null)
                unmapMethod.invoke(fileChannelImplClass, buffer);
        } catch (Throwable t)
        {
            DebugLog.logError(t, "<h4xd6d>");
        }
    }

    /**
     * transferTo may move fewer bytes than asked, so the loop repeats from offset+done. Example:
     * with count 100, a first pass of 60 bytes leads to a second call for 40 bytes at offset+60.
     * The loop stops early when a call moves nothing, so fewer than count bytes may be written.
     */
    public static void copy(FileChannel sfc, long offset, FileChannel dfc, long position, long count) throws IOException
    {
        synchronized (lock)
        {
            dfc.position(position);
            long done = 0;
            while (done < count)
            {
                long n = sfc.transferTo(offset + done, count - done, dfc);
                if (n <= 0)
                    break;
                done += n;
            }
        }
    }

    /**
     * Creates the file if it is missing and sets its length; a smaller size truncates the file.
     * The file is closed by try-with-resources. The result is true whenever no IOException is
     * thrown.
     */
    public static boolean preallocate(File file, long sizeBytes) throws IOException
    {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
        {
            raf.setLength(sizeBytes);
        }

        return true;
    }


    /**
     * Determine the FileChannelImpl.unmap method.
     *
     * @return the FileChannelImpl.unmap method or null if it could not be determined
     */
    private static Method loadUnmapMethod()
    {
        // Returns null when FileChannelImpl is absent or has no unmap(MappedByteBuffer);
        // setAccessible makes the private method callable.
        try
        {
            if (fileChannelImplClass != null)
            {
                Method unmapMethod = fileChannelImplClass.getDeclaredMethod("unmap", MappedByteBuffer.class);
                unmapMethod.setAccessible(true);
                return unmapMethod;
            } else
            {
                return null;
            }
        } catch (NoSuchMethodException e)
        {
            return null;
        }
    }
}
