// Stand-in for Xuggler's ConverterFactory: a registry of converters by image type.
package com.xuggle.xuggler.video;

import com.xuggle.xuggler.IPixelFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConverterFactory
{
    private static final Map<Integer, Type> CONVERTERS = new ConcurrentHashMap<>();

    public static void registerConverter(final Type $type)
    {
        CONVERTERS.put($type._imageType, $type);
    }

    // The converter registered for the image type, else any registered one, else null.
    public static Type findConverter(final int $imageType)
    {
        Type type = CONVERTERS.get($imageType);

        return type != null || CONVERTERS.isEmpty() ? type : CONVERTERS.values().iterator().next();
    }

    public static class Type
    {
        private final Class<? extends IConverter> _converterClass;
        private final int _imageType;

        /**
         * Descriptor and picture type are dropped and converters are keyed by image type, whereas
         * Xuggler's factory keeps all four values and registers and finds converters by
         * descriptor.
         */
        public Type(final String $descriptor, final Class<? extends IConverter> $converterClass,
                    final IPixelFormat.Type $pictureType, final int $imageType)
        {
            _converterClass = $converterClass;
            _imageType = $imageType;
        }

        public int getImageType()
        {
            return _imageType;
        }

        public IConverter make()
        {
            try
            {
                return _converterClass.getDeclaredConstructor().newInstance();
            }
            catch(ReflectiveOperationException $exception)
            {
                throw new IllegalStateException($exception);
            }
        }
    }
}
