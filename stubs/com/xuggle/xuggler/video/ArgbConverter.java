// Stand-in for Xuggler's ArgbConverter: an int-ARGB image to an ARGB picture.
package com.xuggle.xuggler.video;

import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.image.BufferedImage;

public class ArgbConverter implements IConverter
{
    @Override
    public IVideoPicture toPicture(final BufferedImage $image, final long $timestamp)
    {
        IVideoPicture picture = IVideoPicture.make(IPixelFormat.Type.ARGB, $image.getWidth(), $image.getHeight());

        for(int y = 0; y < $image.getHeight(); y++)
        {
            for(int x = 0; x < $image.getWidth(); x++)
            {
                picture.setPixel(x, y, $image.getRGB(x, y));
            }
        }

        picture.setPts($timestamp);

        return picture;
    }
}
