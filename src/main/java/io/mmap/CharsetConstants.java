/*
 * Holds one shared UTF-8 Charset so callers need not look it up by name.
 */
package io.mmap;

import java.nio.charset.Charset;

/**
 * Constants of charsets.
 */
public class CharsetConstants
{
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
