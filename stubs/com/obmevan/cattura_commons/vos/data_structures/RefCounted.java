// Stand-in for the maker's reference counter.
package com.obmevan.cattura_commons.vos.data_structures;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class RefCounted<T>
{
    private final AtomicInteger _count = new AtomicInteger(1);
    private final T _value;
    private final Consumer<? super T> _release;

    public RefCounted(final T $value, final Consumer<? super T> $release)
    {
        _value = $value;
        _release = $release;
    }

    public T get()
    {
        return _value;
    }

    public void decrement()
    {
        if(_count.decrementAndGet() == 0)
        {
            _release.accept(_value);
        }
    }
}
