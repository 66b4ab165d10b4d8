// Stand-in for the maker's Runner: one thread that cycles a listener until shut down.
package com.obmevan.cattura_commons.vos.concurrent;

import java.util.concurrent.atomic.AtomicReference;

public interface Runner
{
    void register(Listener $listener);

    Listener getListener();

    void requestStartup();

    void requestShutdown();

    void requestHalt();

    void requestResume();

    interface Listener
    {
        void onCycle();

        void onStart();

        void onHalt();

        void onResume();

        void onShutdown();
    }

    class Atomic implements Runner
    {
        private enum State
        {
            NEW, RUNNING, HALTED, STOPPED
        }

        private final AtomicReference<State> _state = new AtomicReference<>(State.NEW);
        private final String _name;
        private final boolean _daemon;
        private volatile Listener _listener;

        public Atomic(final String $name, final boolean $daemon)
        {
            _name = $name;
            _daemon = $daemon;
        }

        @Override
        public void register(final Listener $listener)
        {
            _listener = $listener;
        }

        @Override
        public Listener getListener()
        {
            return _listener;
        }

        @Override
        public void requestStartup()
        {
            if(_state.compareAndSet(State.NEW, State.RUNNING))
            {
                Thread thread = new Thread(this::run, _name);

                thread.setDaemon(_daemon);
                thread.start();
            }
        }

        @Override
        public void requestShutdown()
        {
            _state.set(State.STOPPED);
            wake();
        }

        @Override
        public void requestHalt()
        {
            _state.compareAndSet(State.RUNNING, State.HALTED);
        }

        @Override
        public void requestResume()
        {
            if(_state.compareAndSet(State.HALTED, State.RUNNING))
            {
                wake();
            }
        }

        private synchronized void wake()
        {
            notifyAll();
        }

        private void run()
        {
            _listener.onStart();

            while(_state.get() != State.STOPPED)
            {
                if(_state.get() == State.HALTED)
                {
                    _listener.onHalt();

                    synchronized(this)
                    {
                        while(_state.get() == State.HALTED)
                        {
                            try
                            {
                                wait();
                            }
                            catch(InterruptedException $exception)
                            {
                                _state.set(State.STOPPED);
                            }
                        }
                    }

                    if(_state.get() == State.STOPPED)
                    {
                        break;
                    }

                    _listener.onResume();
                }

                _listener.onCycle();
            }

            _listener.onShutdown();
        }
    }
}
