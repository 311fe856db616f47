/*
 * Produces the Android parts of a build with aapt 1 as the only Android tool. In test mode, main
 * only copies AAR classes. In main mode it runs a fixed order of steps. First it unpacks AAR
 * classes and res. Then it pins the ids of src/main/res to R.java through generated public.xml and
 * ids.xml, runs aapt, and turns aapt's output back into R.java's numbering. Last it checks the ids
 * and writes one R class per library package. IdSwap carries the one type-id pair that is used
 * both when the ids go into aapt and when its output is rewritten, and the static log gathers
 * library symbols that had no merged id.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build (no Gradle, no SDK here).
 *
 * main mode: unpacks each AAR's classes into target/classes (android.support references of old AARs rewritten to
 * androidx), compiles src/main/res with the AARs' res through Debian's aapt into target/resources.ap_, keeps the ids
 * of the committed R.java through a generated public.xml (and fails when one differs), and writes an R class per AAR
 * package with the merged ids.
 * test mode: unpacks the test-only AARs' classes into target/test-classes.
 *
 * Usage: java tools/AndroidResources.java --mode main|test --aar-list FILE --target DIR
 *        [--res DIR --manifest FILE --r-java FILE --framework APK]
 */
public class AndroidResources {

    /**
     * Maps support-library class names to their androidx names. jetify applies every entry in
     * insertion order as a plain substring replace on each constant-pool string, so a key also
     * rewrites longer names that start with it. Examples are inner classes (ViewPager$...) and
     * descriptors (Landroid/support/.../ViewPager;). The annotation entry is a package prefix and
     * moves every class under it.
     */
    static final Map<String, String> JETIFIER = new LinkedHashMap<>();
    static {
        JETIFIER.put("android/support/v4/view/NestedScrollingParent2", "androidx/core/view/NestedScrollingParent2");
        JETIFIER.put("android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent");
        JETIFIER.put("android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild");
        JETIFIER.put("android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper");
        JETIFIER.put("android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper");
        JETIFIER.put("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat");
        JETIFIER.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        JETIFIER.put("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter");
        JETIFIER.put("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView");
        JETIFIER.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        JETIFIER.put("android/support/v4/widget/ListViewCompat", "androidx/core/widget/ListViewCompat");
        JETIFIER.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        JETIFIER.put("android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils");
        JETIFIER.put("android/support/v4/widget/SwipeRefreshLayout", "androidx/swiperefreshlayout/widget/SwipeRefreshLayout");
        JETIFIER.put("android/support/v4/widget/DrawerLayout", "androidx/drawerlayout/widget/DrawerLayout");
        JETIFIER.put("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");
        JETIFIER.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        JETIFIER.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        JETIFIER.put("android/support/design/widget/CollapsingToolbarLayout", "com/google/android/material/appbar/CollapsingToolbarLayout");
        JETIFIER.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        JETIFIER.put("android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager");
        JETIFIER.put("android/support/v7/widget/StaggeredGridLayoutManager", "androidx/recyclerview/widget/StaggeredGridLayoutManager");
        JETIFIER.put("android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager");
        JETIFIER.put("android/support/annotation/", "androidx/annotation/");
    }

    /**
     * Library symbols that writeLibraryR finds no merged id for, one 'package: type name' line
     * each; main writes them to dropped-symbols.txt and reports their count.
     */
    static final List<String> log = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        // Options come as '--name value' pairs: the first two characters are cut off and the next
        // argument is the value, so '--mode test' gives mode=test. An odd trailing argument is
        // ignored and a repeated option keeps its last value.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].substring(2), args[i + 1]);
        Path target = Paths.get(opt.get("target"));
        List<Path> aars = readAarList(Paths.get(opt.get("aar-list")));
        // Test mode stops after the classes: no resources are compiled and no R classes are
        // written.
        if ("test".equals(opt.get("mode"))) {
            for (Path aar : aars) unpackClasses(aar, target.resolve("test-classes"));
            return;
        }
        Path classes = target.resolve("classes");
        Path aapt = target.resolve("aapt");
        // target/aapt is rebuilt on every run, so res, R.txt and reports of AARs no longer listed
        // do not linger.
        deleteTree(aapt);
        Files.createDirectories(aapt);
        Map<String, Path> aarRes = new LinkedHashMap<>();
        Map<String, List<String>> aarSymbols = new LinkedHashMap<>(); // package -> R.txt lines
        for (Path aar : aars) {
            String name = aarName(aar);
            // Classes go straight into target/classes; the AAR is then opened again to take its
            // res, R.txt and manifest.
            unpackClasses(aar, classes);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Path resDir = aapt.resolve("aars").resolve(name).resolve("res");
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    // Only res/ files are copied, minus the 'res/' prefix, into
                    // target/aapt/aars/<name>/res. An AAR with no res files gets no -S folder.
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    Path out = resDir.resolve(e.getName().substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // values files, qualified ones such as values-v21 included, are rewritten to
                    // the syntax aapt 1 accepts; every other file is copied byte for byte.
                    if (e.getName().matches("res/values[^/]*/.*\\.xml")) data = fixValues(data);
                    Files.write(out, data);
                    hasRes = true;
                }
                if (hasRes) aarRes.put(name, resDir);
                ZipEntry rtxt = zip.getEntry("R.txt");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                // An AAR gets a library R class only when it has both R.txt and a manifest with a
                // package attribute.
                if (rtxt != null && manifest != null) {
                    String m = new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher pm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(m);
                    if (pm.find()) {
                        String txt = new String(zip.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8);
                        // AARs that share a package have their R.txt lines concatenated under it;
                        // writeLibraryR later keeps the first line per type and name.
                        aarSymbols.computeIfAbsent(pm.group(1), k -> new ArrayList<>()).addAll(txt.lines().filter(l -> !l.isBlank()).collect(Collectors.toList()));
                    }
                }
            }
        }

        Path res = Paths.get(opt.get("res"));
        // R.java ids by type and field name, with styleable left out; these are the ids the build
        // must keep.
        Map<String, Map<String, Integer>> rJava = readRJava(Paths.get(opt.get("r-java")));
        Path generated = aapt.resolve("generated-res").resolve("values");
        Files.createDirectories(generated);
        // aapt 1 wants attr as the package's first type; R.java (from aapt 2) has another type there. aapt is given
        // ids with the two type ids swapped, and its output is swapped back.
        int attrType = rJava.getOrDefault("attr", Map.of()).values().stream().findFirst().map(v -> (v >> 16) & 0xff).orElse(1);
        IdSwap swap = new IdSwap(attrType);
        // public.xml holds the R.java ids already mapped into aapt's numbering, so aapt places
        // attr at type 1 and the other type where attr was.
        writePublic(res, rJava, swap, generated.resolve("public.xml"));
        List<Path> allRes = new ArrayList<>();
        if (Files.isDirectory(res)) allRes.add(res);
        allRes.addAll(aarRes.values());
        // Every id found in the app res and all AAR res is declared once in ids.xml, sorted by
        // name, in the same generated folder as public.xml.
        writeIds(allRes, generated.resolve("ids.xml"));

        // aapt 1 flags: -f overwrites the output, -m creates package folders under -J,
        // --auto-add-overlay lets later -S folders add resources that earlier ones lack, and -I
        // gives the framework apk for android: references.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", opt.get("manifest"), "-I", opt.get("framework")));
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        // An assets folder beside res is packed with -A when it exists.
        Path assets = res.resolveSibling("assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        cmd.addAll(List.of("-S", aapt.resolve("generated-res").toString()));
        for (Path p : aarRes.values()) cmd.addAll(List.of("-S", p.toString()));
        // -J needs a folder for aapt's R.java, which nothing reads; the ids come from the R.txt
        // that --output-text-symbols writes into target/aapt.
        Path scratch = aapt.resolve("r-scratch");
        Files.createDirectories(scratch);
        cmd.addAll(List.of("-J", scratch.toString(), "--output-text-symbols", aapt.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // The exact command is saved with each argument single-quoted, so a failed run can be
        // repeated by hand.
        Files.writeString(aapt.resolve("aapt-command.sh"), "#!/bin/sh\n" + cmd.stream().map(s -> "'" + s + "'").collect(Collectors.joining(" ")) + "\n");
        // stderr is merged into stdout and read fully before waitFor, so aapt cannot block on a
        // full pipe; the output is printed only on failure.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed (command in " + aapt.resolve("aapt-command.sh") + ")");
        }

        // aapt's output is still in the swapped numbering. map is its own inverse, so the same
        // swap turns the apk and R.txt back into R.java's numbering. This has to run before R.txt
        // is read for the checks below.
        swap.rewriteApk(target.resolve("resources.ap_"));
        List<String> rTxt = Files.readAllLines(aapt.resolve("R.txt")).stream().map(swap::rewriteSymbol).collect(Collectors.toList());
        Files.write(aapt.resolve("R.txt"), rTxt);
        // type -> name -> value text: the whole id set of the app and its libraries as aapt
        // assigned it.
        Map<String, Map<String, String>> merged = readRTxt(rTxt);
        List<String> wrong = new ArrayList<>();
        // Each name from src/main/res becomes its R field name ('.' and '-' to '_', e.g.
        // style/Theme.App -> Theme_App) and its final id is compared with R.java. Names missing on
        // either side are skipped, and mismatches fail the build with every difference listed.
        for (String d : defined(res)) {
            String type = d.substring(0, d.indexOf('/')), field = d.substring(d.indexOf('/') + 1).replace('.', '_').replace('-', '_');
            Integer id = rJava.getOrDefault(type, Map.of()).get(field);
            String v = merged.getOrDefault(type, Map.of()).get(field);
            if (id != null && v != null && Integer.decode(v).intValue() != id)
                wrong.add("R." + type + "." + field + ": R.java " + id + ", aapt " + Integer.decode(v));
        }
        if (!wrong.isEmpty()) throw new IllegalStateException("ids differ from the committed R.java:\n" + String.join("\n", wrong));
        // R.java names that src/main/res leaves undefined point at whatever library resource aapt put there.
        Set<String> own = defined(res).stream().map(d -> d.replace('.', '_').replace('-', '_')).collect(Collectors.toSet());
        List<String> undefined = new ArrayList<>();
        // id fields are left out of the report; styleable is already absent because readRJava
        // drops it.
        rJava.forEach((type, fields) -> fields.keySet().stream().filter(f -> !type.equals("id") && !own.contains(type + "/" + f))
                .forEach(f -> undefined.add("R." + type + "." + f)));
        Files.write(aapt.resolve("undefined.txt"), undefined);

        // Library R sources are regenerated from scratch under generated-sources/aar-r.
        Path aarR = target.resolve("generated-sources").resolve("aar-r");
        deleteTree(aarR);
        for (Map.Entry<String, List<String>> e : aarSymbols.entrySet()) writeLibraryR(e.getKey(), e.getValue(), merged, aarR);
        Files.write(aapt.resolve("dropped-symbols.txt"), log);
        System.out.println("[android-resources] " + aars.size() + " AARs, " + aarSymbols.size() + " library R classes, "
                + log.size() + " library symbols dropped (see target/aapt/dropped-symbols.txt), "
                + undefined.size() + " R.java resources undefined in src/main/res (target/aapt/undefined.txt)");
    }

    static List<Path> readAarList(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        // The list holds paths joined by the platform path separator (':' on Unix). Surrounding
        // whitespace is trimmed and entries not ending in .aar are dropped. A missing list file
        // means no AARs.
        return Arrays.stream(Files.readString(file).trim().split(File.pathSeparator))
                .filter(s -> s.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
    }

    static String aarName(Path aar) {
        // File name without its trailing .aar, e.g. foo-1.0.aar gives foo-1.0; it names the AAR's
        // res folder and its kotlin_module copy.
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    static void unpackClasses(Path aar, Path dest) throws IOException {
        String name = aarName(aar);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            String n = c.getName();
                            // module-info and jar signature files are skipped; the signatures
                            // would not match the jetified, merged output.
                            if (c.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
                            byte[] data = jar.readAllBytes();
                            // Each jar's .kotlin_module is renamed after the AAR, so modules of
                            // different AARs do not overwrite one another.
                            if (n.endsWith(".kotlin_module")) n = "META-INF/" + name + ".kotlin_module";
                            Path out = dest.resolve(n);
                            Files.createDirectories(out.getParent());
                            // A service registration file that another jar already wrote gets this
                            // jar's lines appended instead of being replaced.
                            if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                                Files.write(out, data, StandardOpenOption.APPEND);
                                continue;
                            }
                            // Only class files are jetified, just before they are written.
                            if (n.endsWith(".class")) data = jetify(data);
                            Files.write(out, data);
                        }
                    }
                }
            }
        }
    }

    /** Rewrites android.support names in a class file's constant pool to their androidx names. */
    static byte[] jetify(byte[] cls) throws IOException {
        // ISO-8859-1 maps each byte to one char, so this is a byte-level search. Classes without
        // the prefix are returned as the same array.
        String s = new String(cls, StandardCharsets.ISO_8859_1);
        if (!s.contains("android/support/")) return cls;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic number and then the minor and major version are copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // Pool entries are numbered from 1 to count-1, as the class-file format counts them.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    // Tag 1 entries are modified-UTF-8 strings, which readUTF/writeUTF handle
                    // together with their two-byte length. A changed length is fine because the
                    // whole pool is written anew.
                    String utf = in.readUTF();
                    for (Map.Entry<String, String> e : JETIFIER.entrySet()) utf = utf.replace(e.getKey(), e.getValue());
                    out.writeUTF(utf);
                    break;
                }
                // The other known tags have fixed-size payloads that are copied unchanged: two
                // bytes, a byte plus two bytes, four bytes or eight bytes.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Eight-byte entries take two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // An unknown tag leaves the rest of the pool unreadable, so the IOException goes
                // up through unpackClasses and ends the run.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to pool entries by index, so it is copied unchanged.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    /** aapt 1 takes no id tags and no format on android: attrs. */
    static byte[] fixValues(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        // Self-closing and empty-bodied <id name=.../> both become an id item. format is stripped
        // from attrs named android:..., whether it comes before or after the name.
        String t = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        // Unchanged files keep their original bytes.
        return t.equals(s) ? data : t.getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, Map<String, Integer>> readRJava(Path file) throws IOException {
        Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
        Map<String, Integer> current = null;
        // Nested type classes choose the current map; the outer R class line lacks 'static' and
        // does not match.
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        // Integer.decode takes hex such as 0x7f040003 and negative values; int[] styleable arrays
        // never match this pattern.
        Pattern field = Pattern.compile("public static final int (\\w+) = (-?\\w+);");
        for (String line : Files.readAllLines(file)) {
            Matcher m = cls.matcher(line);
            if (m.find()) { current = r.computeIfAbsent(m.group(1), k -> new LinkedHashMap<>()); continue; }
            m = field.matcher(line);
            // Fields seen before any type class are ignored.
            if (m.find() && current != null) current.put(m.group(1), Integer.decode(m.group(2)));
        }
        // Styleable ints are array indexes, not ids, so they are neither pinned nor compared.
        r.remove("styleable");
        return r;
    }

    static Map<String, Map<String, String>> readRTxt(List<String> lines) {
        Map<String, Map<String, String>> r = new LinkedHashMap<>();
        for (String l : lines) {
            // R.txt lines read 'int type name value' or 'int[] styleable name { a, b }'; the limit
            // of 4 keeps the whole braced list as the value. Lines with other part counts are
            // skipped.
            String[] p = l.split(" ", 4);
            if (p.length == 4) r.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], p[3]);
        }
        return r;
    }

    /** type/name pairs that a res folder defines. */
    static Set<String> defined(Path res) throws IOException {
        Set<String> d = new TreeSet<>();
        // A missing folder defines nothing.
        if (!Files.isDirectory(res)) return d;
        Pattern values = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|bool|integer|array|plurals|attr|declare-styleable|item|drawable|fraction)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/([\\w.]+)");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString();
                // The type is the folder name before its first '-', so drawable-hdpi gives
                // drawable and values-v21 gives values.
                String type = dir.split("-")[0];
                String fileName = f.getFileName().toString();
                // Only .xml files are read as text; other files still count by name but define no
                // ids.
                String text = fileName.endsWith(".xml") ? Files.readString(f) : "";
                if (type.equals("values")) {
                    String styleable = null;
                    // Tags are matched by regex, not parsed, so commented-out entries count too.
                    // declare-styleable gives styleable/...; an item counts only with a type
                    // attribute, so style items do not. Both array kinds count as array, and
                    // android: attrs are skipped.
                    for (Matcher m = values.matcher(text); m.find(); ) {
                        String tag = m.group(1);
                        Matcher n = nameAttr.matcher(m.group(2));
                        if (!n.find()) continue;
                        String name = n.group(1);
                        switch (tag) {
                            case "declare-styleable": d.add("styleable/" + name); break;
                            case "item": {
                                Matcher t = typeAttr.matcher(m.group(2));
                                if (t.find()) d.add(t.group(1) + "/" + name);
                                break;
                            }
                            case "string-array": case "integer-array": d.add("array/" + name); break;
                            case "attr": if (!name.startsWith("android:")) d.add("attr/" + name); break;
                            default: d.add(tag + "/" + name);
                        }
                    }
                } else {
                    // Any other file names a resource of its folder type, minus its extension and
                    // a .9 marker: drawable/btn.9.png gives drawable/btn.
                    d.add(type + "/" + fileName.replaceAll("(\\.9)?\\.[^.]+$", ""));
                }
                // Every @+id/... in any xml file, values files included, defines an id.
                for (Matcher m = newId.matcher(text); m.find(); ) d.add("id/" + m.group(1));
            }
        }
        return d;
    }

    static void writePublic(Path res, Map<String, Map<String, Integer>> rJava, IdSwap swap, Path out) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String d : defined(res)) {
            String type = d.substring(0, d.indexOf('/')), name = d.substring(d.indexOf('/') + 1);
            // Only names that src/main/res defines and R.java holds are pinned. The public tag
            // keeps the resource name with its dots, while the lookup uses the R field name.
            Integer id = rJava.getOrDefault(type, Map.of()).get(name.replace('.', '_').replace('-', '_'));
            if (id != null) sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, swap.map(id)));
        }
        Files.writeString(out, sb.append("</resources>\n").toString());
    }

    static void writeIds(List<Path> resDirs, Path out) throws IOException {
        Set<String> ids = new TreeSet<>();
        for (Path res : resDirs)
            for (String d : defined(res)) if (d.startsWith("id/")) ids.add(d.substring(3));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(out, sb.append("</resources>\n").toString());
    }

    /** A library's R with the merged ids, as the build tools of Android do from the library's R.txt. */
    static void writeLibraryR(String pkg, List<String> symbols, Map<String, Map<String, String>> merged, Path root) throws IOException {
        // Types are sorted by name; each builder collects the field lines of one type.
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        for (String l : symbols) {
            String[] p = l.split(" ", 4);
            // Lines with fewer than three parts are skipped, and so is a type/name already written
            // for this package, so the first of duplicate lines wins.
            if (p.length < 3 || !seen.add(p[1] + "/" + p[2])) continue;
            // The library's own value is discarded, and the field takes aapt's merged value so
            // library code uses the final ids. A name that aapt did not keep is logged and left
            // out.
            String value = merged.getOrDefault(p[1], Map.of()).get(p[2]);
            if (value == null) { log.add(pkg + ": " + p[1] + " " + p[2]); continue; }
            String javaType = p[0].equals("int[]") ? "int[]" : "int";
            // Array values such as '{ 0x7f010000, 0x7f010001 }' lose the spaces just inside the
            // braces; fields are written without final.
            if (javaType.equals("int[]")) value = value.replace("{ ", "{").replace(" }", "}");
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("    public static ").append(javaType).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        sb.append("}\n");
        // Written under root at the package's folder, e.g. com.example.lib gives
        // com/example/lib/R.java.
        Path file = root.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.toString());
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order lists children before their parents, so each folder is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /** Swaps two type ids of the app package (0x7f) in every id of a compiled resources.ap_ and in R.txt. */
    static class IdSwap {
        /**
         * The type id that R.java gives attr; map exchanges it with type 1.
         */
        final int other;

        IdSwap(int other) { this.other = other; }

        int map(int id) {
            // Only app-package ids (top byte 0x7f) change; framework ids pass through. The
            // unsigned shift keeps the top-byte test correct.
            if ((id >>> 24) != 0x7f) return id;
            int t = (id >> 16) & 0xff;
            // With other=4, 0x7f040003 becomes 0x7f010003, 0x7f010000 becomes 0x7f040000, and
            // 0x7f020005 stays; applying map twice gives back the id.
            t = t == 1 ? other : t == other ? 1 : t;
            return (id & 0xff00ffff) | (t << 16);
        }

        String rewriteSymbol(String line) {
            // Every 8-digit lower-case hex app id in the line, those inside styleable braces
            // included, is replaced; the rest of the line is kept through appendTail.
            Matcher m = Pattern.compile("0x7f[0-9a-f]{6}").matcher(line);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, String.format("0x%08x", map(Integer.parseUnsignedInt(m.group().substring(2), 16))));
            return m.appendTail(sb).toString();
        }

        void rewriteApk(Path apk) throws IOException {
            // With attr already at type 1 nothing was swapped, so the apk stays as aapt wrote it.
            if (other == 1) return;
            // The rewritten archive goes to a sibling .tmp file and replaces the apk only after
            // every entry is written.
            Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
            try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
                for (ZipEntry e : Collections.list(in.entries())) {
                    byte[] data = in.getInputStream(e).readAllBytes();
                    // resources.arsc and binary xml entries are patched in place inside data; both
                    // formats are little-endian.
                    if (e.getName().equals("resources.arsc")) table(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                    else if (e.getName().endsWith(".xml")) xml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                    ZipEntry o = new ZipEntry(e.getName());
                    // Stored entries keep that method, and ZipOutputStream needs their size and
                    // CRC before the data; other entries are compressed again with the default
                    // method.
                    if (e.getMethod() == ZipEntry.STORED) {
                        CRC32 crc = new CRC32();
                        crc.update(data);
                        o.setMethod(ZipEntry.STORED);
                        o.setSize(data.length);
                        o.setCrc(crc.getValue());
                    }
                    out.putNextEntry(o);
                    out.write(data);
                    out.closeEntry();
                }
            }
            Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        }

        void ref(ByteBuffer b, int at) { b.putInt(at, map(b.getInt(at))); }

        /** A Res_value at 'at': references and attribute references carry ids. */
        void value(ByteBuffer b, int at) {
            // The value's data type is its fourth byte and its 32-bit data follows.
            int type = b.get(at + 3) & 0xff;
            if (type == 1 || type == 2 || type == 7 || type == 8) ref(b, at + 4);
        }

        void table(ByteBuffer b) {
            // Walks the table's chunks from the end of its header; each chunk gives its header
            // size at +2 and its total size at +4, which advances the loop.
            for (int c = b.getShort(2) & 0xffff; c < b.limit(); c += b.getInt(c + 4)) {
                if ((b.getShort(c) & 0xffff) == 0x0200) pkg(b, c);
            }
        }

        void pkg(ByteBuffer b, int p) {
            // Only the app package (id 0x7f) is patched.
            if (b.getInt(p + 8) != 0x7f) return;
            // The type-name string pool is at the offset stored at p+268, and its string offset
            // table starts after the pool header. Swapping entries 0 and other-1 gives type 1 and
            // type other each other's names, in line with the swapped ids.
            int pool = p + b.getInt(p + 268);
            int offsets = pool + (b.getShort(pool + 2) & 0xffff);
            int first = b.getInt(offsets), second = b.getInt(offsets + 4 * (other - 1));
            b.putInt(offsets, second);
            b.putInt(offsets + 4 * (other - 1), first);
            b.putInt(pool + 16, b.getInt(pool + 16) & ~1); // no longer sorted
            int end = p + b.getInt(p + 4);
            // Chunks inside the package follow its header; chunks of type 0x0202 and 0x0201 carry
            // their type id in the byte at +8, which is swapped like the ids.
            for (int c = p + (b.getShort(p + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
                int type = b.getShort(c) & 0xffff;
                if (type == 0x0202 || type == 0x0201) {
                    int id = b.get(c + 8) & 0xff;
                    b.put(c + 8, (byte) (id == 1 ? other : id == other ? 1 : id));
                }
                if (type != 0x0201) continue;
                // In 0x0201 chunks the entry count is at +12, the start of the entries at +16, and
                // the offset table follows the chunk header; an offset of -1 marks an absent
                // entry.
                int count = b.getInt(c + 12), entries = c + b.getInt(c + 16);
                int index = c + (b.getShort(c + 2) & 0xffff);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(index + 4 * i);
                    if (off == -1) continue;
                    int e = entries + off;
                    int size = b.getShort(e) & 0xffff;
                    // Entries with flag bit 0 set are maps: a parent id at +8, a count at +12, and
                    // that many 12-byte items after the entry header, each a name id followed by a
                    // value. Other entries hold one value right after their header.
                    if ((b.getShort(e + 2) & 1) != 0) {
                        ref(b, e + 8);
                        int n = b.getInt(e + 12);
                        for (int m = 0, at = e + size; m < n; m++, at += 12) {
                            ref(b, at);
                            value(b, at + 4);
                        }
                    } else {
                        value(b, e + size);
                    }
                }
            }
        }

        void xml(ByteBuffer b) {
            // Only data that starts with chunk type 0x0003 is compiled xml; text xml and anything
            // shorter than a chunk header are left alone.
            if (b.limit() < 8 || (b.getShort(0) & 0xffff) != 0x0003) return;
            for (int c = b.getShort(2) & 0xffff; c < b.limit(); c += b.getInt(c + 4)) {
                int type = b.getShort(c) & 0xffff;
                if (type == 0x0180) {
                    // The 0x0180 chunk is a list of 32-bit ids after its 8-byte header, and each
                    // one is mapped.
                    for (int at = c + 8; at < c + b.getInt(c + 4); at += 4) ref(b, at);
                } else if (type == 0x0102) {
                    // For 0x0102 chunks the attribute layout is read from the extension after the
                    // header: start offset at +8, size per attribute at +10, count at +12. Each
                    // attribute's value sits 12 bytes into the attribute.
                    int ext = c + (b.getShort(c + 2) & 0xffff);
                    int start = b.getShort(ext + 8) & 0xffff, size = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff;
                    for (int i = 0; i < n; i++) value(b, ext + start + i * size + 12);
                }
            }
        }
    }
}
