// Build step, run by Maven with `java build/AndroidResources.java <basedir>` before compiling.
// Merges each AAR's classes into target/classes, gathers their resources with the small rewrites
// that Debian's aapt (API 29) needs, runs aapt to make the R classes and the resources apk, and
// writes the test_config.properties through which Robolectric finds the app.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {

    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String R_PACKAGE = "com.bravorio.version";
    static final List<String> EXTRA_R = List.of("com.galtenor.kxqp.res", "com.galtenor.common.main_export", "com.kwad.sdk", "com.bravorio.fsds", "com.qq.e");

    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        readFrameworkAttrs();

        List<String> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res").toString());
        Set<String> packages = new TreeSet<>(EXTRA_R);
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = aarRes.resolve(name).resolve("res");
            boolean hasRes = false, hasR = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = rewrite(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(out, data);
                        hasRes = true;
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        hasR = e.getSize() != 0;
                    }
                }
            }
            if (hasRes) resDirs.add(res.toString());
            if (hasR && pkg != null) packages.add(pkg);
        }
        packages.remove(R_PACKAGE);

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", R_PACKAGE, "--extra-packages", String.join(":", packages)));
        for (String dir : resDirs) {
            if (Files.isDirectory(Paths.get(dir))) { cmd.add("-S"); cmd.add(dir); }
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + R_PACKAGE + "\n");
    }

    /** The attribute names that framework-res defines, so that newer ones in AAR resources can be dropped. */
    static void readFrameworkAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Pattern attr = Pattern.compile("android:attr/([A-Za-z0-9_]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = attr.matcher(line);
                if (line.contains("spec resource") && m.find()) frameworkAttrs.add(m.group(1));
            }
        }
        p.waitFor();
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/") || n.endsWith("module-info.class")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The rewrites that aapt 1 needs for resources written for newer tools. */
    static String rewrite(String name, String xml) {
        // attributes of the android namespace that API 29 lacks
        Matcher m = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        xml = sb.toString();
        if (!name.startsWith("res/values")) return xml;
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id name=\"([^\"]+)\"\\s*></id>", "<item type=\"id\" name=\"$1\"/>");
        // style items and declared attrs of unknown android attributes, and format= on android attrs
        m = Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>.*?</item>|<attr\\b[^>]*?name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(xml);
        sb = new StringBuilder();
        while (m.find()) {
            String attr = m.group(1) != null ? m.group(1) : m.group(2);
            String keep = !frameworkAttrs.contains(attr) ? "" : m.group(2) == null ? m.group() : m.group().replaceAll("\\s+format=\"[^\"]*\"", "");
            m.appendReplacement(sb, Matcher.quoteReplacement(keep));
        }
        m.appendTail(sb);
        xml = sb.toString();
        // an attr declared twice in one declare-styleable: keep the first
        m = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL).matcher(xml);
        sb = new StringBuilder();
        Pattern attrDecl = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = attrDecl.matcher(m.group());
            StringBuilder block = new StringBuilder();
            while (a.find()) a.appendReplacement(block, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
            a.appendTail(block);
            m.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
