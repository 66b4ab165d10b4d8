// Stand-in for the host framework's frame rate utilities.
package com.obmevan.share.utils.time;

public class FPS
{
    public static long toMillisFromTarget(final double $fps)
    {
        return Math.round(1000 / $fps);
    }

    public static class VO
    {
        public static class Sleeper
        {
            private final int _fps;

            public Sleeper(final int $fps)
            {
                _fps = $fps;
            }

            public long getFPSRatioInMilliseconds()
            {
                return toMillisFromTarget(_fps);
            }
        }
    }
}
