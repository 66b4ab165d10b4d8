// Stand-in for the host framework's file asset element.
package com.obmevan.share.processor.data_provider.elements;

import com.obmevan.share.processor.data_provider.Element;

import java.io.File;

public class Asset implements Element
{
    private File _file;

    public Asset()
    {

    }

    public Asset(final File $file)
    {
        _file = $file;
    }

    public File getFile()
    {
        return _file;
    }

    public String getFileAlias()
    {
        return _file == null ? "" : _file.getName();
    }
}
