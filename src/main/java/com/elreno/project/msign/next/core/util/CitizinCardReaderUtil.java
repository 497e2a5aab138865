package com.elreno.project.msign.next.core.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the data read from a citizen card.
 */
public class CitizinCardReaderUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CitizinCardReaderUtil.class);

    private CitizinCardReaderUtil() {
    }

    /**
     * Converts the card's JPEG 2000 photo to JPEG. The JPEG 2000 reader comes from jai-imageio-jpeg2000,
     * which registers itself with ImageIO.
     *
     * @param jpeg2000 the photo in JPEG 2000 format
     * @return the photo in JPEG format
     * @throws IOException when the photo can't be read as JPEG 2000 or written as JPEG
     */
    public static byte[] convertJpeg2000ToJpeg(byte[] jpeg2000) throws IOException {
        LOGGER.debug("Convert JPEG 2000 photo to JPEG");
        // ImageIO.read returns null, not an exception, when no registered reader accepts the
        // bytes.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg2000));
        if (image == null) {
            throw new IOException("No reader for the photo data (JPEG 2000 expected)");
        }
        // The JPEG writer takes no alpha channel, so the image is drawn on a plain RGB one.
        BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgbImage.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // write returns false when no writer for the "jpg" format is registered. The writer's
        // default compression quality applies.
        if (!ImageIO.write(rgbImage, "jpg", jpeg)) {
            throw new IOException("No JPEG writer available");
        }
        return jpeg.toByteArray();
    }
}
