package com.obmevan.static_frame_plugin;

import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.obmevan.cattura_media_commons.properties.ImageExtension;
import com.obmevan.cattura_media_commons.vos.image.ImageUtilities;
import com.obmevan.cattura_xuggler_commons.utilities.XugglerImageUtilities;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.processor.data_provider.elements.Asset;
import com.obmevan.share.processor.data_provider.elements.VideoFrame;
import com.obmevan.share.processor.event.Dispatcher;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.utils.time.Clock;
import com.obmevan.share.utils.time.FPS;
import com.obmevan.share.utils.time.Time;
import com.obmevan.share.xuggler_commons.MediaDataUtils;
import com.obmevan.share.xuggler_commons.Packets;
import com.google.common.collect.ImmutableSet;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;
import com.xuggle.xuggler.video.ArgbConverter;
import com.xuggle.xuggler.video.ConverterFactory;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jodd.io.FileUtil;

/**
 * <p>
 * Description: Emits a single static picture, loaded from an asset or
 * filled with a color, as video packets on every cycle.
 * </p>
 */
public class StaticFrameLink extends RunnerProcessor<Void, Packets>
{
    /**
     * Rate at which the static picture is emitted.
     */
    private static final FPS.VO.Sleeper FRAME_RATE = new FPS.VO.Sleeper(30);
    private final Asset _asset;
    private VideoFrame _frame;
    private IVideoPicture _picture;
    private String _id;
    @Inject.Logger
    private Logger _logger;
    @Inject.Clock
    private Clock.Pausable _clock;
    @Inject.Dispatcher
    private Dispatcher _dispatcher;
    @Inject.ExceptionHandler
    private Thread.UncaughtExceptionHandler _handler;
    @Inject.ParentProcessors
    private List<Processor> _parents;
    @Inject.ThreadFactory
    private ThreadFactory _threadFactory;
    /**
     * Whether the asset image is converted instead of copied as is.
     */
    private boolean _convertImage = true;
    /**
     * Registers an ARGB converter for Xuggler picture conversion.
     */
    static
    {
        // The ARGB converter is registered once per class load, before any instance converts a
        // picture.
        ConverterFactory.registerConverter
        (
            new ConverterFactory.Type
            (
                "XUGGLER-ARGB-32", // Used as 'hint' for converter
                ArgbConverter.class, // The converter type
                IPixelFormat.Type.ARGB, // In pixel format
                BufferedImage.TYPE_INT_ARGB // In image type (BufferedImage pixel type)
            )
        );
    }
    /**
     * Creates a link that loads its picture from the given asset.
     *
     * @param $asset The image asset.
     * @param $convertImage Whether to convert the image instead of copying it.
     */
    public StaticFrameLink(final Asset $asset,
                           final boolean $convertImage)
    {
        super(StaticFramePlugin.NAME, Processor.TYPE.READ);

        _asset = $asset;

        // A null asset throws here; this constructor needs a non-null asset.
        _id = _asset.getFileAlias();

        _convertImage = $convertImage;
    }
    /**
     * Creates a link emitting a picture of the given size filled with a color.
     *
     * @param $id The source ID.
     * @param $width The picture width.
     * @param $height The picture height.
     * @param $color The fill color.
     */
    public StaticFrameLink(final String $id,
                           final int $width,
                           final int $height,
                           final Color $color)
    {
        // The filled picture has a fixed YUV420P format; get() throws if the factory gives no
        // picture.
        this($id,
             MediaDataUtils.VideoPicture.Factory.makeAndFill(
                 IPixelFormat.Type.YUV420P,
                 $width,
                 $height,
                 $color
             ).get());
    }
    /**
     * Creates a link emitting the given picture.
     *
     * @param $id The source ID.
     * @param $picture The picture to emit.
     */
    public StaticFrameLink(final String $id,
                           final IVideoPicture $picture)
    {
        super(StaticFramePlugin.NAME, Processor.TYPE.READ);

        _asset = null;

        _picture = $picture;

        _id = $id;
    }
    /** {@inheritDoc} */
    @Override
    public String getPluginID()
    {
        return StaticFramePlugin.NAME;
    }
    /** {@inheritDoc} */
    @Override
    public TYPE getType()
    {
        return StaticFramePlugin.PROCESSOR_TYPE;
    }
    /** {@inheritDoc} */
    @Override
    public long getFinishTimeout()
    {
        return Time.VO.Duration.of(10, TimeUnit.MINUTES).toMillis();
    }
    /** {@inheritDoc} */
    @Override
    public final StringMimeType getOutput(final Element.TYPE $type)
    {
        try
        {
            if($type == Element.TYPE.VIDEO_FRAME)
            {
                // _frame stays null when no picture was loaded in onRegister, and then both
                // returns throw a NullPointerException.
                return _frame.to("");
            }
        }
        catch(Exception $exception)
        {

        }

        return _frame.to("");
    }
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public final void onRegister(final File $workingDir,
                                 final Clock $systemClock,
                                 final Collection<Processor> $parents)
    {
        super.onRegister($workingDir, $systemClock, $parents);

        // The interval comes from the fixed 30 FPS sleeper and replaces any interval set before
        // registration.
        setRunIntervalMillis(FRAME_RATE.getFPSRatioInMilliseconds());

        if(_asset != null)
        {
            // The working copy is named after the asset file with ".png" appended, so "logo.jpg"
            // becomes "logo.jpg.png" in the working directory.
            File copy = new File($workingDir.getAbsolutePath() +
                                 File.separator +
                                _asset.getFile().getName() +
                                "." +
                                ImageExtension.png);

            if(_convertImage)
            {
                // When converting, the image is written in the standard format, using "0xffffff"
                // as the last argument.
                ImageUtilities.convertToStandardCatturaImageType(_asset.getFile().getAbsolutePath(),
                                                                 copy.getAbsolutePath(),
                                                                 "0xffffff");
            }
            else
            {
                try
                {
                    FileUtil.copy(_asset.getFile(), copy);
                }
                catch(IOException $exception)
                {
                    throw new RuntimeException($exception);
                }
            }

            BufferedImage image = ImageUtilities.loadImage(copy.getAbsolutePath());

            // Redraw 4-byte ABGR images as int ARGB images.
            if(image.getType() == BufferedImage.TYPE_4BYTE_ABGR)
            {
                BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(),
                                                           BufferedImage.TYPE_INT_ARGB);

                newImage.getGraphics().drawImage(image, 0, 0, null);

                image = newImage;
            }

            _picture = XugglerImageUtilities.getIVideoPictureFromBufferedImage(
                       image,
                       IPixelFormat.Type.YUVA420P).orNull();

            // A failed load is only logged; _picture and _frame stay null, and onCycle will then
            // throw a NullPointerException.
            if(_picture == null)
            {
                _logger.log(Level.WARNING, "Could not load image file!",
                    new RuntimeException("Couldn't load " + _asset.getFile()));
            }

            _logger.info("Static Frame Link loaded file: " + _asset.getFile());
        }

        if(_picture != null)
        {
            _frame = new VideoFrame();
            _frame.setSourceID(_id);
            // The frame FPS is 0 because the same picture is sent again each cycle rather than as
            // a timed stream.
            _frame.setFPS(0);
            _frame.setSize(_picture.getWidth(),
                           _picture.getHeight());

            _logger.info("Static Frame Link initialized with " +
                              "IVideoPicture: " + _picture);
        }
    }
    /** {@inheritDoc} */
    @Override
    public void onCycle()
    {
        long timestampNanos = makePts();

        // The clock gives nanoseconds, but the picture PTS is in microseconds; 2,000,000 ns
        // elapsed gives a PTS of 2,000.
        _picture.setPts(TimeUnit.MICROSECONDS.convert(timestampNanos,
                                                      TimeUnit.NANOSECONDS));

        // Send a copy of the picture so the original stays usable for the
        // following cycles.
        RefCounted refCounted =  Packets.ImmutableRefCounted.create(
                    new Packets.Immutable(
                        MediaDataUtils.VideoPicture.copy(_picture),
                        timestampNanos,
                        ImmutableSet.of(_id)
                    ));

        // The PTS set above is written onto the shared original before it is copied, so the copy
        // carries this cycle's timestamp.
        _dispatcher.send("OUTPUT", refCounted);

        // Release this reference once it has been dispatched.
        refCounted.decrement();
    }
    /** {@inheritDoc} */
    @Override
    public void onHalt()
    {

    }
    /** {@inheritDoc} */
    @Override
    public void onResume()
    {

    }
    /** {@inheritDoc} */
    @Override
    public void onShutdown()
    {
        // The picture is freed only at shutdown; onCycle after this point would use a deleted
        // picture.
        if(_picture != null)
        {
            _picture.delete();
        }

        // Shutdown is always reported as SUCCEEDED, even when no picture was loaded.
        getStatus().setType(STATUS.TYPE.SUCCEEDED);
    }
    /**
     * Gets the elapsed clock time used as presentation timestamp.
     *
     * @return The elapsed time in nanoseconds.
     */
    private long makePts()
    {
        return _clock.getElapsed(TimeUnit.NANOSECONDS);
    }
    /*
    Returns the name of the image's BufferedImage type; unknown values
    yield "?????".
  */
    private static String typeToString(final BufferedImage $image)
    {
        switch($image.getType())
        {
            case BufferedImage.TYPE_CUSTOM: return "TYPE_CUSTOM";
            case BufferedImage.TYPE_INT_RGB: return "TYPE_INT_RGB";
            case BufferedImage.TYPE_INT_ARGB: return "TYPE_INT_ARGB";
            case BufferedImage.TYPE_INT_ARGB_PRE: return "TYPE_INT_ARGB_PRE";
            case BufferedImage.TYPE_INT_BGR: return "TYPE_INT_BGR";
            case BufferedImage.TYPE_3BYTE_BGR: return "TYPE_3BYTE_BGR";
            case BufferedImage.TYPE_4BYTE_ABGR: return "TYPE_4BYTE_ABGR";
            case BufferedImage.TYPE_4BYTE_ABGR_PRE: return "TYPE_4BYTE_ABGR_PRE";
            case BufferedImage.TYPE_USHORT_565_RGB: return "TYPE_USHORT_565_RGB";
            case BufferedImage.TYPE_USHORT_555_RGB: return "TYPE_USHORT_555_RGB";
            case BufferedImage.TYPE_BYTE_GRAY: return "TYPE_BYTE_GRAY";
            case BufferedImage.TYPE_USHORT_GRAY: return "TYPE_USHORT_GRAY";
            case BufferedImage.TYPE_BYTE_BINARY: return "TYPE_BYTE_BINARY";
            case BufferedImage.TYPE_BYTE_INDEXED: return "TYPE_BYTE_INDEXED";
        }

        return "?????";
    }
  /*
    Returns the name of the image's transparency mode; unknown values
    yield "?????".
  */
    private static String transparencyToString(final BufferedImage $image)
    {
        switch($image.getTransparency())
        {
            case Transparency.OPAQUE: return "OPAQUE";
            case Transparency.BITMASK: return "BITMASK";
            case Transparency.TRANSLUCENT: return "TRANSLUCENT";
        }

        return "?????";
    }
}
