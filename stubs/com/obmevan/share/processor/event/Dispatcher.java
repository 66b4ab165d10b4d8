// Stand-in for the host framework's dispatcher, handed in by the host.
package com.obmevan.share.processor.event;

public interface Dispatcher
{
    void send(String $channel, Object $data);
}
