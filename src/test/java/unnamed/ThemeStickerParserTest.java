/*
 * Writes two small XML files with no whitespace between sibling elements, then reads them back.
 * readTheme must get the sticker width from the stickerscreen text and the font-cn text.
 * parseThemeInfo must reach protocolVersion after version.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reading a theme watermark file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeStickerParserTest {
    @Test
    public void elementsWrittenWithoutSpaceBetweenThemAreAllRead() throws Exception {
        File file = File.createTempFile("theme", ".xml");
        // The temporary file is deleted when the JVM exits.
        file.deleteOnExit();
        // w and h sit inside the element's text, not in attributes, and font-cn follows the
        // closing tag directly.
        Files.write(file.toPath(), ("<theme><stickerscreen>w=\"200\" h=\"100\"</stickerscreen>"
                + "<font-cn>Hello</font-cn></theme>").getBytes(StandardCharsets.UTF_8));
        StickerTheme theme = ThemeStickerParser.readTheme(file.getPath());
        // 200 is the value written as w="200".
        assertEquals(200, theme.stickerWidth);
        assertEquals("Hello", theme.text);
    }

    @Test
    public void infoElementsWrittenWithoutSpaceBetweenThemAreAllRead() throws Exception {
        File file = File.createTempFile("info", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), "<info><version>1.0</version><protocolVersion>2</protocolVersion></info>"
                .getBytes(StandardCharsets.UTF_8));
        // try-with-resources closes the stream even when the assertion fails.
        try (FileInputStream stream = new FileInputStream(file)) {
            assertEquals("2", ThemeStickerParser.parseThemeInfo(stream).protocolVersion);
        }
    }
}
