import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build tool: pins every resource that aapt finds to the id that the committed R.java gives it.
 * Usage: java tools/GenPublicXml.java <committed R.java> <aapt pass-1 R.java> <out public.xml> [--strict]
 * Writes a public.xml for the existing resources, plus an id item for every id of the committed R
 * (aapt reads public.xml before the layouts' @+id/). With --strict a resource that has no committed id fails the build.
 */
public class GenPublicXml {
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) *= *(0x[0-9a-fA-F]+|\\d+);");

    static Map<String, Map<String, Long>> read(Path file) throws IOException {
        Map<String, Map<String, Long>> types = new LinkedHashMap<>();
        Matcher c = CLASS.matcher(Files.readString(file));
        while (c.find()) {
            if (c.group(1).equals("styleable")) {
                continue;
            }
            Map<String, Long> names = types.computeIfAbsent(c.group(1), k -> new LinkedHashMap<>());
            Matcher f = FIELD.matcher(c.group(2));
            while (f.find()) {
                names.put(f.group(1), Long.decode(f.group(2)));
            }
        }
        return types;
    }

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, Long>> committed = read(Path.of(args[0]));
        Map<String, Map<String, Long>> existing = read(Path.of(args[1]));
        boolean strict = args.length > 3 && args[3].equals("--strict");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        TreeSet<String> missing = new TreeSet<>();
        for (String id : committed.getOrDefault("id", Map.of()).keySet()) {
            out.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        for (Map.Entry<String, Map<String, Long>> type : existing.entrySet()) {
            Map<String, Long> pinned = committed.getOrDefault(type.getKey(), Map.of());
            TreeSet<String> names = new TreeSet<>(type.getValue().keySet());
            if (type.getKey().equals("id")) {
                names.addAll(pinned.keySet());
            }
            for (String name : names) {
                Long id = pinned.get(name);
                if (id == null) {
                    missing.add(type.getKey() + "/" + name);
                    continue;
                }
                out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type.getKey(), name, id));
            }
        }
        out.append("</resources>\n");
        Path target = Path.of(args[2]);
        Files.createDirectories(target.getParent());
        Files.writeString(target, out);
        if (!missing.isEmpty()) {
            System.err.println("Resources without an id in the committed R.java: " + missing);
            if (strict) {
                System.exit(1);
            }
        }
    }
}
