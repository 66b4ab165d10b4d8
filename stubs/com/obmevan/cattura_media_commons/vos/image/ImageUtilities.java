// Stand-in for the maker's image utilities, on ImageIO.
package com.obmevan.cattura_media_commons.vos.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

public class ImageUtilities
{
    public static void convertToStandardCatturaImageType(final String $source, final String $destination,
                                                         final String $color)
    {
        BufferedImage source = loadImage($source);
        BufferedImage image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();

        graphics.setColor(Color.decode($color));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.drawImage(source, 0, 0, null);
        graphics.dispose();

        try
        {
            ImageIO.write(image, "png", new File($destination));
        }
        catch(IOException $exception)
        {
            throw new UncheckedIOException($exception);
        }
    }

    public static BufferedImage loadImage(final String $path)
    {
        try
        {
            BufferedImage image = ImageIO.read(new File($path));

            if(image == null)
            {
                throw new IllegalArgumentException("Cannot read image " + $path);
            }

            return image;
        }
        catch(IOException $exception)
        {
            throw new UncheckedIOException("Cannot read image " + $path, $exception);
        }
    }
}
