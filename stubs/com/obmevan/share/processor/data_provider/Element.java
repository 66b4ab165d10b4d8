// Stand-in for the host framework's data elements, serialized with Jackson under their class names.
package com.obmevan.share.processor.data_provider;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.obmevan.share.utils.json.parsing.StringMimeType;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public interface Element
{
    enum TYPE
    {
        VIDEO_FRAME
    }

    default StringMimeType to(final String $mimeType)
    {
        try
        {
            return new StringMimeType(Serializer.Default.MAPPER.writeValueAsString(this), $mimeType);
        }
        catch(JsonProcessingException $exception)
        {
            throw new IllegalStateException($exception);
        }
    }

    interface Serializer
    {
        Optional<ElementMap> mapFromString(StringMimeType $text);

        Optional<StringMimeType> mapToString(ElementMap $map);

        class Default implements Serializer
        {
            static final ObjectMapper MAPPER = new ObjectMapper()
                .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
                .setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

            @Override
            public Optional<ElementMap> mapFromString(final StringMimeType $text)
            {
                try
                {
                    return Optional.fromNullable(MAPPER.readValue($text.toString(), ElementMap.class));
                }
                catch(JsonProcessingException $exception)
                {
                    return Optional.absent();
                }
            }

            @Override
            public Optional<StringMimeType> mapToString(final ElementMap $map)
            {
                try
                {
                    return Optional.of(new StringMimeType(MAPPER.writeValueAsString($map), "application/json"));
                }
                catch(JsonProcessingException $exception)
                {
                    return Optional.absent();
                }
            }
        }
    }
}
