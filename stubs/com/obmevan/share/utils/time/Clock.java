// Stand-in for the host framework's clocks.
package com.obmevan.share.utils.time;

import java.util.concurrent.TimeUnit;

public interface Clock
{
    long getElapsed(TimeUnit $unit);

    class Pausable implements Clock
    {
        private final long _start = System.nanoTime();

        @Override
        public long getElapsed(final TimeUnit $unit)
        {
            return $unit.convert(System.nanoTime() - _start, TimeUnit.NANOSECONDS);
        }
    }
}
