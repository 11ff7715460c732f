// Android resource + AAR pipeline for a Maven build without the Android Gradle plugin.
// Run with the JDK's source launcher from Maven (exec-maven-plugin, phase generate-sources):
//   java tools/AndroidRes.java --aars target/aars --classes target/classes --app-res src/main/res
//        --manifest src/main/AndroidManifest.xml --work target/android
//        --test-config target/generated-test-resources/android --android-jar <android-all.jar>
//        [--app-assets src/main/assets] [--framework-res /usr/share/android-framework-res/framework-res.apk]
//        [--aapt aapt] [--max-api 29] [--replacement-aars dir] [--extra-r-packages p1,p2]
//
// 1. every AAR (copied by maven-dependency-plugin copy-dependencies -DincludeTypes=aar): classes.jar and
//    libs/*.jar are unpacked into target/classes (so javac, kotlinc and surefire see them), res/ and
//    R.txt into target/android/raw/<aar>/, assets/ into target/android/assets.
// 2. the library res (and the app res) are rewritten so that Debian's aapt v1 (platform 29) accepts them:
//    -vNN folders with NN > max-api dropped; <macro> inlined; <id name=> -> <item type="id" name=>;
//    <aapt:attr> inline resources extracted into files of their own; android:X attributes/items/styleable
//    entries unknown to the API 29 framework removed (styleable ones are put back into R, see 4);
//    format= dropped from <attr name="android:X"> redeclarations.
// 3. aapt package links app res + all library res (app first, --auto-add-overlay) into one resource apk
//    and an R.txt with the final ids.
// 4. R.java for the app package (all symbols) and for every library package (the symbols of its own
//    R.txt) is generated from the final ids, with stripped android attrs re-inserted into the styleable
//    arrays (ids from android-all's android.R$attr), and compiled into target/classes.
// 5. com/android/tools/test_config.properties for Robolectric (binary resources mode).
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * All state is static and shared by the phases that main runs in order. The framework sets filled
 * by loadFramework are read by every rewrite, and the maps filled while rewriting are read when
 * the R classes are written.
 */
public class AndroidRes {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * extractInline matches this namespace by URI, so any prefix bound to it in a resource file is
   * recognised.
   */
  static final String AAPT_NS = "http://schemas.android.com/aapt";

  /**
   * Holds the command-line options, keyed without the leading dashes, such as "aars" or "max-api".
   */
  static Map<String, String> opt = new HashMap<>();
  static Path work, classes;
  static int maxApi;
  /**
   * Only loadFramework fills this set. unknownFrameworkRef treats a reference as known only when
   * its type/name is in it.
   */
  static Set<String> fwPublic = new HashSet<>();   // "type/name" (style names with '.' -> '_')
  /**
   * Holds the bare framework attr names from the same dump, such as textColor. An android:X
   * attribute, style item or styleable entry whose X is missing here is removed.
   */
  static Set<String> fwAttrs = new HashSet<>();
  /**
   * Maps each macro name to its body, collected from every res dir into one namespace, so a later
   * dir's definition replaces an earlier one. resolveMacros then resolves the bodies in place.
   */
  static Map<String, String> macros = new HashMap<>();
  /**
   * rewriteValues fills this and addStrippedAndroidAttrs reads it. It is keyed by styleable name
   * only, so same-named styleables of different libraries share one set.
   */
  static Map<String, Set<String>> strippedStyleableAttrs = new TreeMap<>(); // styleable -> android attr names
  static List<String> log = new ArrayList<>();
  /**
   * Holds the base names of navigation files, which are linked as xml. main later copies their xml
   * ids under a navigation type.
   */
  static Set<String> navigationNames = new TreeSet<>();
  /**
   * writeR adds an entry for each library R field that had no linked id. main writes the list to
   * missing-symbols.txt.
   */
  static List<String> missingSymbols = new ArrayList<>();
  /**
   * Holds paths, relative to classes, of every file unpackJar wrote. The list is saved so that the
   * next run can delete those files before unpacking again.
   */
  static Set<String> extracted = new TreeSet<>();

  public static void main(String[] args) throws Exception {
    // Arguments are read in pairs, so "--work target/android" becomes opt["work"] =
    // "target/android". A flag given without a value makes args[i + 1] throw.
    for (int i = 0; i < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    long t0 = System.currentTimeMillis();
    work = Paths.get(opt.get("work")).toAbsolutePath();
    classes = Paths.get(opt.get("classes")).toAbsolutePath();
    // Resource folders with a -vNN qualifier above this value are skipped by rewriteResDir.
    maxApi = Integer.parseInt(opt.getOrDefault("max-api", "29"));
    // --aars: a file written by `dependency:build-classpath -DincludeTypes=aar` (paths joined by the path separator)
    Path aarList = Paths.get(opt.get("aars"));
    Path appRes = Paths.get(opt.get("app-res")).toAbsolutePath();
    Path manifest = Paths.get(opt.get("manifest")).toAbsolutePath();
    String fwRes = opt.getOrDefault("framework-res", "/usr/share/android-framework-res/framework-res.apk");
    Files.createDirectories(work);
    Files.createDirectories(classes);

    List<Path> aars = new ArrayList<>();
    Path replacements = Paths.get(opt.getOrDefault("replacement-aars", "target/jetified"));
    // Only entries ending in .aar are kept. Jars in the list, and the single empty string produced
    // by an empty file, are skipped.
    for (String s : Files.readString(aarList).trim().split(File.pathSeparator)) if (s.endsWith(".aar")) {
      // When a file of the same name exists in the replacement dir (target/jetified by default),
      // it is used instead of the listed path.
      Path aar = Paths.get(s), other = replacements.resolve(aar.getFileName()); // e.g. a jetified copy
      aars.add(Files.exists(other) ? other : aar);
    }
    // Sorting by file name fixes the unpack order. It therefore also fixes the raw dir names and
    // the order of the library -S dirs given to aapt, whatever order the list had.
    aars.sort(Comparator.comparing(x -> x.getFileName().toString()));

    // --- up-to-date check -------------------------------------------------------------------------
    String sig = signature(aars, appRes, manifest, Paths.get(opt.getOrDefault("app-assets", "src/main/assets")));
    // Both stamps must match the signature. Cleaning either target/android or target/classes
    // therefore forces a full rerun.
    Path stampRes = work.resolve("stamp"), stampClasses = classes.resolve("META-INF/aar-classes.stamp");
    if (Files.exists(stampRes) && Files.readString(stampRes).equals(sig)
        && Files.exists(stampClasses) && Files.readString(stampClasses).equals(sig)) {
      System.out.println("[android-res] up to date");
      return;
    }

    // --- 1. unpack AARs -------------------------------------------------------------------------
    deleteTree(work.resolve("raw")); deleteTree(work.resolve("res")); deleteTree(work.resolve("assets"));
    Path extractedList = work.resolve("extracted-classes.txt");   // remove what an earlier run unpacked
    // Each listed path is relative to classes. Files that are already gone are ignored.
    if (Files.exists(extractedList)) for (String f : Files.readAllLines(extractedList)) Files.deleteIfExists(classes.resolve(f));
    Map<String, String> libPackage = new LinkedHashMap<>(); // aar name -> package
    for (Path aar : aars) {
      // AARs with the same file name get distinct raw dirs by appending underscores, as in foo,
      // foo_, foo__.
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      while (libPackage.containsKey(name)) name = name + "_";
      String pkg = unpackAar(aar, name);
      // An AAR without a manifest package is first stored with an empty string.
      libPackage.put(name, pkg == null ? "" : pkg);
    }
    // Packageless AARs are dropped here. They still contribute classes and assets, but they get no
    // res dir and no R class.
    libPackage.values().removeIf(String::isEmpty);
    // The list of unpacked files is saved before the classes stamp is written.
    Files.write(extractedList, extracted);
    Files.createDirectories(stampClasses.getParent());
    // The classes stamp is written once unpacking is done, but the res stamp only at the very end.
    // A failure in any later phase therefore makes the next run redo everything.
    Files.writeString(stampClasses, sig);
    log("unpacked " + aars.size() + " AARs (" + (System.currentTimeMillis() - t0) + " ms)");

    // --- 2. framework symbols, macros, rewrite -----------------------------------------------------
    loadFramework(fwRes);
    // Rewriting depends on fwAttrs and fwPublic, so loadFramework must run first. The app res goes
    // first in the list.
    List<Path> rawResDirs = new ArrayList<>();
    if (Files.isDirectory(appRes)) rawResDirs.add(appRes);
    for (String name : libPackage.keySet()) {
      Path r = work.resolve("raw").resolve(name).resolve("res");
      if (Files.isDirectory(r)) rawResDirs.add(r);
    }
    // All macros are collected and resolved before any file is rewritten, so one dir can use a
    // macro that another dir defines.
    for (Path r : rawResDirs) collectMacros(r);
    resolveMacros();
    List<Path> resDirs = new ArrayList<>();
    int idx = 0;
    for (Path r : rawResDirs) {
      // Output dirs are numbered in list order, for example 000-app and 001-foo. A library's name
      // is that of the raw/<name> dir above its res.
      String n = r.equals(appRes) ? "app" : r.getParent().getFileName().toString();
      Path out = work.resolve("res").resolve(String.format("%03d-%s", idx++, n));
      rewriteResDir(r, out);
      // A dir is passed to aapt only if the rewrite left something in it. A dir whose folders were
      // all dropped for their -v qualifier adds no -S.
      if (Files.isDirectory(out)) try (Stream<Path> s = Files.list(out)) { if (s.findAny().isPresent()) resDirs.add(out); }
    }
    log("rewrote " + resDirs.size() + " res dirs (" + (System.currentTimeMillis() - t0) + " ms)");

    // --- 3. aapt package ---------------------------------------------------------------------------
    Path gen = work.resolve("aapt-gen");
    // The dir is cleared on each run, so files aapt wrote there before cannot linger.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path assets = work.resolve("assets");
    Path appAssets = Paths.get(opt.getOrDefault("app-assets", "src/main/assets"));
    // App assets are copied over the library assets unpacked earlier, so an app file replaces a
    // library file at the same path.
    if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);
    Path apk = work.resolve("resources.ap_");
    // --output-text-symbols writes work/R.txt, which is read below. With several -S dirs, aapt v1
    // lets the leftmost match take precedence, and --auto-add-overlay lets later dirs add new
    // names. The app res, listed first, therefore overrides library res.
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors", "-M", manifest.toString(), "-I", fwRes,
        "-J", gen.toString(), "--output-text-symbols", work.toString(), "-F", apk.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // Stderr is merged into stdout, and the output is read to the end before waitFor, so a full
    // pipe cannot stall aapt.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // The command line and output go to aapt.log whether or not aapt fails.
    Files.writeString(work.resolve("aapt.log"), String.join(" ", cmd) + "\n" + out);
    if (rc != 0) {
      System.err.println(out);
      throw new IllegalStateException("aapt failed (rc=" + rc + "), see " + work.resolve("aapt.log"));
    }
    log("aapt package ok (" + (System.currentTimeMillis() - t0) + " ms)");

    // --- 4. R classes ----------------------------------------------------------------------------
    String appPkg = manifestPackage(Files.readString(manifest));
    // This R.txt holds the final ids for every linked symbol of the app and all libraries.
    Symbols table = Symbols.parse(work.resolve("R.txt"));
    // This must run before writeR so that the re-added android_ index fields appear in every R
    // class.
    addStrippedAndroidAttrs(table);
    // Each navigation file was linked as xml. Its xml id is copied under navigation so that code
    // using R.navigation.x compiles.
    for (String n : navigationNames) {
      Integer id = table.ids.getOrDefault("xml", Map.of()).get(n);
      // A navigation name without an xml id is skipped.
      if (id != null) table.ids.computeIfAbsent("navigation", k -> new TreeMap<>()).put(n, id);
    }
    Path rsrc = work.resolve("r-src");
    deleteTree(rsrc);
    List<Path> rFiles = new ArrayList<>();
    // The app R gets every symbol, since wanted is null.
    rFiles.add(writeR(rsrc, appPkg, table, null));
    Map<String, Set<String>> perPkg = new TreeMap<>();
    for (Map.Entry<String, String> e : libPackage.entrySet()) {
      // A library whose package equals the app's is skipped, because the app R already has every
      // symbol.
      if (e.getValue().equals(appPkg)) continue;
      Path rtxt = work.resolve("raw").resolve(e.getKey()).resolve("R.txt");
      // Libraries that share a package merge their symbol sets into one R.
      Set<String> names = perPkg.computeIfAbsent(e.getValue(), k -> new TreeSet<>());
      if (Files.exists(rtxt)) for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ");
        // A line "int string app_name 0x7f0e0001" adds "string app_name". An index line "int
        // styleable Foo_bar 0" adds "styleable Foo_bar", and an array line "int[] styleable Foo {
        // … }" adds "styleable Foo".
        if (f.length >= 3) names.add(f[1] + " " + f[2]);
      }
    }
    // Each library R gets only the symbols its own R.txt lists, but with the ids from the final
    // table.
    for (Map.Entry<String, Set<String>> e : perPkg.entrySet()) rFiles.add(writeR(rsrc, e.getKey(), table, e.getValue()));
    // own packages whose code imports an R of its own (modules of the original project): all app symbols
    for (String pkg : opt.getOrDefault("extra-r-packages", "").split(","))
      if (!pkg.isBlank()) rFiles.add(writeR(rsrc, pkg.trim(), table, null));
    // Missing symbols do not stop the build; they are only listed and logged.
    if (!missingSymbols.isEmpty()) {
      Files.write(work.resolve("missing-symbols.txt"), missingSymbols);
      log(missingSymbols.size() + " library R fields name resources that were not linked (only in dropped -v"
          + (maxApi + 1) + "+ folders, or stale entries of a library R.txt): given id 0, listed in " + work.resolve("missing-symbols.txt"));
    }
    // All R sources are compiled in one javac run, directly into classes.
    compile(rFiles);
    log("generated and compiled " + rFiles.size() + " R classes (" + (System.currentTimeMillis() - t0) + " ms)");

    // --- 5. Robolectric test config -----------------------------------------------------------------
    Path merged = work.resolve("AndroidManifest.xml");
    // The app manifest is copied unchanged to the merged-manifest path that the test config names.
    Files.copy(manifest, merged, StandardCopyOption.REPLACE_EXISTING);
    Path tc = Paths.get(opt.get("test-config")).toAbsolutePath().resolve("com/android/tools/test_config.properties");
    Files.createDirectories(tc.getParent());
    // The assets dir is created even when no assets exist, so the configured path is present.
    Files.createDirectories(assets);
    // The merged-resources entry is the first rewritten dir, which is the app's when app res
    // exists. If no dir survived, get(0) throws.
    Files.writeString(tc, "android_merged_manifest=" + merged + "\n"
        + "android_merged_resources=" + resDirs.get(0) + "\n"
        + "android_merged_assets=" + assets + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPkg + "\n");
    // Writes one "name package" line for each AAR that has a package.
    Files.writeString(work.resolve("libraries.txt"),
        libPackage.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining("\n")) + "\n");
    // The res stamp is written last, so only a run that reaches this point counts as up to date.
    Files.writeString(stampRes, sig);
    log("done (" + (System.currentTimeMillis() - t0) + " ms)");
    Files.write(work.resolve("android-res.log"), log);
  }

  /**
   * Each line is echoed to stdout and also kept for android-res.log. That log is written only at
   * the end of a successful main.
   */
  static void log(String s) { System.out.println("[android-res] " + s); log.add(s); }

  // ===================================================================================== unpacking
  static String unpackAar(Path aar, String name) throws IOException {
    // pkg stays null unless the AAR has a root AndroidManifest.xml containing a package=
    // attribute.
    String pkg = null;
    Path raw = work.resolve("raw").resolve(name);
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        // Only the root manifest counts. Files nested under other folders are handled by the
        // branches below.
        if (n.equals("AndroidManifest.xml")) {
          pkg = manifestPackage(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
        } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          // classes.jar and the jars under libs/ are streamed straight from the AAR into classes,
          // without a temporary file.
          unpackJar(z.getInputStream(e), name);
        } else if (n.startsWith("res/") || n.equals("R.txt")) {
          // res/ and R.txt keep their AAR paths under raw/<name>, which gives the raw/<name>/res
          // dir that main rewrites.
          Path t = raw.resolve(n);
          Files.createDirectories(t.getParent());
          Files.copy(z.getInputStream(e), t, StandardCopyOption.REPLACE_EXISTING);
        } else if (n.startsWith("assets/")) {
          // Assets from all AARs go into one tree. A later AAR in sort order replaces an earlier
          // one's file at the same path.
          Path t = work.resolve(n);
          Files.createDirectories(t.getParent());
          Files.copy(z.getInputStream(e), t, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    return pkg;
  }

  /**
   * Copies one jar's entries into the shared classes dir. What it does with a path that already
   * exists depends on the file kind.
   */
  static void unpackJar(InputStream in, String aarName) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String n = e.getName();
      // Per-jar manifests, module descriptors and signature files such as META-INF/CERT.RSA are
      // skipped. Every jar carries them, so they would overwrite each other in one merged dir.
      if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")
          || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
      Path t = classes.resolve(n);
      Files.createDirectories(t.getParent());
      // readAllBytes reads only the current entry, up to the next entry's header.
      byte[] data = zin.readAllBytes();
      // Every written path is recorded, including one already written by an earlier jar.
      extracted.add(n);
      // A second jar's service file is merged line by line in first-seen order, without
      // duplicates. For example, "a\nb" plus "b\nc" gives "a\nb\nc\n".
      if (n.startsWith("META-INF/services/") && Files.exists(t)) {       // merge service files
        String old = Files.readString(t);
        Set<String> lines = new LinkedHashSet<>(Arrays.asList(old.split("\n")));
        lines.addAll(Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\n")));
        Files.writeString(t, String.join("\n", lines) + "\n");
      } else if (n.endsWith(".kotlin_module") && Files.exists(t) && !Arrays.equals(Files.readAllBytes(t), data)) {
        Files.write(t.resolveSibling(aarName + "-" + t.getFileName()), data);  // kotlinc reads any *.kotlin_module
        extracted.add(classes.relativize(t.resolveSibling(aarName + "-" + t.getFileName())).toString());
      } else {
        // Any other duplicate class or resource is overwritten, so the last AAR in sort order
        // wins.
        Files.write(t, data);
      }
    }
  }

  /**
   * This is a text match, not an XML parse: the first package="…" anywhere in the text wins.
   */
  static String manifestPackage(String xml) {
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
    return m.find() ? m.group(1) : null;
  }

  // ===================================================================================== framework
  static void loadFramework(String fwRes) throws Exception {
    // Lists the framework's resources with aapt's dump. Each spec line gives a type, a name and a
    // flags value.
    Process p = new ProcessBuilder(opt.getOrDefault("aapt", "aapt"), "dump", "resources", fwRes).redirectErrorStream(true).start();
    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
    // For example, "spec resource 0x… android:style/Foo.Bar: flags=0x…" gives type style, name
    // Foo.Bar and the flags hex.
    Pattern sp = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([^:]+): flags=0x([0-9a-f]+)");
    for (String line; (line = r.readLine()) != null; ) {
      Matcher m = sp.matcher(line);
      if (!m.find()) continue;
      // A spec line whose flags lack this bit is skipped, so its resource never counts as known.
      if ((Long.parseLong(m.group(3), 16) & 0x40000000L) == 0) continue;
      // Dots become underscores to match the key that unknownFrameworkRef builds, so style/Foo.Bar
      // is stored as style/Foo_Bar.
      fwPublic.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
      if (m.group(1).equals("attr")) fwAttrs.add(m.group(2));
    }
    // Success is judged by content: if no attr was read, for example because of a wrong path, the
    // run aborts.
    p.waitFor();
    if (fwAttrs.isEmpty()) throw new IllegalStateException("no attrs read from " + fwRes);
  }

  // "@android:style/Foo.Bar", "?android:attr/x", "?android:x" -> known to the framework?
  static final Pattern FW_REF = Pattern.compile("^[@?]\\*?android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)$");
  static boolean unknownFrameworkRef(String v) {
    if (v == null) return false;
    Matcher m = FW_REF.matcher(v.trim());
    if (!m.matches()) return false;
    // A missing type means attr, so "?android:colorAccent" is looked up as attr/colorAccent and
    // "@*android:style/Foo.Bar" as style/Foo_Bar.
    String type = m.group(1) == null ? "attr" : m.group(1);
    return !fwPublic.contains(type + "/" + m.group(2).replace('.', '_'));
  }

  // ===================================================================================== macros
  static void collectMacros(Path res) throws Exception {
    // Only values* folders are scanned. A file without the text "<macro" is skipped before it is
    // parsed.
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(res, "values*")) {
      for (Path d : ds) try (DirectoryStream<Path> fs = Files.newDirectoryStream(d, "*.xml")) {
        for (Path f : fs) {
          String s = Files.readString(f);
          if (!s.contains("<macro")) continue;
          Document doc = parse(f);
          // Only top-level macro elements are taken, with their trimmed text as the body.
          for (Element m : elements(doc.getDocumentElement())) if (m.getTagName().equals("macro"))
            macros.put(m.getAttribute("name"), m.getTextContent().trim());
        }
      }
    }
  }
  static void resolveMacros() {
    // Makes ten passes, each replacing a body that is exactly @macro/name with that macro's
    // current body. This collapses chains of up to at least ten links.
    for (int i = 0; i < 10; i++) for (Map.Entry<String, String> e : macros.entrySet()) e.setValue(subMacro(e.getValue()));
  }
  static final Pattern MACRO_REF = Pattern.compile("^@macro/([A-Za-z0-9_.]+)$");
  static String subMacro(String v) {
    if (v == null) return null;
    // Navigation refs become xml refs because navigation files are linked as xml, so
    // "@navigation/main" becomes "@xml/main". This is checked before macros.
    if (v.trim().startsWith("@navigation/")) return "@xml/" + v.trim().substring("@navigation/".length());
    Matcher m = MACRO_REF.matcher(v.trim());
    // An unknown macro name leaves the value unchanged.
    if (m.matches() && macros.containsKey(m.group(1))) return macros.get(m.group(1));
    return v;
  }

  // ===================================================================================== rewriting
  static final Pattern VERSION_QUAL = Pattern.compile("^v(\\d+)$");

  /**
   * Mirrors one res dir into out, folder by folder in sorted order. XML files are rewritten
   * according to their resource type, and other files are copied as they are.
   */
  static void rewriteResDir(Path in, Path out) throws Exception {
    List<Path> dirs;
    try (Stream<Path> s = Files.list(in)) { dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
    for (Path d : dirs) {
      String folder = d.getFileName().toString();
      // Every qualifier after the type is tested. With max-api 29, values-night-v31 is dropped,
      // while values-v29 and values-night stay.
      String[] q = folder.split("-");
      boolean drop = false;
      for (int i = 1; i < q.length; i++) {
        Matcher m = VERSION_QUAL.matcher(q[i]);
        if (m.matches() && Integer.parseInt(m.group(1)) > maxApi) drop = true;
      }
      if (drop) continue;
      // The part before the first dash is the resource type, such as drawable for drawable-hdpi.
      String type = q[0];
      if (type.equals("navigation")) {              // aapt v1 has no navigation type: compile as xml, alias in R
        type = "xml";
        folder = "xml" + folder.substring("navigation".length());
        // Every file name minus .xml is recorded, whatever the folder's qualifiers, for the alias
        // that main adds.
        try (Stream<Path> s = Files.list(d)) { s.forEach(x -> navigationNames.add(x.getFileName().toString().replaceFirst("\\.xml$", ""))); }
      }
      Path od = out.resolve(folder);
      Files.createDirectories(od);
      List<Path> files;
      try (Stream<Path> s = Files.list(d)) { files = s.sorted().collect(Collectors.toList()); }
      for (Path f : files) {
        Path of = od.resolve(f.getFileName());
        // Non-xml files, such as PNGs, are copied unchanged. Values files go to rewriteValues;
        // other xml goes to rewriteXml, along with its type, which names extracted files.
        if (!f.toString().endsWith(".xml")) { Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING); continue; }
        if (type.equals("values")) rewriteValues(f, of);
        else rewriteXml(f, of, type, od);
      }
    }
  }

  static final Pattern ANDROID_ATTR_USE = Pattern.compile("android:([A-Za-z_][A-Za-z0-9_]*)\\s*=");

  static boolean needsXmlRewrite(String s) {
    if (s.contains("@navigation/") || s.contains("\"@id/")) return true;
    if (s.contains("aapt:attr") || s.contains("@macro/") || s.contains("android:")) {
      if (s.contains("aapt:attr") || s.contains("@macro/") || s.contains("@navigation/")) return true;
      Matcher m = ANDROID_ATTR_USE.matcher(s);
      while (m.find()) if (!fwAttrs.contains(m.group(1))) return true;
      // Finds refs such as ?android:attr/x or @*android:style/Foo inside attribute values.
      Matcher r = Pattern.compile("[@?]\\*?android:[A-Za-z0-9_./]+").matcher(s);
      while (r.find()) if (unknownFrameworkRef(r.group())) return true;
    }
    return false;
  }

  static void rewriteXml(Path f, Path of, String type, Path outDir) throws Exception {
    String s = Files.readString(f);
    // A file that needs no change is written from the string that was read, so its formatting is
    // kept.
    if (!needsXmlRewrite(s)) { Files.writeString(of, s); return; }
    Document doc = parse(f);
    // base is the output name minus .xml, such as ic_foo. Extracted files are named from it.
    String base = of.getFileName().toString().replaceFirst("\\.xml$", "");
    // A one-element array, so that the recursive calls share and advance the same counter.
    int[] counter = {0};
    // Inline resources are extracted before cleaning. Each extracted file is cleaned inside
    // extractInline, and the rest of the file is cleaned here.
    extractInline(doc, doc.getDocumentElement(), base, type, outDir, counter, doc.getDocumentElement());
    cleanAttrs(doc.getDocumentElement(), f);
    write(doc, of);
  }

  // <aapt:attr name="android:X"><child/></aapt:attr>  ->  X="@type/base__aaptN" + file base__aaptN.xml
  static void extractInline(Document doc, Element e, String base, String type, Path outDir, int[] counter, Element root) throws Exception {
    // elements() copies the child list first, so removing c from e does not disturb the loop.
    for (Element c : elements(e)) {
      if (AAPT_NS.equals(c.getNamespaceURI()) && "attr".equals(c.getLocalName())) {
        String attr = c.getAttribute("name");
        // Only the first element child becomes the new resource. An aapt:attr with no element
        // child is simply removed.
        Element content = elements(c).isEmpty() ? null : elements(c).get(0);
        e.removeChild(c);
        if (content == null) continue;
        // Names are numbered in document order across the file. The first two inline drawables of
        // ic_foo become ic_foo__aapt0 and ic_foo__aapt1.
        String resName = base + "__aapt" + (counter[0]++);
        Document nd = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        nd.setXmlStandalone(true);
        Element nr = (Element) nd.importNode(content, true);
        nd.appendChild(nr);
        // Namespace declarations of the original root are copied onto the new root unless already
        // present, so prefixes such as android: still resolve in the new file.
        NamedNodeMap ra = root.getAttributes();
        for (int i = 0; i < ra.getLength(); i++) {
          Attr a = (Attr) ra.item(i);
          if ("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()) && !nr.hasAttribute(a.getName()))
            nr.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
        }
        // A nested aapt:attr gets its own counter and is named from resName, as in
        // ic_foo__aapt0__aapt0.
        int[] sub = {0};
        extractInline(nd, nr, resName, type, outDir, sub, nr);
        cleanAttrs(nr, null);
        write(nd, outDir.resolve(resName + ".xml"));
        // The aapt:attr name, such as android:fillColor, becomes an attribute on the parent. Its
        // namespace is the one the prefix resolves to at the root, or the android namespace by
        // default, and its value is, for example, @drawable/ic_foo__aapt0.
        String prefix = attr.contains(":") ? attr.substring(0, attr.indexOf(':')) : null;
        String local = attr.contains(":") ? attr.substring(attr.indexOf(':') + 1) : attr;
        String ns = prefix == null ? null : root.lookupNamespaceURI(prefix);
        if (ns == null && "android".equals(prefix)) ns = ANDROID_NS;
        e.setAttributeNS(ns, attr, "@" + type + "/" + resName);
      } else {
        // Other children are searched recursively with the same counter and root.
        extractInline(doc, c, base, type, outDir, counter, root);
      }
    }
  }

  // drop android:X attributes unknown to the framework, and attributes pointing to unknown framework
  // resources; inline @macro/ references
  static void cleanAttrs(Element e, Path f) {
    // Applies to e and, recursively, all its descendants.
    NamedNodeMap attrs = e.getAttributes();
    // Attributes are walked from the end, so removing one does not shift those not yet visited.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (ANDROID_NS.equals(a.getNamespaceURI()) && !fwAttrs.contains(a.getLocalName())) {
        e.removeAttributeNode(a); continue;
      }
      // After macro and navigation substitution, a plain @id/x becomes @+id/x, so "@id/title"
      // turns into "@+id/title".
      String v = subMacro(a.getValue());
      if (v.startsWith("@id/")) v = "@+id/" + v.substring(4);   // aapt v1 wants ids declared before use
      if (!v.equals(a.getValue())) a.setValue(v);
      // This is checked after substitution, so a macro that expands to an unknown framework ref
      // also removes the attribute.
      if (unknownFrameworkRef(v)) e.removeAttributeNode(a);
    }
    for (Element c : elements(e)) cleanAttrs(c, f);
  }

  static void rewriteValues(Path f, Path of) throws Exception {
    String s = Files.readString(f);
    // A text pre-check for anything changed below; a file that matches none of it is copied
    // unchanged. "%</dimen>" catches fraction dimens such as 50%.
    boolean need = s.contains("%</dimen>") || s.contains("<macro") || s.contains("@macro/") || s.contains("@navigation/") || s.contains("<id ") || s.contains("<overlayable")
        || s.contains("\"android:") || s.contains(">?android:") || s.contains(">@android:") || s.contains(">?*android:") || s.contains(">@*android:");
    if (!need) { Files.writeString(of, s); return; }
    Document doc = parse(f);
    Element root = doc.getDocumentElement();
    // Only top-level children are handled, and they are taken from a copied list, so removing or
    // replacing e keeps the loop intact.
    for (Element e : elements(root)) {
      String tag = e.getTagName();
      switch (tag) {
        // Macro definitions are dropped because their uses are inlined. Overlayable blocks are
        // dropped as well.
        case "macro": case "overlayable": root.removeChild(e); break;
        case "id": {
          // <id name="foo"/> becomes <item type="id" name="foo"/>. Only the name is carried over.
          Element it = doc.createElement("item");
          it.setAttribute("type", "id");
          it.setAttribute("name", e.getAttribute("name"));
          root.replaceChild(it, e);
          break;
        }
        case "declare-styleable":
          // An android:X entry with X unknown is removed and remembered under the styleable's
          // name, so its index can be put back in R. A known entry keeps only its name.
          for (Element a : elements(e)) {
            if (!a.getTagName().equals("attr")) continue;
            String n = a.getAttribute("name");
            if (!n.startsWith("android:")) continue;
            String an = n.substring(8);
            if (!fwAttrs.contains(an)) {
              e.removeChild(a);
              strippedStyleableAttrs.computeIfAbsent(e.getAttribute("name"), k -> new TreeSet<>()).add(an);
            } else {
              a.removeAttribute("format");
              for (Element c : elements(a)) a.removeChild(c);
            }
          }
          break;
        case "attr": {
          String n = e.getAttribute("name");
          if (n.startsWith("android:")) {
            // A top-level android:X attr is removed when X is unknown. A known one loses its
            // format and children, which leaves a bare redeclaration.
            if (!fwAttrs.contains(n.substring(8))) root.removeChild(e);
            else { e.removeAttribute("format"); for (Element c : elements(e)) e.removeChild(c); }
          }
          break;
        }
        case "style":
          // Items naming an unknown android attr are removed. Other item texts get macro and
          // navigation substitution and are removed if the result is an unknown framework ref.
          for (Element it : elements(e)) {
            String n = it.getAttribute("name");
            if (n.startsWith("android:") && !fwAttrs.contains(n.substring(8))) { e.removeChild(it); continue; }
            String v = it.getTextContent();
            String nv = subMacro(v);
            if (!nv.equals(v)) it.setTextContent(nv);
            if (unknownFrameworkRef(nv)) e.removeChild(it);
          }
          // An unknown parent only produces a warning; the style itself stays.
          if (unknownFrameworkRef(e.getAttribute("parent"))) {
            System.err.println("[android-res] WARNING: " + f + ": style " + e.getAttribute("name") + " has unknown parent " + e.getAttribute("parent"));
          }
          break;
        case "dimen":
          // For example, <dimen name="w">50%</dimen> becomes <item type="dimen"
          // name="w">50%</item>. A dimen without % falls through to the default branch.
          if (e.getTextContent().trim().endsWith("%")) {       // aapt v1 takes fractions only as <item type="dimen">
            Element it = doc.createElement("item");
            it.setAttribute("type", "dimen");
            it.setAttribute("name", e.getAttribute("name"));
            it.setTextContent(e.getTextContent().trim());
            root.replaceChild(it, e);
            break;
          }
          // fall through
        default: {
          // simple values (<color>, <dimen>, <item type=..>, <drawable> ...): inline macros; unknown framework refs
          if (elements(e).isEmpty()) {
            // Only leaf elements are touched. An unknown framework ref here only produces a
            // warning, and the value stays.
            String v = e.getTextContent();
            String nv = subMacro(v);
            if (!nv.equals(v)) e.setTextContent(nv);
            if (unknownFrameworkRef(nv)) System.err.println("[android-res] WARNING: " + f + ": " + tag + " " + e.getAttribute("name") + " = " + nv + " (unknown to the framework)");
          }
        }
      }
    }
    write(doc, of);
  }

  // ===================================================================================== R classes
  static class Symbols {
    // type -> name -> id (for non-styleable)
    Map<String, Map<String, Integer>> ids = new TreeMap<>();
    // styleable -> ordered list of [attrFieldSuffix, id]
    Map<String, List<Object[]>> styleables = new TreeMap<>();

    // aapt writes each "int[] styleable X { ... }" line followed by its "int styleable X_attr N" lines
    static Symbols parse(Path rtxt) throws IOException {
      // current, vals and names hold the styleable being read until the next array line, or the
      // end of the file, flushes it.
      Symbols s = new Symbols();
      String current = null;
      int[] vals = null;
      String[] names = null;
      for (String line : Files.readAllLines(rtxt)) {
        if (line.isBlank()) continue;
        // The limit of 4 keeps the whole brace list in f[3]. "int[] styleable Foo { 0x7f040001,
        // 0x7f040002 }" gives f[2]="Foo" and f[3]="{ 0x7f040001, 0x7f040002 }".
        String[] f = line.trim().split("\\s+", 4);
        if (f[0].equals("int[]")) {
          // A new array line first stores the previous styleable.
          flush(s, current, vals, names);
          String body = f[3].replace("{", "").replace("}", "").trim();
          // "0x" is cut off and each value is parsed as a long and then cast, so a value with the
          // top bit set still fits an int. An empty brace list gives an empty array.
          vals = body.isEmpty() ? new int[0]
              : Arrays.stream(body.split(",")).map(String::trim).mapToInt(x -> (int) Long.parseLong(x.substring(2), 16)).toArray();
          names = new String[vals.length];
          current = f[2];
        } else if (f[1].equals("styleable")) {
          // An index line must follow its array. With current Foo, "int styleable Foo_bar 1" sets
          // names[1]="bar". Any other order, or an index past the array, throws.
          int idx = Integer.parseInt(f[3]);
          if (current == null || !f[2].startsWith(current + "_") || idx >= vals.length)
            throw new IllegalStateException("R.txt: " + line + " does not follow its int[] line");
          names[idx] = f[2].substring(current.length() + 1);
        } else {
          // Any other line, such as "int string app_name 0x7f0e0001", goes into ids under its
          // type.
          s.ids.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], (int) Long.parseLong(f[3].substring(2), 16));
        }
      }
      // The last styleable in the file has no array line after it, so it is flushed here.
      flush(s, current, vals, names);
      return s;
    }
    /**
     * Pairs each value with its field suffix. An index that never got a line stays null, and
     * writeR gives it no index field.
     */
    static void flush(Symbols s, String current, int[] vals, String[] names) {
      if (current == null) return;
      List<Object[]> l = new ArrayList<>();
      for (int i = 0; i < vals.length; i++) l.add(new Object[]{names[i], vals[i]});
      s.styleables.put(current, l);
    }
  }

  static void addStrippedAndroidAttrs(Symbols table) throws Exception {
    // When no styleable lost an android attr, nothing happens and no jar is loaded.
    if (strippedStyleableAttrs.isEmpty()) return;
    // With a null parent, classes resolve only from the android-all jar, plus the bootstrap
    // classes.
    URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(opt.get("android-jar")).toUri().toURL()}, null);
    Class<?> attr = cl.loadClass("android.R$attr");
    for (Map.Entry<String, Set<String>> e : strippedStyleableAttrs.entrySet()) {
      // A styleable that is absent from the table gets a new list.
      List<Object[]> l = table.styleables.get(e.getKey());
      if (l == null) { l = new ArrayList<>(); table.styleables.put(e.getKey(), l); }
      for (String a : e.getValue()) {
        int id;
        // An attr that is also missing from android.R$attr is logged and left out.
        try { id = attr.getField(a).getInt(null); } catch (NoSuchFieldException x) { log("android attr " + a + " unknown to android-all too"); continue; }
        // The android_X suffix produces index fields such as MyView_android_textSize in writeR.
        l.add(new Object[]{"android_" + a, id});
        log("styleable " + e.getKey() + ": re-added android:" + a + " (0x" + Integer.toHexString(id) + ")");
      }
      // The mask compares ids as unsigned numbers. The merged array stays in ascending order, and
      // the index fields follow that order.
      l.sort(Comparator.comparingLong(o -> ((Integer) o[1]) & 0xffffffffL));
    }
  }

  // wanted == null: every symbol; else only "type name" entries in wanted
  static Path writeR(Path srcRoot, String pkg, Symbols t, Set<String> wanted) throws IOException {
    // Writes one R.java per package, so com.example becomes com/example/R.java. A later call for
    // the same package replaces the file.
    Path f = srcRoot.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    StringBuilder sb = new StringBuilder();
    sb.append("/* generated by tools/AndroidRes.java */\npackage ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    Set<String> types = new TreeSet<>(t.ids.keySet());
    // styleable is always visited. With wanted, the listed types are added too, so a type that
    // aapt never linked still gets its fields, with id 0.
    types.add("styleable");
    if (wanted != null) for (String w : wanted) types.add(w.split(" ")[0]);
    // styleable arrays can exceed the 64 KiB <clinit> limit: put them in holder classes
    for (String type : types) {
      StringBuilder body = new StringBuilder();
      int n = 0;
      if (!type.equals("styleable")) {
        Map<String, Integer> m = t.ids.getOrDefault(type, Map.of());
        Set<String> names = new TreeSet<>();
        // wanted holds "type name" pairs, and only those of this type are kept. For example,
        // "string app_name" contributes app_name to string.
        if (wanted == null) names.addAll(m.keySet());
        else for (String w : wanted) if (w.startsWith(type + " ")) names.add(w.substring(type.length() + 1));
        for (String name : names) {
          Integer id = m.get(name);
          // A wanted name that aapt did not link is recorded and emitted as 0, so the library code
          // still compiles.
          if (id == null) { missingSymbols.add(pkg + ".R." + type + "." + name); id = 0; }
          body.append("    public static final int ").append(name).append(" = 0x").append(Integer.toHexString(id)).append(";\n");
          n++;
        }
      } else {
        Set<String> names = new TreeSet<>();
        Set<String> fieldsWanted = new HashSet<>();
        // With wanted, only arrays that the library's R.txt names exactly are emitted.
        // fieldsWanted also holds index names such as Foo_bar.
        if (wanted == null) names.addAll(t.styleables.keySet());
        else for (String w : wanted) if (w.startsWith("styleable ")) fieldsWanted.add(w.substring(10));
        if (wanted != null) for (String s : t.styleables.keySet()) if (fieldsWanted.contains(s)) names.add(s);
        // A wanted entry that is neither an array in the table nor an index of one is reported and
        // gets no field.
        for (String fw : fieldsWanted) if (!t.styleables.containsKey(fw) && !isIndexField(fw, t))
          missingSymbols.add(pkg + ".R.styleable." + fw + " (not emitted)");
        int chunk = 0, inChunk = 0;
        StringBuilder holder = new StringBuilder();
        for (String s : names) {
          List<Object[]> l = t.styleables.get(s);
          // A new holder chunk starts once the current one passes 1500, counting each array's
          // values plus one per array.
          if (inChunk > 1500) { chunk++; inChunk = 0; }
          // The array data lives in a holder class as SN_Foo. R.styleable.Foo only refers to it,
          // so R.styleable's initialiser holds no array data.
          holder.append("  static final int[] S").append(chunk).append("_").append(s).append(" = {");
          for (int i = 0; i < l.size(); i++) holder.append(i == 0 ? " " : ", ").append("0x").append(Integer.toHexString((Integer) l.get(i)[1]));
          holder.append(" };\n");
          inChunk += l.size() + 1;
          body.append("    public static final int[] ").append(s).append(" = Styleables").append(chunk).append(".S").append(chunk).append("_").append(s).append(";\n");
          for (int i = 0; i < l.size(); i++) {
            // Index fields take the position in the list, which may have been re-sorted, so
            // Foo_android_textSize could be 0. Null suffixes and, with wanted, fields the library
            // did not list are skipped.
            String fn = s + "_" + l.get(i)[0];
            if (l.get(i)[0] == null) continue;
            if (wanted != null && !fieldsWanted.contains(fn)) continue;
            body.append("    public static final int ").append(fn).append(" = ").append(i).append(";\n");
          }
          n++;
        }
        if (holder.length() > 0) {
          // split the holder text into per-chunk classes
          Map<Integer, StringBuilder> perChunk = new TreeMap<>();
          for (String line : holder.toString().split("\n")) {
            // The chunk number is read back from each line's " S<n>_", so "static final int[]
            // S2_Foo" gives 2.
            int c = Integer.parseInt(line.substring(line.indexOf(" S") + 2, line.indexOf('_', line.indexOf(" S"))));
            perChunk.computeIfAbsent(c, k -> new StringBuilder()).append(line).append("\n");
          }
          // Holder classes go directly into R, ahead of the styleable class that refers to them.
          for (Map.Entry<Integer, StringBuilder> e : perChunk.entrySet())
            sb.append("  static final class Styleables").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
      }
      // With wanted, a type without fields gets no class at all. The app R, where wanted is null,
      // keeps empty classes.
      if (n == 0 && wanted != null) continue;
      sb.append("  public static final class ").append(type).append(" {\n    private ").append(type).append("() {}\n").append(body).append("  }\n");
    }
    sb.append("}\n");
    Files.writeString(f, sb);
    return f;
  }
  /**
   * Returns true when f starts with some styleable name plus "_", as Foo_bar does for Foo, even if
   * no such index exists.
   */
  static boolean isIndexField(String f, Symbols t) {
    for (String s : t.styleables.keySet()) if (f.startsWith(s + "_")) return true;
    return false;
  }

  static void compile(List<Path> files) throws IOException {
    JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
    try (StandardJavaFileManager fm = jc.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
      // --release 8 targets Java 8 class files and API. -implicit:none stops javac from writing
      // classes for other sources it reads.
      List<String> o = List.of("-d", classes.toString(), "--release", "8", "-nowarn", "-Xlint:none", "-implicit:none", "-encoding", "UTF-8");
      StringWriter w = new StringWriter();
      // Diagnostics go to a buffer, which is printed only when compiling fails.
      boolean ok = jc.getTask(w, fm, null, o, null, fm.getJavaFileObjectsFromPaths(files)).call();
      if (!ok) { System.err.println(w); throw new IllegalStateException("compiling R classes failed"); }
    }
  }

  // ===================================================================================== helpers
  static Document parse(Path f) throws Exception {
    // Namespace awareness is needed because extractInline and cleanAttrs match attributes by
    // namespace URI and local name.
    DocumentBuilderFactory f1 = DocumentBuilderFactory.newInstance();
    f1.setNamespaceAware(true);
    f1.setCoalescing(false);
    return f1.newDocumentBuilder().parse(f.toFile());
  }
  static void write(Document d, Path out) throws Exception {
    // The transformer copies the DOM unchanged, in UTF-8 and without indentation.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    Files.createDirectories(out.getParent());
    try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(d), new StreamResult(os)); }
  }
  static List<Element> elements(Element e) {
    List<Element> l = new ArrayList<>();
    // Only element children are collected, into a new list, so callers can remove nodes while
    // looping over it.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) l.add(c);
    return l;
  }
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse-sorted paths put children before their parents, so each directory is empty by the
    // time it is deleted.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path x : s.collect(Collectors.toList())) {
        // Resolving a String rather than a Path lets from and to be on different file systems.
        Path t = to.resolve(from.relativize(x).toString());
        if (Files.isDirectory(x)) Files.createDirectories(t); else Files.copy(x, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static String signature(List<Path> aars, Path... trees) throws Exception {
    // The hash covers each file's path, size and modification time, not its contents.
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    List<Path> all = new ArrayList<>(aars);
    all.add(Paths.get("tools/AndroidRes.java"));   // this tool (run from the project directory)
    // Trees that do not exist are skipped. Paths are sorted so that the walk order cannot change
    // the hash.
    for (Path t : trees) if (Files.exists(t)) try (Stream<Path> s = Files.walk(t)) { s.sorted().forEach(all::add); }
    for (Path p : all) {
      if (!Files.exists(p)) continue;
      md.update((p.toAbsolutePath() + "|" + Files.size(p) + "|" + Files.getLastModifiedTime(p).toMillis() + "\n").getBytes(StandardCharsets.UTF_8));
    }
    // Options are hashed in key order, so changing a flag such as --max-api forces a rerun.
    for (Map.Entry<String, String> e : new TreeMap<>(opt).entrySet()) md.update((e.getKey() + "=" + e.getValue() + "\n").getBytes(StandardCharsets.UTF_8));
    return HexFormat.of().formatHex(md.digest());
  }
}
