/*
 * Drives a small RunnerProcessor subclass through start, a resume while running, pause, resume,
 * pause and stop, once for every cycle mode. Events go through StaticFrameExample.fire. The test
 * polls Counting's tallies and the processor state with StaticFramePluginTest.await, because they
 * change while the test waits.
 */
package com.obmevan.static_frame_plugin;

import com.obmevan.share.processor.Processor;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static com.obmevan.static_frame_plugin.StaticFramePluginTest.await;
import static org.junit.Assert.assertEquals;

/**
 * <p>
 * Description: Tests the state rules of {@link RunnerProcessor} in both
 * cycle modes.
 * </p>
 */
public class RunnerProcessorTest
{
    /**
     * Counts the cycles and resumes it is told of.
     */
    private static class Counting extends RunnerProcessor<Void, Void>
    {
        /**
         * Atomic, since the test reads these counts while polling and the processor raises them
         * outside the test's own calls.
         */
        private final AtomicInteger _cycles = new AtomicInteger();
        private final AtomicInteger _resumes = new AtomicInteger();
        Counting(final CYCLE_MODE $mode)
        {
            super("counting", Processor.TYPE.READ);

            setCycleMode($mode);
            setRunIntervalMillis(1);
        }
        @Override
        public void onCycle()
        {
            _cycles.incrementAndGet();
        }
        @Override
        public void onResume()
        {
            _resumes.incrementAndGet();
        }
    }
    @Test
    public void cyclesOnlyWhileRunningInEitherMode() throws Exception
    {
        // Each mode gets a fresh processor, so its counts start from zero.
        for(RunnerProcessor.CYCLE_MODE mode : RunnerProcessor.CYCLE_MODE.values())
        {
            Counting processor = new Counting(mode);

            StaticFrameExample.fire(processor, "start");
            await(() -> processor._cycles.get() > 0);
            assertEquals(Processor.STATE.TYPE.RUNNING, processor.getState().getType());

            // A resume while running is expected to be ignored: the state stays RUNNING and
            // onResume is not called.
            StaticFrameExample.fire(processor, "resume");
            assertEquals(Processor.STATE.TYPE.RUNNING, processor.getState().getType());
            assertEquals(0, processor._resumes.get());

            int paused = pause(processor);

            StaticFrameExample.fire(processor, "resume");
            // paused and halted are assigned once, so the lambdas can capture them. Cycling must
            // go past the count taken at the pause.
            await(() -> processor._cycles.get() > paused);
            assertEquals(Processor.STATE.TYPE.RUNNING, processor.getState().getType());
            assertEquals(1, processor._resumes.get());

            int halted = pause(processor);

            StaticFrameExample.fire(processor, "stop");
            await(() -> processor.getState().getType() == Processor.STATE.TYPE.TERMINATED);
            // This must equal the count at the second pause, so no cycle may run between PAUSED
            // and TERMINATED, stop included.
            assertEquals(halted, processor._cycles.get());
        }
    }
    /**
     * Pauses the processor and waits for PAUSED.
     *
     * @param $processor The processor to pause.
     *
     * @return The cycles run before the pause took hold.
     */
    private static int pause(final Counting $processor) throws Exception
    {
        StaticFrameExample.fire($processor, "pause");
        await(() -> $processor.getState().getType() == Processor.STATE.TYPE.PAUSED);

        // Read only after PAUSED has been seen, so later cycles would show up as a difference.
        return $processor._cycles.get();
    }
}
