// Stand-in for Xuggler's IConverter: turns an image into a picture.
package com.xuggle.xuggler.video;

import com.xuggle.xuggler.IVideoPicture;

import java.awt.image.BufferedImage;

public interface IConverter
{
    IVideoPicture toPicture(BufferedImage $image, long $timestamp);
}
