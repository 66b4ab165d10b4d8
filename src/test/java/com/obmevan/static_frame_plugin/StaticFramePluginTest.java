/*
 * Tests StaticFramePlugin along the host's path as StaticFrameExample drives it. A config is an
 * ElementMap holding one "asset" element, serialized to JSON. make turns the config into a link,
 * and register gives the link a fresh working folder and a dispatcher that records each picture in
 * _sent. stream then fires start and stop. JUnit builds a new instance for each test, so the
 * plug-in, _sent and the temporary folder are never shared between tests. A real image is a 5 by 3
 * PNG in COLOUR, while a missing or empty asset should stream a 320 by 240 black picture.
 */
package com.obmevan.static_frame_plugin;

import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.processor.data_provider.ElementMap;
import com.obmevan.share.processor.data_provider.elements.Asset;
import com.obmevan.share.processor.data_provider.elements.VideoFrame;
import com.obmevan.share.processor.data_provider.forms.ElementContainer;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.xuggler_commons.Packets;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * <p>
 * Description: Tests each job of the plug-in through the host's path, as
 * {@link StaticFrameExample} joins it.
 * </p>
 */
public class StaticFramePluginTest
{
    /**
     * The image's fill colour. assertPackets accepts each received channel within 2 of it, so red
     * 200 passes anywhere from 198 to 202.
     */
    private static final Color COLOUR = new Color(200, 40, 60);
    /**
     * A JUnit rule field must be public. The folder is created before each test and deleted after
     * it.
     */
    @Rule
    public final TemporaryFolder _folder = new TemporaryFolder();
    private final Element.Serializer _serializer = new Element.Serializer.Default();
    private final StaticFramePlugin _plugin = new StaticFramePlugin();
    /**
     * The dispatcher callback adds to this list while the test thread reads its size in await. A
     * copy-on-write list lets both happen without locking.
     */
    private final List<Sent> _sent = new CopyOnWriteArrayList<>();
    /**
     * Set by register, so the working-dir checks must come after it.
     */
    private File _workingDir;
    /**
     * What the dispatcher was sent, read while the packet was held.
     */
    private record Sent(IPixelFormat.Type type, int width, int height, int argb, Set<String> ids, long pts)
    {

    }
    @Test
    public void offersAFormAskingForOneAsset() throws Exception
    {
        // The plug-in's form is parsed and written out again, so both strings come from the same
        // serializer. Comparing strings also keeps the check from depending on element classes
        // defining equals.
        ElementMap form = _serializer.mapFromString(_plugin.getOptions().get()).get();
        ElementMap expected = new ElementMap();

        expected.put("asset", new ElementContainer("Asset", new Asset(), true, true));

        assertEquals(_serializer.mapToString(expected).get().toString(),
                     _serializer.mapToString(form).get().toString());
        assertEquals(List.of(Element.TYPE.VIDEO_FRAME), _plugin.getOutputInterests());
    }
    @Test
    public void verifiesThatTheConfigurationHoldsAnAsset()
    {
        // The file is never created here, so verify is expected not to require it to exist.
        assertTrue(_plugin.verify(config(new Asset(new File("any.png")))));
        assertFalse(_plugin.verify(null));
        // An empty object lacks "asset", and an array is not a map at all. Both must be refused.
        assertFalse(_plugin.verify(new StringMimeType("{}", "application/json")));
        assertFalse(_plugin.verify(new StringMimeType("[1, 2]", "application/json")));
    }
    @Test
    public void refusesAnInvalidConfiguration()
    {
        // An invalid config still yields a processor, not an exception, and its status marks it
        // FAILED.
        Processor refused = _plugin.make(new StringMimeType("[1, 2]", "application/json"));

        assertEquals(Processor.STATUS.TYPE.FAILED, refused.getStatus().getType());
    }
    @Test
    public void streamsAConvertedImage() throws Exception
    {
        Processor link = register(_plugin.make(config(new Asset(drawImage()))));
        VideoFrame frame = new VideoFrame();

        frame.setSourceID("picture.png");
        frame.setFPS(0);
        frame.setSize(5, 3);

        // The copy is expected as soon as the link is registered, before start, named after the
        // source file with ".png" added.
        assertTrue(new File(_workingDir, "picture.png.png").isFile());
        // Both sides are serialized with an empty mime type and compared as text. The expected
        // frame has FPS 0 and the image's 5 by 3 size.
        assertEquals(frame.to("").toString(), link.getOutput(Element.TYPE.VIDEO_FRAME).toString());

        stream(link);
        assertPackets(IPixelFormat.Type.YUVA420P, 5, 3, COLOUR, "picture.png");
    }
    @Test
    public void copiesTheImageAsItIsWhenNotConverting() throws Exception
    {
        // Injected into the plug-in before make, so the link it makes sees the setting.
        StaticFrameExample.inject(_plugin, Processor.Inject.Configuration.class,
                                  Map.of(StaticFramePlugin.Settings.CONVERT_IMAGES, false));

        File image = drawImage();
        Processor link = register(_plugin.make(config(new Asset(image))));

        // Without conversion, the working-dir copy must be byte for byte the source file.
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                          Files.readAllBytes(new File(_workingDir, "picture.png.png").toPath()));

        stream(link);
        assertPackets(IPixelFormat.Type.YUVA420P, 5, 3, COLOUR, "picture.png");
    }
    @Test
    public void streamsABlackPlaceholderForAMissingFileOrAnEmptyAsset() throws Exception
    {
        for(Asset asset : List.of(new Asset(new File(_folder.getRoot(), "missing.png")), new Asset()))
        {
            // _sent is shared by every link this test registers, so each pass starts it empty.
            _sent.clear();

            stream(register(_plugin.make(config(asset))));
            // The placeholder has no alpha plane, unlike the YUVA420P expected for a real image.
            // Its only source ID is the asset's file alias.
            assertPackets(IPixelFormat.Type.YUV420P, 320, 240, Color.BLACK, asset.getFileAlias());
        }
    }
    /**
     * Polls the condition for up to ten seconds and fails when it is still false.
     */
    static void await(final BooleanSupplier $condition) throws InterruptedException
    {
        // Up to 2000 polls 5 ms apart, about ten seconds. It returns as soon as the condition
        // holds.
        for(int i = 0; i < 2000 && !$condition.getAsBoolean(); i++)
        {
            Thread.sleep(5);
        }

        // Checked once more after the loop, so a condition that turns true during the last sleep
        // still passes.
        assertTrue($condition.getAsBoolean());
    }
    private StringMimeType config(final Asset $asset)
    {
        ElementMap config = new ElementMap();

        config.put("asset", $asset);

        // Optional.get throws if serialization failed, which fails the test at once.
        return _serializer.mapToString(config).get();
    }
    private File drawImage() throws Exception
    {
        // This image type has no alpha, yet every received pixel must have alpha 255.
        BufferedImage image = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // This name fixes the expected source ID "picture.png" and the working-dir copy
        // "picture.png.png".
        File file = new File(_folder.getRoot(), "picture.png");

        graphics.setColor(COLOUR);
        graphics.fillRect(0, 0, 5, 3);
        ImageIO.write(image, "png", file);

        return file;
    }
    private Processor register(final Processor $link) throws Exception
    {
        // A new folder on every call, so links registered in one test never share a working dir.
        _workingDir = _folder.newFolder();

        StaticFrameExample.register($link, ($channel, $data) ->
        {
            Packets.Immutable packets = (Packets.Immutable)((RefCounted<?>)$data).get();
            IVideoPicture picture = packets.getPicture();

            // Only plain values are stored, so nothing in _sent still points at the picture once
            // the callback returns.
            _sent.add(new Sent(picture.getPixelType(), picture.getWidth(), picture.getHeight(),
                               picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1),
                               packets.getSourceIDs(), picture.getPts()));
        }, _workingDir);

        return $link;
    }
    private void stream(final Processor $link) throws Exception
    {
        StaticFrameExample.fire($link, "start");
        // At least three packets, so the timestamp order is checked across several. More may
        // arrive before stop, and assertPackets checks them all.
        await(() -> _sent.size() >= 3);
        StaticFrameExample.fire($link, "stop");
        await(() -> $link.getState().getType() == Processor.STATE.TYPE.TERMINATED);

        // After a normal start and stop, the link must report SUCCEEDED.
        assertEquals(Processor.STATUS.TYPE.SUCCEEDED, $link.getStatus().getType());
    }
    private void assertPackets(final IPixelFormat.Type $type, final int $width, final int $height,
                               final Color $colour, final String $id)
    {
        for(int i = 0; i < _sent.size(); i++)
        {
            Sent sent = _sent.get(i);
            Color read = new Color(sent.argb(), true);

            // The four values are compared as one list, so a failure shows all of them at once.
            assertEquals(List.of($type, $width, $height, Set.of($id)),
                         List.of(sent.type(), sent.width(), sent.height(), sent.ids()));
            assertEquals(255, read.getAlpha());
            assertEquals($colour.getRed(), read.getRed(), 2);
            assertEquals($colour.getGreen(), read.getGreen(), 2);
            assertEquals($colour.getBlue(), read.getBlue(), 2);
            assertTrue(i == 0 || sent.pts() >= _sent.get(i - 1).pts());
        }
    }
}
