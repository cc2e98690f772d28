/*
 * A mutable byte range whose volatile ends are visible across threads. For example, 10 and 30
 * print as "seg [10-30:20]".
 */
package io.mmap;

public class Segment
{
    public volatile long start;
    public volatile long end;

    public Segment(long start, long end)
    {
        this.start = start;
        this.end = end;
    }

    public String toString()
    {
        return "seg [" + this.start + "-" + this.end + ":" + (this.end - this.start) + "]";
    }
}
