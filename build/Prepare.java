/*
 * Runs as a command-line program whose three arguments set the static base, target and
 * excludedList paths that every later step reads, so main must assign them before anything else.
 * The steps run in a fixed order: source copy, AAR unpacking, the framework-extra apk, and a final
 * aapt call that takes the unpacked AAR folders and that apk as inputs. An unpacked AAR is marked
 * with a .done file, and the framework-extra apk is reused when present, so reruns skip that work.
 * The copied sources and the generated R files are deleted and rebuilt on each run. Any external
 * command that fails stops the build with its output.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin before Kotlin and javac (see pom.xml):
 * 1. copies src/main/java into target/app-src, leaving out the files listed in build/excluded.txt
 *    (another list can be given with -Dexcluded.list=FILE, another build folder with -Dbuild.dir=DIR);
 * 2. unpacks each AAR of target/aars (run through Jetifier where it is built on the support library),
 *    puts its classes on the class path (target/classes) and rewrites the resource syntax aapt v1 rejects;
 * 3. builds a small apk of package "android" with the public framework resources API 29 lacks;
 * 4. runs aapt: R.java into target/generated-sources/aapt and the resources apk target/resources.ap_.
 */
public class Prepare {
    /**
     * Dumped to learn which framework resources already exist, and passed to aapt as an include
     * both for the extra apk and for the app build.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** R classes that code reads under other packages: the project's own Polyv-package widget, and the X5 jar. */
    static final List<String> EXTRA_R_PACKAGES = List.of("com.easefun.polyv.commonui", "com.easefun.polyv.linkmic", "com.tencent.smtt.sdk");
    /**
     * Artifact names, taken after unpackAars cuts the version suffix, whose AARs go through
     * Jetifier before unpacking.
     */
    static final Set<String> SUPPORT_LIBRARY_AARS = Set.of("percent", "library", "expandablerecyclerview");

    static Path base, target, excludedList;

    /**
     * Expects the project folder, the build output folder and the exclusion list, in that order.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        excludedList = Paths.get(args[2]);
        copySources();
        List<Path> aars = unpackAars();
        Path extra = frameworkExtra();
        // Must come after the two steps above, because aapt reads the unpacked res folders, their
        // R.txt and manifests, and the extra apk.
        aapt(aars, extra);
    }

    static void copySources() throws IOException {
        Set<String> excluded = new HashSet<>();
        for (String line : Files.readAllLines(excludedList)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
        }
        Path src = base.resolve("src/main/java"), out = target.resolve("app-src");
        // Cleared first so a file newly excluded or removed from src does not stay in app-src;
        // this also lets Files.copy run without REPLACE_EXISTING.
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        int copied = 0;
        for (Path f : files) {
            // Entries of the list are matched as paths relative to src/main/java with forward
            // slashes, such as com/a/B.kt, whatever the OS separator.
            String rel = src.relativize(f).toString().replace('\\', '/');
            // remove rather than contains, so whatever is left afterwards is exactly the entries
            // that matched no file; a duplicate line collapses in the set.
            if (excluded.remove(rel)) continue;
            Path to = out.resolve(rel);
            Files.createDirectories(to.getParent());
            Files.copy(f, to);
            copied++;
        }
        if (!excluded.isEmpty()) throw new IllegalStateException("build/excluded.txt names files that do not exist: " + excluded);
        System.out.println("Prepare: " + copied + " source files in the build");
    }

    static List<Path> unpackAars() throws Exception {
        Path dir = target.resolve("aar"), classes = target.resolve("classes");
        List<Path> out = new ArrayList<>();
        List<Path> aars;
        // Sorted so the unpack order, which jar wins a clash of class names, and the order of the
        // -S folders given to aapt are the same on every run.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) { aars = s.sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path to = dir.resolve(name);
            // Added before the .done check so an AAR unpacked on an earlier run still reaches
            // aapt.
            out.add(to);
            if (Files.exists(to.resolve(".done"))) continue;
            // For example, percent-1.0.0 gives percent; only a last hyphen followed by a digit and
            // no further hyphen is cut.
            String artifact = name.replaceAll("-[0-9][^-]*$", "");
            if (SUPPORT_LIBRARY_AARS.contains(artifact)) aar = jetify(aar, dir.resolve(name + "-jetified.aar"));
            unzip(aar, to);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(to.resolve("classes.jar"))) jars.add(to.resolve("classes.jar"));
            if (Files.isDirectory(to.resolve("libs"))) try (Stream<Path> s = Files.list(to.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path jar : jars) unzipClasses(jar, classes);
            if (Files.isDirectory(to.resolve("res"))) rewriteResources(to.resolve("res"));
            // Written last, so an AAR whose unpacking failed midway is done again on the next run.
            Files.createFile(to.resolve(".done"));
        }
        return out;
    }

    static Path jetify(Path aar, Path out) throws Exception {
        // Jetifier is reached by reflection, so its classes only need to be on this program's
        // class path at run time; ConfigParser and Processor are Kotlin objects reached through
        // INSTANCE and Companion.
        Class<?> parser = Class.forName("com.android.tools.build.jetifier.core.config.ConfigParser");
        Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
        Class<?> processorClass = Class.forName("com.android.tools.build.jetifier.processor.Processor");
        Object companion = processorClass.getField("Companion").get(null);
        Object processor = companion.getClass().getMethod("createProcessor", config.getClass(), boolean.class, boolean.class, boolean.class, String.class, String.class)
                .invoke(companion, config, false, false, true, null, null);
        Class<?> mapping = Class.forName("com.android.tools.build.jetifier.processor.FileMapping");
        Object fm = mapping.getConstructor(File.class, File.class).newInstance(aar.toFile(), out.toFile());
        // One mapping turns the AAR into out, and the caller then unzips out in its place.
        processorClass.getMethod("transform", Set.class, boolean.class).invoke(processor, Set.of(fm), true);
        return out;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entry names are resolved and normalized, and any that would land outside the
                // target folder, such as ../x, are skipped.
                Path p = to.resolve(e.getName()).normalize();
                if (!p.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                // REPLACE_EXISTING lets a folder left half-filled by a failed run be unpacked
                // again.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // && binds tighter than ||, so directories are skipped, and META-INF entries are
                // skipped too, except .kotlin_module files, which the Kotlin compiler reads to
                // find top-level declarations in the jar.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module")) continue;
                Path p = to.resolve(e.getName()).normalize();
                if (!p.startsWith(to)) continue;
                Files.createDirectories(p.getParent());
                // All jars share one folder, so a later jar's entry overwrites an earlier one of
                // the same name.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt v1 rejects in newer AAR resources. */
    static void rewriteResources(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        // Macros are collected from every XML of this AAR first, because a reference may sit in
        // another file than its definition.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path p : xmls) {
            Matcher m = macro.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        for (Path p : xmls) {
            String s = Files.readString(p), t = s;
            // Qualified folders such as values-v21 count as values folders too.
            boolean values = p.getParent().getFileName().toString().startsWith("values");
            if (values) {
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // A redeclared android: attribute loses its format and becomes a plain reference;
                // this regex handles format written before name, the next one format written after
                // it.
                t = t.replaceAll("<attr ([^>]*?)format=\"[^\"]*\"\\s*([^>]*?)name=\"android:", "<attr $1$2name=\"android:");
                t = t.replaceAll("<attr name=\"(android:[^\"]+)\"\\s*format=\"[^\"]*\"", "<attr name=\"$1\"");
                // The definitions are dropped here, since their values were already collected.
                t = macro.matcher(t).replaceAll("");
                // For example, <dimen name="w">50%</dimen> becomes a fraction item named w with
                // the value 50%.
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            } else {
                // In layouts and other non-values files, each @id reference becomes @+id, so aapt
                // creates the id when no values file declares it.
                t = t.replace("\"@id/", "\"@+id/");
            }
            // Macro references are inlined both in element text (@macro/m followed by <) and as a
            // whole attribute value ("@macro/m").
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            if (!t.equals(s)) Files.writeString(p, t);
        }
    }

    /** Public framework resources newer than API 29 that AARs use (android:lStar, color/system_*...). */
    static Path frameworkExtra() throws Exception {
        Path apk = target.resolve("framework-extra.apk");
        // Cached across runs; deleting the file forces a rebuild.
        if (Files.exists(apk)) return apk;
        Map<String, String> slots = new HashMap<>();
        Set<String> known = new HashSet<>();
        // In a dump line, group 1 is the id after 0x, group 2 its first four hex digits (package
        // and type), group 3 the type name and group 4 the entry name.
        Pattern spec = Pattern.compile("spec resource 0x((01..)\\w{4}) android:([\\w^-]+)/([\\w.]+):");
        for (String line : run(List.of("aapt", "d", "resources", FRAMEWORK)).split("\n")) {
            Matcher m = spec.matcher(line);
            if (!m.find()) continue;
            // The first id seen fixes each type's package-and-type prefix.
            slots.putIfAbsent(m.group(3), m.group(2));
            // Private attributes are filed as attr, so a public one of the same name is not
            // declared again.
            known.add(m.group(3).replace("^attr-private", "attr") + "/" + m.group(4));
        }
        // The values are placeholders; only the names and the ids pinned in public.xml matter to
        // what links against this apk.
        Map<String, String> declare = Map.of("attr", "<attr name=\"%s\"/>", "color", "<color name=\"%s\">#ff000000</color>",
                "dimen", "<dimen name=\"%s\">0dp</dimen>", "id", "<item type=\"id\" name=\"%s\"/>", "string", "<string name=\"%s\"></string>",
                "style", "<style name=\"%s\"/>", "integer", "<integer name=\"%s\">0</integer>", "bool", "<bool name=\"%s\">false</bool>");
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        for (String type : declare.keySet()) {
            // Loads android.R from this program's class path without initializing it; its public
            // int fields give the names and ids.
            Class<?> r = Class.forName("android.R$" + type, false, Prepare.class.getClassLoader());
            for (Field f : r.getFields()) {
                // R fields write style dots as underscores, so Theme_Material turns back into
                // Theme.Material.
                String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                if (f.getType() != int.class || known.contains(type + "/" + name)) continue;
                String hex = String.format("0x%08x", f.getInt(null));
                // Drops ids whose package-and-type digits differ from the framework's for that
                // type; with attr at 0101, a field 0x0101abcd passes and 0x0102abcd does not.
                if (!hex.substring(2, 6).equals(slots.get(type))) continue;
                values.append("  ").append(String.format(declare.get(type), name)).append('\n');
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"%s\"/>%n", type, name, hex));
            }
        }
        Path dir = target.resolve("framework-extra");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // -x asks aapt for non-application resource ids, matching the 0x01 ids pinned in
        // public.xml.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(),
                "-I", FRAMEWORK, "-F", apk.toString()));
        return apk;
    }

    static void aapt(List<Path> aars, Path extra) throws Exception {
        Path gen = target.resolve("generated-sources/aapt");
        // Cleared so the R files of packages no longer listed do not stay behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java under folders named by package, and --auto-add-overlay lets the AAR -S
        // folders add resources that the app's own res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-I", extra.toString(),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>(EXTRA_R_PACKAGES);
        for (Path aar : aars) {
            if (!Files.isDirectory(aar.resolve("res"))) continue;
            cmd.add("-S");
            cmd.add(aar.resolve("res").toString());
            Path rtxt = aar.resolve("R.txt");
            // Only an AAR with a non-empty R.txt gets an R class under its manifest's package; the
            // others still add resources.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.add("--extra-packages");
        // Joined with colons, as in a.b:c.d.
        cmd.add(String.join(":", packages));
        run(cmd);
    }

    static String run(List<String> cmd) throws Exception {
        // Merging stderr and reading to the end before waitFor keeps the child from blocking on a
        // full pipe and puts its errors into the exception message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The message names only the first two words, such as "aapt package failed:".
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
        return out;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before parents, so a/b/c is deleted before a/b and each
            // folder is empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
