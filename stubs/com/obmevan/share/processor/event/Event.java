// Stand-in for the host framework's event.
package com.obmevan.share.processor.event;

public class Event
{
    private final String _name;

    public Event(final String $name)
    {
        _name = $name;
    }
}
