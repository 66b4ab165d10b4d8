// Stand-in for the host framework's description of a video output.
package com.obmevan.share.processor.data_provider.elements;

import com.obmevan.share.processor.data_provider.Element;

public class VideoFrame implements Element
{
    private String _sourceID;
    private double _fps;
    private int _width;
    private int _height;

    public void setSourceID(final String $sourceID)
    {
        _sourceID = $sourceID;
    }

    public void setFPS(final double $fps)
    {
        _fps = $fps;
    }

    public void setSize(final int $width, final int $height)
    {
        _width = $width;
        _height = $height;
    }
}
