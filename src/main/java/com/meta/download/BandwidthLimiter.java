/*
 * Tracks token usage per traffic type against a fixed budget of 100000 tokens, split into one
 * bucket per type. Usage is reported either as a fraction of a bucket's capacity through consume
 * or as an absolute count through refill. Both paths replace the bucket's count and clamp it into
 * the bucket's capacity. totalUsed sums every bucket. The public operations synchronize on the
 * limiter, so updates and the total see one consistent set of buckets.
 */
package com.meta.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class BandwidthLimiter {
    static class Bucket {
        final AtomicLong capacity = new AtomicLong(0);
        final AtomicLong tokens = new AtomicLong(0);
        Bucket(TrafficType type, long capacity, long tokens) {
            this.capacity.set(capacity);
            this.tokens.set(tokens);
        }

        /**
         * Scales percent by capacity, rounds to the nearest long and then replaces the token count
         * rather than adding to it. On the 1000-token FAKE bucket, percent 0.25 sets 250 tokens,
         * and any percent above 1 clamps to 1000.
         */
        void consumeRatio(double percent) {
            double value = percent * capacity.get();
            setTokens((long) Math.rint(value));
        }

        /**
         * Clamps into the range 0 to capacity: -5 becomes 0, and 1500 on a bucket with capacity
         * 1000 becomes 1000.
         */
        void setTokens(long tokens) {
            if (tokens < 0) {
                tokens = 0;
            }
            long l_capacity = capacity.get();
            if (tokens > l_capacity) {
                tokens = l_capacity;
            }
            this.tokens.set(tokens);
        }
    }

    Map<TrafficType, Bucket> buckets = new ConcurrentHashMap<>();

    synchronized long totalUsed() {
        long used = 0;
        for (Bucket bucket : buckets.values()) {
            used += bucket.tokens.get();
        }
        // capped at the total budget of 100000 tokens
        if (used > 100000L) {
            return 100000L;
        }
        return used;
    }

    enum TrafficType {
        REAL, FAKE, INIT, EXT
    }

    /**
     * Capacities of 1000, 2000 and 3000 leave REAL with 100000 - 6000 = 94000, so the four
     * capacities add up exactly to the budget that totalUsed caps at.
     */
    BandwidthLimiter() {
        // fixed shares for FAKE, INIT and EXT; REAL gets the rest of the budget
        long fakeCap = (long) Math.rint(1000.0);
        long initCap = (long) Math.rint(2000.0);
        long extCap = (long) Math.rint(3000.0);

        addBucket(TrafficType.FAKE, fakeCap);
        addBucket(TrafficType.INIT, initCap);
        addBucket(TrafficType.EXT, extCap);
        addBucket(TrafficType.REAL, 100000L - fakeCap - initCap - extCap);
    }

    /**
     * A type with no registered bucket throws a RuntimeException that names the type.
     */
    private Bucket getBucket(TrafficType type) {
        Bucket bucket = buckets.get(type);
        if (bucket == null) {
            throw new RuntimeException("type not exists: " + type);
        }
        return bucket;
    }

    synchronized void consume(TrafficType type, double percent) {
        getBucket(type).consumeRatio(percent);
    }

    /**
     * Putting a type that already has a bucket replaces that bucket, so re-adding a type resets
     * its tokens to zero.
     */
    synchronized void addBucket(TrafficType type, long capacity) {
        buckets.put(type, new Bucket(type, capacity, 0));
    }

    synchronized void refill(TrafficType type, long tokens) {
        getBucket(type).setTokens(tokens);
    }
}
