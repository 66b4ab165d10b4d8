// Stand-in for the maker's Xuggler image utilities.
package com.obmevan.cattura_xuggler_commons.utilities;

import com.google.common.base.Optional;
import com.obmevan.share.xuggler_commons.MediaDataUtils;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;
import com.xuggle.xuggler.video.ConverterFactory;

import java.awt.image.BufferedImage;

public class XugglerImageUtilities
{
    public static Optional<IVideoPicture> getIVideoPictureFromBufferedImage(final BufferedImage $image,
                                                                            final IPixelFormat.Type $type)
    {
        ConverterFactory.Type converter = ConverterFactory.findConverter($image.getType());

        if(converter == null)
        {
            return Optional.absent();
        }

        BufferedImage image = $image;

        if(image.getType() != converter.getImageType())
        {
            image = new BufferedImage($image.getWidth(), $image.getHeight(), converter.getImageType());
            image.getGraphics().drawImage($image, 0, 0, null);
        }

        IVideoPicture picture = converter.make().toPicture(image, 0);

        if(picture.getPixelType() != $type)
        {
            IVideoPicture converted = MediaDataUtils.VideoPicture.copy(picture, $type);

            picture.delete();
            picture = converted;
        }

        return Optional.of(picture);
    }
}
