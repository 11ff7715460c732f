// Merges the classes of AARs (their classes.jar and libs/*.jar) and plain jars into one jar that only javac reads
// (on its module path, see pom.xml): the old support library of the oldest generation, kept off the app's
// resources and run time.
// usage: java tools/CompileOnlyJar.java <out.jar> <dir with the .aar/.jar files>   (skips an up-to-date jar)
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

public class CompileOnlyJar {
  public static void main(String[] args) throws IOException {
    Path out = Paths.get(args[0]);
    List<Path> in;
    // Only the directory's own entries ending in .aar or .jar are taken, sorted by path, so when
    // two libraries hold the same class name the one whose file name sorts first is kept.
    try (Stream<Path> s = Files.list(Paths.get(args[1]))) {
      in = s.filter(p -> p.toString().matches(".*\\.(aar|jar)")).sorted().toList();
    }
    // The jar counts as up to date when no input was modified after it; an empty directory with an
    // existing jar also returns here.
    if (Files.exists(out) && in.stream().allMatch(p -> p.toFile().lastModified() <= out.toFile().lastModified())) return;
    // Entry names already written across all libraries; its size is the class count printed at the
    // end.
    Set<String> seen = new HashSet<>();
    try (ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
      for (Path p : in) {
        if (p.toString().endsWith(".jar")) { try (InputStream is = Files.newInputStream(p)) { copyClasses(is, zout, seen); } continue; }
        try (ZipFile aar = new ZipFile(p.toFile())) {
          for (ZipEntry e : Collections.list(aar.entries()))
            if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar")))
              copyClasses(aar.getInputStream(e), zout, seen);
        }
      }
    }
    System.out.println("[compile-only-jar] " + seen.size() + " classes of " + in.size() + " libraries in " + out);
  }

  static void copyClasses(InputStream jar, ZipOutputStream zout, Set<String> seen) throws IOException {
    ZipInputStream zin = new ZipInputStream(jar);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      // Leaving out module-info.class makes javac see the merged jar as an automatic module; a
      // name already in seen is skipped without being read.
      if (!e.getName().endsWith(".class") || e.getName().endsWith("module-info.class") || !seen.add(e.getName())) continue;
      zout.putNextEntry(new ZipEntry(e.getName()));
      zin.transferTo(zout);
      zout.closeEntry();
    }
  }
}
