// Stand-in for Xuggler's IVideoPicture: the pixels are held in a plain byte array.
package com.xuggle.xuggler;

public class IVideoPicture
{
    private final IPixelFormat.Type _type;
    private final int _width;
    private final int _height;
    private final int _plane;
    private final int _chroma;
    private byte[] _data;
    private long _pts;

    private IVideoPicture(final IPixelFormat.Type $type, final int $width, final int $height)
    {
        _type = $type;
        _width = $width;
        _height = $height;
        _plane = $width * $height;
        _chroma = (($width + 1) / 2) * (($height + 1) / 2);
        _data = new byte[$type == IPixelFormat.Type.ARGB ? 4 * _plane :
                         _plane + 2 * _chroma + ($type == IPixelFormat.Type.YUVA420P ? _plane : 0)];
    }

    public static IVideoPicture make(final IPixelFormat.Type $type, final int $width, final int $height)
    {
        return new IVideoPicture($type, $width, $height);
    }

    public IPixelFormat.Type getPixelType()
    {
        return _type;
    }

    public int getWidth()
    {
        return _width;
    }

    public int getHeight()
    {
        return _height;
    }

    public long getPts()
    {
        return _pts;
    }

    public void setPts(final long $pts)
    {
        _pts = $pts;
    }

    public IVideoPicture copy()
    {
        IVideoPicture copy = new IVideoPicture(_type, _width, _height);

        System.arraycopy(_data, 0, copy._data, 0, _data.length);
        copy._pts = _pts;

        return copy;
    }

    /**
     * Only drops the pixel array, so any later pixel call throws NullPointerException; Xuggler's
     * delete releases the reference to the native picture.
     */
    public void delete()
    {
        _data = null;
    }

    public void setPixel(final int $x, final int $y, final int $argb)
    {
        int pixel = $y * _width + $x;

        if(_type == IPixelFormat.Type.ARGB)
        {
            for(int i = 0; i < 4; i++)
            {
                _data[4 * pixel + i] = (byte)($argb >>> (24 - 8 * i));
            }

            return;
        }

        int r = ($argb >> 16) & 255, g = ($argb >> 8) & 255, b = $argb & 255;
        int chroma = chromaIndex($x, $y);

        _data[pixel] = (byte)clamp(.299 * r + .587 * g + .114 * b);
        _data[chroma] = (byte)clamp(128 - .169 * r - .331 * g + .5 * b);
        _data[chroma + _chroma] = (byte)clamp(128 + .5 * r - .419 * g - .081 * b);

        if(_type == IPixelFormat.Type.YUVA420P)
        {
            _data[_plane + 2 * _chroma + pixel] = (byte)($argb >>> 24);
        }
    }

    public int getPixel(final int $x, final int $y)
    {
        int pixel = $y * _width + $x;

        if(_type == IPixelFormat.Type.ARGB)
        {
            int argb = 0;

            for(int i = 0; i < 4; i++)
            {
                argb = argb << 8 | _data[4 * pixel + i] & 255;
            }

            return argb;
        }

        int chroma = chromaIndex($x, $y);
        double y = _data[pixel] & 255, u = (_data[chroma] & 255) - 128, v = (_data[chroma + _chroma] & 255) - 128;
        int a = _type == IPixelFormat.Type.YUVA420P ? _data[_plane + 2 * _chroma + pixel] & 255 : 255;

        return a << 24 | clamp(y + 1.402 * v) << 16 | clamp(y - .344 * u - .714 * v) << 8 | clamp(y + 1.772 * u);
    }

    private int chromaIndex(final int $x, final int $y)
    {
        return _plane + ($y / 2) * ((_width + 1) / 2) + $x / 2;
    }

    private static int clamp(final double $value)
    {
        return (int)Math.max(0, Math.min(255, Math.round($value)));
    }

    @Override
    public String toString()
    {
        return _type + " " + _width + "x" + _height + " pts " + _pts;
    }
}
