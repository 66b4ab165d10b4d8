// Stand-in for Xuggler's IPixelFormat: the pixel formats the plug-in uses.
package com.xuggle.xuggler;

public class IPixelFormat
{
    public enum Type
    {
        ARGB, YUV420P, YUVA420P
    }
}
