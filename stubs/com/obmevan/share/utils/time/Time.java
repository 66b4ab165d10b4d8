// Stand-in for the host framework's time utilities.
package com.obmevan.share.utils.time;

import java.util.concurrent.TimeUnit;

public class Time
{
    public static void safeSleep(final VO.Duration $duration)
    {
        safeSleep($duration.toMillis());
    }

    public static void safeSleep(final long $millis)
    {
        try
        {
            Thread.sleep($millis);
        }
        catch(InterruptedException $exception)
        {
            Thread.currentThread().interrupt();
        }
    }

    public static class VO
    {
        public static final class Duration
        {
            private final long _amount;
            private final TimeUnit _unit;

            private Duration(final long $amount, final TimeUnit $unit)
            {
                _amount = $amount;
                _unit = $unit;
            }

            public static Duration of(final long $amount, final TimeUnit $unit)
            {
                return new Duration($amount, $unit);
            }

            public long toMillis()
            {
                return _unit.toMillis(_amount);
            }
        }
    }
}
