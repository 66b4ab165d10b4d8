// Stand-in for the host framework's picture utilities.
package com.obmevan.share.xuggler_commons;

import com.google.common.base.Optional;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.Color;

public class MediaDataUtils
{
    public static class VideoPicture
    {
        public static IVideoPicture copy(final IVideoPicture $picture)
        {
            return $picture.copy();
        }

        public static IVideoPicture copy(final IVideoPicture $picture, final IPixelFormat.Type $type)
        {
            IVideoPicture copy = IVideoPicture.make($type, $picture.getWidth(), $picture.getHeight());

            for(int y = 0; y < $picture.getHeight(); y++)
            {
                for(int x = 0; x < $picture.getWidth(); x++)
                {
                    copy.setPixel(x, y, $picture.getPixel(x, y));
                }
            }

            copy.setPts($picture.getPts());

            return copy;
        }

        public static class Factory
        {
            public static Optional<IVideoPicture> makeAndFill(final IPixelFormat.Type $type, final int $width,
                                                              final int $height, final Color $color)
            {
                IVideoPicture picture = IVideoPicture.make($type, $width, $height);

                for(int y = 0; y < $height; y++)
                {
                    for(int x = 0; x < $width; x++)
                    {
                        picture.setPixel(x, y, $color.getRGB());
                    }
                }

                return Optional.of(picture);
            }
        }
    }
}
