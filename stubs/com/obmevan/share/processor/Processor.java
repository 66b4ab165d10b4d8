// Stand-in for the host framework's Processor API.
package com.obmevan.share.processor;

import com.google.common.util.concurrent.ListenableFuture;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.utils.time.Clock;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;

public interface Processor extends Injectable
{
    enum TYPE
    {
        READ
    }

    class Typed<T>
    {
        private volatile T _type;

        public T getType()
        {
            return _type;
        }

        public void setType(final T $type)
        {
            _type = $type;
        }
    }

    final class STATE extends Typed<STATE.TYPE>
    {
        public enum TYPE
        {
            STARTING, RUNNING, PAUSED, STOPPING, TERMINATED
        }
    }

    final class STATUS extends Typed<STATUS.TYPE>
    {
        public enum TYPE
        {
            SUCCEEDED, FAILED
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Subscribe
    {
        String event();
    }

    String getPluginID();

    TYPE getType();

    long getFinishTimeout();

    StringMimeType getOutput(Element.TYPE $type);

    void onRegister(File $workingDir, Clock $systemClock, Collection<Processor> $parents);

    STATE getState();

    STATUS getStatus();

    void setState(STATE.TYPE $type);

    class Default<X, Y> implements Processor
    {
        private final String _pluginID;
        private final TYPE _type;
        private final STATE _state = new STATE();
        private final STATUS _status = new STATUS();
        private File _workingDir;

        public Default(final String $pluginID, final TYPE $type, final File $workingDir)
        {
            _pluginID = $pluginID;
            _type = $type;
            _workingDir = $workingDir;
        }

        @Override
        public String getPluginID()
        {
            return _pluginID;
        }

        @Override
        public TYPE getType()
        {
            return _type;
        }

        @Override
        public long getFinishTimeout()
        {
            return 0;
        }

        @Override
        public StringMimeType getOutput(final Element.TYPE $type)
        {
            return null;
        }

        @Override
        public void onRegister(final File $workingDir, final Clock $systemClock,
                               final Collection<Processor> $parents)
        {
            _workingDir = $workingDir;
        }

        @Override
        public STATE getState()
        {
            return _state;
        }

        @Override
        public STATUS getStatus()
        {
            return _status;
        }

        @Override
        public void setState(final STATE.TYPE $type)
        {
            _state.setType($type);
        }
    }

    interface Factory extends Injectable
    {
        boolean verify(StringMimeType $config);

        Processor make(StringMimeType $config, String... $args);

        ListenableFuture<StringMimeType> getOptions(StringMimeType... $parentOutputs);

        List<Element.TYPE> getOutputInterests();

        enum Option
        {
            INVALID;

            public Processor make(final StringMimeType $config)
            {
                Processor processor = new Processor.Default<Void, Void>(null, null, null);

                processor.getStatus().setType(STATUS.TYPE.FAILED);

                return processor;
            }
        }

        abstract class Default implements Factory
        {
            private final String _name;
            private final Processor.TYPE _type;

            public Default(final String $name, final Processor.TYPE $type)
            {
                _name = $name;
                _type = $type;
            }
        }
    }
}
