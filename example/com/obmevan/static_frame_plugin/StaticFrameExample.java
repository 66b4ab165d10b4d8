package com.obmevan.static_frame_plugin;

import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.processor.data_provider.ElementMap;
import com.obmevan.share.processor.data_provider.elements.Asset;
import com.obmevan.share.processor.event.Dispatcher;
import com.obmevan.share.processor.event.Event;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.utils.time.Clock;
import com.obmevan.share.xuggler_commons.Packets;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * <p>
 * Description: Does the host's part for one run of the plug-in: makes a
 * {@link StaticFrameLink} from an image file, registers it and streams it
 * through start, pause, resume and stop, printing what it sends.
 * </p>
 */
public class StaticFrameExample
{
    /**
     * Runs the plug-in as the host would.
     *
     * @param $args {@code <image file> [convert-images: true|false]}
     */
    public static void main(final String[] $args) throws Exception
    {
        StaticFramePlugin plugin = new StaticFramePlugin();

        // Boolean.valueOf gives true only for "true" in any case, so any other second argument
        // turns image conversion off. Without a second argument the plug-in's own setting stays.
        if($args.length > 1)
        {
            inject(plugin, Processor.Inject.Configuration.class,
                   Map.of(StaticFramePlugin.Settings.CONVERT_IMAGES, Boolean.valueOf($args[1])));
        }

        plugin.init();

        System.out.println("Options: " + plugin.getOptions().get());
        System.out.println("Output interests: " + plugin.getOutputInterests());

        ElementMap config = new ElementMap();

        // With no image argument the asset holds no file. The plug-in is then expected to stream a
        // black placeholder, as StaticFramePluginTest checks.
        config.put("asset", $args.length > 0 ? new Asset(new File($args[0])) : new Asset());

        // The plug-in takes its configuration only as serialized text, so the map goes through the
        // serializer first. get() fails if serializing gave nothing.
        StringMimeType serialized = new Element.Serializer.Default().mapToString(config).get();

        // The result is only printed. make() runs either way, and a refused configuration shows in
        // the link's status.
        System.out.println("Verify: " + plugin.verify(serialized));

        Processor link = plugin.make(serialized);

        // make() does not throw on a bad configuration. It returns a link whose status is FAILED,
        // so this check must come before registering.
        if(link.getStatus().getType() == Processor.STATUS.TYPE.FAILED)
        {
            System.out.println("The configuration was refused.");
            System.exit(1);
        }

        // Each run gets a fresh directory. The link writes its copy of the image there, named
        // after the source with ".png" added.
        File workingDir = Files.createTempDirectory("static-frame").toFile();

        register(link, ($channel, $data) ->
        {
            // Data arrives as a RefCounted around immutable packets. Anything else fails these
            // casts.
            Packets.Immutable packets = (Packets.Immutable)((RefCounted<?>)$data).get();

            System.out.println($channel + ": " + packets.getPicture() + ", sources " + packets.getSourceIDs());
        }, workingDir);

        System.out.println("Working dir: " + workingDir);
        // The output is asked for only after registration, at the same point the test reads it.
        System.out.println("Output: " + link.getOutput(Element.TYPE.VIDEO_FRAME));

        // Firing does not wait for the state to change. The sleeps give the link time to act, so
        // on a slow machine an earlier state may be printed.
        fire(link, "start");
        Thread.sleep(1000);
        System.out.println("After start: " + link.getState().getType());
        fire(link, "pause");
        Thread.sleep(200);
        System.out.println("After pause: " + link.getState().getType());
        fire(link, "resume");
        Thread.sleep(1000);
        System.out.println("After resume: " + link.getState().getType());
        fire(link, "stop");

        // This waits at most the link's finish timeout for TERMINATED. If the timeout is zero or
        // less, the loop never runs and the state printed may not yet be TERMINATED.
        long deadline = System.currentTimeMillis() + link.getFinishTimeout();

        while(link.getState().getType() != Processor.STATE.TYPE.TERMINATED &&
              System.currentTimeMillis() < deadline)
        {
            Thread.sleep(10);
        }

        System.out.println("After stop: " + link.getState().getType() + ", " + link.getStatus().getType());

        plugin.onShutdown();
    }
    /**
     * Hands the link everything its injection fields ask for, then registers
     * it in the working dir.
     *
     * @param $link The link made by the plug-in.
     * @param $dispatcher The dispatcher the link sends its packets to.
     * @param $workingDir The link's working dir.
     */
    static void register(final Processor $link,
                         final Dispatcher $dispatcher,
                         final File $workingDir) throws IllegalAccessException
    {
        // The same clock is both injected and passed to onRegister, so the link sees one object
        // for both.
        Clock.Pausable clock = new Clock.Pausable();

        inject($link, Processor.Inject.Logger.class, Logger.getLogger(StaticFrameExample.class.getName()));
        inject($link, Processor.Inject.Clock.class, clock);
        inject($link, Processor.Inject.Dispatcher.class, $dispatcher);
        inject($link, Processor.Inject.ExceptionHandler.class,
               (Thread.UncaughtExceptionHandler)($thread, $exception) -> $exception.printStackTrace());
        // The link is registered with no parent processors. This list and the one passed to
        // onRegister are separate objects.
        inject($link, Processor.Inject.ParentProcessors.class, new ArrayList<Processor>());
        inject($link, Processor.Inject.ThreadFactory.class, Executors.defaultThreadFactory());

        // Every field is injected before onRegister, so registration is the last step.
        $link.onRegister($workingDir, clock, new ArrayList<Processor>());
    }
    /**
     * Sets every field of the target, up its class chain, that carries the
     * given injection annotation.
     *
     * @param $target The object to inject into.
     * @param $annotation The injection annotation.
     * @param $value The value to set.
     */
    static void inject(final Object $target,
                       final Class<? extends Annotation> $annotation,
                       final Object $value) throws IllegalAccessException
    {
        // getDeclaredFields lists the fields of one class only. Walking up the superclasses also
        // reaches inherited fields. If no field carries the annotation, nothing is set.
        for(Class<?> type = $target.getClass(); type != null; type = type.getSuperclass())
        {
            for(Field field : type.getDeclaredFields())
            {
                if(field.isAnnotationPresent($annotation))
                {
                    // This is needed for private fields. A value of the wrong type makes set()
                    // throw IllegalArgumentException.
                    field.setAccessible(true);
                    field.set($target, $value);
                }
            }
        }
    }
    /**
     * Calls the target's methods subscribed to the named event.
     *
     * @param $target The processor to fire the event at.
     * @param $event The event name.
     */
    static void fire(final Object $target,
                     final String $event) throws ReflectiveOperationException
    {
        // getMethods lists only public methods, inherited ones included, so a subscriber must be
        // public. The order in which methods are found is not fixed, and an event with no
        // subscriber does nothing.
        for(Method method : $target.getClass().getMethods())
        {
            Processor.Subscribe subscribe = method.getAnnotation(Processor.Subscribe.class);

            if(subscribe != null && subscribe.event().equals($event))
            {
                // Every matching method is called, each with its own Event. An exception inside a
                // subscriber comes out wrapped in InvocationTargetException.
                method.invoke($target, new Event($event));
            }
        }
    }
}
