package com.obmevan.static_frame_plugin;

import com.obmevan.cattura_commons.vos.concurrent.Runner;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.event.Event;
import com.obmevan.share.utils.time.FPS;
import com.obmevan.share.utils.time.Time;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Description: Implements a {@link Processor} that derives much of its
 * functionality from a {@link Runner}. Each cycle of the {@link Runner} is
 * followed by a sleep determined by the configured run interval and
 * {@link CYCLE_MODE}.
 * </p>
 *
 * <p>
 * This implementation uses a {@link Runner.Atomic} and the
 * {@link Processor.Default#getState()} method to locally maintain information
 * about the current state of this {@link Processor}. Runner events update
 * this state, and cycles are only processed while it is running.
 * </p>
 *
 * @param <X> The input type of this processor.
 * @param <Y> The output type of this processor.
 */
public class RunnerProcessor<X, Y> extends Processor.Default<X, Y> implements Runner.Listener
{
     /**
     * <p>
     * CYCLE_MODE is referenced when invoking the internal {@link Runner}'s
     * {@link Runner.Listener#onCycle()} method. When set to {@link #THROTTLED},
     * the execution time accumulated during a cycle is considered when
     * factoring in how long to sleep. When {@link #INTERVAL}, the cycle will
     * naively sleep for the specified {@link Time.VO.Duration}.
     * </p>
     */
    public static enum CYCLE_MODE
    {
        /**
         * The execution time accumulated during a cycle is considered when
         * factoring in how long to sleep.
         */
        THROTTLED,
        /**
         * The cycle will naively sleep for the specified {@link Time.VO.Duration}.
         */
        INTERVAL
    }
    /**
     * The internal {@link Runner}. Its listener is wrapped in a
     * {@link ListenerWrapper} that keeps {@link #getState()} up to date.
     */
    private Runner                  _runner;
    /**
     * The desired {@link Time.VO.Duration} to sleep at each cycle
     * iteration; no sleep happens when {@code null}.
     */
    private Time.VO.Duration        _runInterval;
    /**
     * Determines how the sleep after each cycle is computed.
     * The default mode is {@link CYCLE_MODE#INTERVAL}.
     */
    private CYCLE_MODE              _cycleMode = CYCLE_MODE.INTERVAL;
    /**
     * Creates an instance without plugin ID, type or working directory.
     */
    public RunnerProcessor()
    {
        this(null, null, null);
    }
    /**
     * Chaining constructor that calls {@link RunnerProcessor#RunnerProcessor(String, TYPE, File)}.
     *
     * @param $pluginID The {@link String} corresponding to the plugin ID.
     * @param $type The {@link TYPE} value corresponding to this processor.
     */
    public RunnerProcessor(final String $pluginID,
                           final Processor.TYPE $type)
    {
        this($pluginID, $type, null);
    }
    /**
     * Chaining constructor that binds this instance as listener to an
     * atomic {@link Runner}.
     *
     * @param $pluginID The {@link String} corresponding to the plugin ID.
     * @param $type The {@link TYPE} value corresponding to this processor.
     * @param $workingDir The working {@link File} directory associated with
     * this instance.
     */
    public RunnerProcessor(final String $pluginID,
                           final Processor.TYPE $type,
                           final File $workingDir)
    {
        super($pluginID, $type, $workingDir);

        // The runner is built here, before any subclass field is set, so a subclass that calls
        // setRunner replaces it; until then the wrapper forwards runner callbacks to this
        // instance's own Listener methods.
        _runner = new Runner.Atomic(this.getClass().getName() + " runner", true);

        // Registering the wrapper rather than this instance is what keeps getState() in step with
        // runner events; without it the state never reaches RUNNING and every cycle is skipped.
        _runner.register(new ListenerWrapper(RunnerProcessor.this));
    }
    /**
     * Sets this instance's internal {@link Runner}.
     *
     * @param $runner The {@link Runner} to use.
     */
    protected void setRunner(final Runner $runner)
    {
        _runner = $runner;

        // The new runner's current listener is wrapped, so state tracking is kept, but callbacks
        // go to that listener and not to this instance unless it was already registered there.
        _runner.register(new ListenerWrapper(_runner.getListener()));
    }
    /**
     * Gets the {@link Runner} instance driving this {@link RunnerProcessor}.
     *
     * @return The {@link Runner}.
     */
    protected Runner getRunner()
    {
        return _runner;
    }
    /**
     * Sets the desired time that elapses between events
     * triggered by {@link Runner.Listener#onCycle()}.
     *
     * @param $runInterval The {@link Time.VO.Duration}.
     */
    protected void setRunInterval(final Time.VO.Duration $runInterval)
    {
        _runInterval = $runInterval;
    }
    /**
     * Sets the number of desired milliseconds that elapse between events
     * triggered by {@link Runner.Listener#onCycle()}.
     *
     * @param $runIntervalMillis The millisecond value.
     */
    protected void setRunIntervalMillis(final long $runIntervalMillis)
    {
        // A non-null interval is always set here, so the sleep after each cycle is active from
        // then on; there is no way back to null except setRunInterval(null).
        _runInterval = Time.VO.Duration.of($runIntervalMillis, TimeUnit.MILLISECONDS);
    }
    /**
     * Gets the desired time that elapses between events
     * triggered by {@link Runner.Listener#onCycle()}.
     *
     * @return The {@link Time.VO.Duration} that should occur between execution
     * of processor-specific logic.
     */
    protected Time.VO.Duration getRunInterval()
    {
        return _runInterval;
    }
    /**
     * <p>
     * Converts the {@code $fpsTarget} and sets the corresponding millisecond
     * runtime interval value.
     * </p>
     *
     * @param $fpsTarget The {@code double} frames per second target to set.
     *
     * @see FPS#toMillisFromTarget(double)
     */
    protected void setFPS(final double $fpsTarget)
    {
        setRunIntervalMillis(FPS.toMillisFromTarget($fpsTarget));
    }
    /**
     * Sets the internal {@link CYCLE_MODE} instance.
     *
     * @param $cycleMode The {@link CYCLE_MODE} instance to set.
     */
    protected void setCycleMode(final CYCLE_MODE $cycleMode)
    {
        _cycleMode = $cycleMode;
    }
    /**
     * Gets the internal {@link CYCLE_MODE} state.
     *
     * @return The current {@link CYCLE_MODE}.
     */
    protected CYCLE_MODE getCycleMode()
    {
        return _cycleMode;
    }
    /**
     * <p>
     * Sets the state to {@link Processor.STATE.TYPE#STARTING} and calls
     * {@link Runner#requestStartup()}.
     * </p>
     */
    @Processor.Subscribe(event = "start")
    public void onStartEvent(final Event $event)
    {
        // The state is set before the runner is asked to start, so until the wrapper's onStart
        // sets RUNNING, cycles that arrive see STARTING and are skipped.
        getState().setType(STATE.TYPE.STARTING);

        _runner.requestStartup();
    }
    /**
     * <p>
     * Sets the state to {@link Processor.STATE.TYPE#STOPPING} and calls
     * {@link Runner#requestShutdown()}.
     * </p>
     */
    @Processor.Subscribe(event = "stop")
    public void onStopEvent(final Event $event)
    {
        // Setting STOPPING first makes any cycle already in flight return early instead of running
        // after shutdown was requested.
        getState().setType(STATE.TYPE.STOPPING);

        _runner.requestShutdown();
    }
    /**
     * <p>
     * Calls {@link Runner#requestHalt()}.
     * </p>
     */
    @Processor.Subscribe(event = "pause")
    public void onPauseEvent(final Event $event)
    {
        // The state is left unchanged here; it only becomes PAUSED when the runner calls back
        // onHalt on the wrapper.
        _runner.requestHalt();
    }
    /**
     * <p>
     * Calls {@link Runner#requestResume()}. The listener only resumes when the
     * current state is {@link Processor.STATE.TYPE#PAUSED}.
     * </p>
     */
    @Processor.Subscribe(event = "resume")
    public void onResumeEvent(final Event $event)
    {
        // If the state is not PAUSED when the runner calls back onResume, the wrapper ignores it
        // and the state stays unchanged.
        _runner.requestResume();
    }

    @Override
    public void onCycle()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onHalt()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onShutdown()
    {

    }
    /**
     * <p>
     * Description: Handles the interception of {@link Runner.Listener} events.
     * </p>
     */
    private class ListenerWrapper implements Runner.Listener
    {
        private final Runner.Listener _delegate;
        ListenerWrapper(final Runner.Listener $delegate)
        {
            _delegate = $delegate;
        }
        @Override
        public void onCycle()
        {
            // If we have a non-running state due to an in-flight event
            // propagated before the runner was able to be shutdown.
            if(getState().getType() != Processor.STATE.TYPE.RUNNING)
            {
                return;
            }

            // A null cycle mode makes this switch throw a NullPointerException.
            switch(_cycleMode)
            {
                // Runs the cycle and then sleeps for whatever remains of the
                // interval after the cycle's own execution time.
                case THROTTLED:
                    onCycleThrottled();
                    break;
                // Runs the cycle and then sleeps for the full interval,
                // regardless of how long the cycle took.
                case INTERVAL:
                    onCycleInterval();
                    break;
                default:
            }
        }
        @Override
        public void onStart()
        {
            // The delegate runs before the state changes, so a cycle cannot run while the delegate
            // is still starting.
            _delegate.onStart();

            getState().setType(STATE.TYPE.RUNNING);
        }
        @Override
        public void onHalt()
        {
            _delegate.onHalt();

            getState().setType(STATE.TYPE.PAUSED);
        }
        @Override
        public void onResume()
        {
            // A resume arriving while the state is not PAUSED, such as during start or stop, is
            // dropped and the delegate is never told.
            if(getState().getType() == STATE.TYPE.PAUSED)
            {
                _delegate.onResume();

                // Unlike the other callbacks, this goes through setState rather than
                // getState().setType.
                setState(STATE.TYPE.RUNNING);
            }
        }
        @Override
        public void onShutdown()
        {
            _delegate.onShutdown();

            getState().setType(STATE.TYPE.TERMINATED);
        }
        private void onCycleInterval()
        {
            _delegate.onCycle();

            if(_runInterval != null)
            {
                Time.safeSleep(_runInterval);
            }
        }
        private void onCycleThrottled()
        {
            long before = System.currentTimeMillis();

            _delegate.onCycle();

            if(_runInterval != null)
            {
                // The time spent in the cycle counts toward the interval:
                // with a 900 ms interval and a cycle taking 500 ms, the
                // remaining sleep is 900 - 500 = 400 ms.
                long sleepInMs = _runInterval.toMillis() - (System.currentTimeMillis() - before);

                // A cycle longer than the interval gives a negative value; then there is no sleep,
                // and no time is carried over to the next cycle.
                if(sleepInMs > 0)
                {
                    Time.safeSleep(sleepInMs);
                }
            }
        }
    }
}
