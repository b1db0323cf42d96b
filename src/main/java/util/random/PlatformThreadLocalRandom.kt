/*
 * Adapts ThreadLocalRandom to kotlin's Random by fetching the calling thread's generator on every
 * call, so one instance can be used from many threads without them sharing a generator.
 */
package util.random

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A kotlin Random that draws every value from the calling thread's ThreadLocalRandom.
 */
class PlatformThreadLocalRandom : Random() {
    private val impl: ThreadLocalRandom get() = ThreadLocalRandom.current()

    /**
     * Keeps the top bitCount bits: for 8, an unsigned shift right by 24 gives 0..255. A bitCount
     * of 0 is handled apart because a shift by 32 is taken mod 32 and would return the whole int.
     */
    override fun nextBits(bitCount: Int): Int =
        if (bitCount == 0) 0 else impl.nextInt() ushr (32 - bitCount)

    override fun nextInt(): Int = impl.nextInt()

    override fun nextLong(): Long = impl.nextLong()

    override fun nextDouble(): Double = impl.nextDouble()
}
