package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.FitPoint;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes clicked points as plain text: one point per line, the time in ISO 8601 UTC
 * (e.g. 2020-01-01T12:30:00Z) then the value (an elongation in degrees for J-maps), separated by
 * white space. Lines starting with "#" and blank lines are skipped.
 */
public class ClickPointsFileHandler {
    private static final Logger log = LoggerFactory.getLogger(ClickPointsFileHandler.class);

    /**
     * Points come back in file order. A line that cannot be parsed throws.
     */
    public static List<FitPoint> readClickPointsFile(File file) throws IOException {
        List<FitPoint> points = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s+");
            points.add(new FitPoint(Instant.parse(fields[0]).toEpochMilli(), Double.parseDouble(fields[1])));
        }
        return points;
    }

    /**
     * Write errors are logged, not thrown.
     */
    public static void writeClickPointsFile(List<FitPoint> points, File file) {
        try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8)) {
            writer.println("# time (UTC) value");
            for (FitPoint point : points) {
                writer.println(Instant.ofEpochMilli(point.getTime()) + " " + point.getElongation());
            }
        } catch (IOException e) {
            log.warn("Cannot write click points to " + file + " - " + e.getMessage());
        }
    }
}
