package com.obmevan.static_frame_plugin;

import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.processor.data_provider.ElementMap;
import com.obmevan.share.processor.data_provider.elements.Asset;
import com.obmevan.share.processor.data_provider.forms.ElementContainer;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.xeoh.plugins.base.annotations.PluginImplementation;
import net.xeoh.plugins.base.annotations.events.Init;
import net.xeoh.plugins.base.annotations.events.Shutdown;

/**
 * <p>
 * Description: A {@link com.obmevan.share.processor.Processor} factory that
 * creates {@link StaticFrameLink} instances emitting a static image.
 * </p>
 *
 * <p>
 * The configuration is a serialized {@link ElementMap} that must contain an
 * {@link Asset} under the key {@code "asset"}. When the asset's file is
 * missing, a black 320x240 placeholder picture is emitted instead.
 * </p>
 */
@PluginImplementation
public class StaticFramePlugin extends Processor.Factory.Default
{
    public static final String NAME = StaticFramePlugin.class.getName();
    public static final Logger LOGGER = Logger.getLogger(NAME);
    /**
     * Fill color of the placeholder picture.
     */
    private static final Color PLACEHOLDER_COLOR = Color.BLACK;
    /**
     * Setting keys of this plugin.
     */
    public static final class Settings
    {
        /**
         * Setting key that controls whether images are converted.
         * Defaults to true.
         */
        public static final String CONVERT_IMAGES = "convert-images";

        private Settings()
        {

        }
    }
    /**
     * The processor type of this plugin.
     */
    static final Processor.TYPE PROCESSOR_TYPE = Processor.TYPE.READ;
    final Element.Serializer _serializer = new Element.Serializer.Default();
    @Inject.Configuration
    private Map<String, Object> _configuration = Collections.emptyMap();
    public StaticFramePlugin()
    {
        super(NAME, PROCESSOR_TYPE);
    }
    /**
     * <p>Invoked by the PluginManager that is managing this object.</p>
     *
     * @return true if init completed and object can be used, false otherwise.
     */
    @Init
    public boolean init()
    {
        return true;
    }
    /**
     * {@inheritDoc}
     *
     * @param $config The configuration; valid when it contains an asset.
     */
    @Override
    public boolean verify(final StringMimeType $config)
    {
        if($config == null || !$config.isValid())
        {
            return false;
        }

        // A configuration that is valid JSON but not a map of elements cannot be used.
        ElementMap config = _serializer.mapFromString($config).orNull();

        if(config == null)
        {
            return false;
        }

        Optional<Asset> image = config.getElement("asset", Asset.class);

        return image.isPresent();
    }
    /**
     * {@inheritDoc}
     *
     * @param $config The configuration containing the asset.
     * @param $args Unused.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Processor make(final StringMimeType $config,
                                final String... $args)
    {
        if(!verify($config))
        {
            return Option.INVALID.make($config);
        }

        ElementMap config = _serializer.mapFromString($config).get();

        Optional<Asset> image = config.getElement("asset", Asset.class);

        // verify has already made sure the asset is present, so only a missing or absent file gets
        // to the placeholder.
        if(!image.isPresent() || image.get().getFile() == null ||
           !image.get().getFile().exists())
        {
           // An asset with no file, or with a file that does not exist on disk, yields the 320x240
           // placeholder named after the asset's file alias.
           return new StaticFrameLink(
               image.get().getFileAlias(),
               320,
               240,
               PLACEHOLDER_COLOR);
        }

        boolean convertImage = true;

        // The setting must hold a Boolean; another type throws ClassCastException, and a null
        // value throws a NullPointerException when unboxed.
        if (_configuration.containsKey(Settings.CONVERT_IMAGES))
        {
            convertImage = (Boolean)_configuration.get(Settings.CONVERT_IMAGES);
        }

        return new StaticFrameLink(image.get(), convertImage);
    }
    /**
     * <p>
     * Provides the options form, which asks for a single asset.
     * </p>
     *
     * @param $parentOutputs The outputs of the parent processors.
     *
     * @return The serialized options form.
     * @see Processor.Factory.Default#getOptions(com.obmevan.share.utils.json.parsing.StringMimeType...)
     */
    @Override
    public ListenableFuture<StringMimeType> getOptions(final StringMimeType...
                                                       $parentOutputs)
    {
        ElementMap options = new ElementMap();

        // A single asset field is offered, the only key verify and make read back.
        options.put("asset", new ElementContainer("Asset",
                                                  new Asset(),
                                                  true,
                                                  true));

        return Futures.immediateFuture(_serializer.mapToString(options).get());
    }
    /**
     * <p>
     * Provides a {@link List} containing {@link Element.TYPE#VIDEO_FRAME}.
     * </p>
     *
     * @return a {@link List} of {@link Element.TYPE} values pertaining
     * to the output types of this plugin.
     */
    @Override
    public List<Element.TYPE> getOutputInterests()
    {
        return ImmutableList.of(Element.TYPE.VIDEO_FRAME);
    }
    @Shutdown
    public final void onShutdown()
    {

    }

}
