// Stand-in for the maker's image extensions.
package com.obmevan.cattura_media_commons.properties;

public enum ImageExtension
{
    png
}
