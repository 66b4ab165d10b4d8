// Stand-in for the host framework's video packets.
package com.obmevan.share.xuggler_commons;

import com.google.common.collect.ImmutableSet;
import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.xuggle.xuggler.IVideoPicture;

public interface Packets
{
    class Immutable implements Packets
    {
        private final IVideoPicture _picture;
        private final long _timestampNanos;
        private final ImmutableSet<String> _sourceIDs;

        public Immutable(final IVideoPicture $picture, final long $timestampNanos,
                         final ImmutableSet<String> $sourceIDs)
        {
            _picture = $picture;
            _timestampNanos = $timestampNanos;
            _sourceIDs = $sourceIDs;
        }

        public IVideoPicture getPicture()
        {
            return _picture;
        }

        public long getTimestampNanos()
        {
            return _timestampNanos;
        }

        public ImmutableSet<String> getSourceIDs()
        {
            return _sourceIDs;
        }
    }

    class ImmutableRefCounted
    {
        public static RefCounted<Immutable> create(final Immutable $packets)
        {
            return new RefCounted<>($packets, $released -> $released.getPicture().delete());
        }
    }
}
