// Links every source file of the given roots into one tree, leaving out what sources-left-out.txt lists.
// usage: java tools/LinkSources.java sources-left-out.txt <out-dir> <root>...
// sources-left-out.txt: one glob a line, relative to the repository (`**` any depth, `*` within a name);
// `#` starts a comment. The out-dir is rebuilt on every run; files are symbolic links to the originals.
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class LinkSources {
  public static void main(String[] args) throws IOException {
    List<PathMatcher> out = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(args[0]))) {
      line = line.replaceAll("#.*", "").trim();
      if (!line.isEmpty()) out.add(FileSystems.getDefault().getPathMatcher("glob:" + line));
    }
    Path dest = Paths.get(args[1]).toAbsolutePath();
    if (Files.exists(dest)) try (Stream<Path> s = Files.walk(dest)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
    }
    int linked = 0, left = 0;
    for (int i = 2; i < args.length; i++) {
      Path root = Paths.get(args[i]);
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> s = Files.walk(root)) {
        for (Path f : s.filter(Files::isRegularFile).filter(p -> p.toString().matches(".*\\.(kt|java)")).toList()) {
          if (out.stream().anyMatch(m -> m.matches(f))) { left++; continue; }
          Path target = dest.resolve(root.relativize(f));
          Files.createDirectories(target.getParent());
          Files.createSymbolicLink(target, f.toAbsolutePath());
          linked++;
        }
      }
    }
    System.out.println("[link-sources] " + linked + " sources linked into " + dest + ", " + left + " left out");
  }
}
