// Stand-in for the host framework's map of named elements.
package com.obmevan.share.processor.data_provider;

import com.google.common.base.Optional;

import java.util.LinkedHashMap;

public class ElementMap extends LinkedHashMap<String, Element>
{
    public <T> Optional<T> getElement(final String $key, final Class<T> $type)
    {
        Element element = get($key);

        return $type.isInstance(element) ? Optional.of($type.cast(element)) : Optional.<T>absent();
    }
}
