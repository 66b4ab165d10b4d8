// Stand-in for the host framework's text with a mime type.
package com.obmevan.share.utils.json.parsing;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class StringMimeType
{
    private static final ObjectMapper MAPPER =
        new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
    private final String _text;
    private final String _mimeType;

    public StringMimeType(final String $text, final String $mimeType)
    {
        _text = $text;
        _mimeType = $mimeType;
    }

    public boolean isValid()
    {
        try
        {
            return _text != null && !MAPPER.readTree(_text).isMissingNode();
        }
        catch(JsonProcessingException $exception)
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        return _text;
    }
}
