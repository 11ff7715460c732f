// Links every source file of the given roots into one tree, leaving out what sources-left-out.txt lists.
// usage: java tools/LinkSources.java [--include <list>] sources-left-out.txt <out-dir> <root>...
// sources-left-out.txt: one glob a line, relative to the repository (`**` any depth, `*` within a name);
// `#` starts a comment. The out-dir is rebuilt on every run; files are symbolic links to the originals.
// --include <list>: a list in the same form; then only the files it matches are linked (a second program
// built from a part of the tree, e.g. wear-app/sources.txt).
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class LinkSources {
  public static void main(String[] args) throws IOException {
    List<PathMatcher> in = null;
    // --include is only recognised as the first argument; the shift afterwards makes args[0]
    // always the left-out list.
    if (args[0].equals("--include")) {
      in = globs(args[1]);
      args = Arrays.copyOfRange(args, 2, args.length);
    }
    List<PathMatcher> out = globs(args[0]);
    Path dest = Paths.get(args[1]).toAbsolutePath();
    // Reverse order puts every path after its children, so directories are empty when deleted;
    // Files.walk does not follow links, so only the links are removed, never the originals.
    if (Files.exists(dest)) try (Stream<Path> s = Files.walk(dest)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
    }
    int linked = 0, left = 0;
    for (int i = 2; i < args.length; i++) {
      Path root = Paths.get(args[i]);
      if (!Files.isDirectory(root)) continue;
      try (Stream<Path> s = Files.walk(root)) {
        // matches must cover the whole path, so only names ending in .kt or .java pass.
        for (Path f : s.filter(Files::isRegularFile).filter(p -> p.toString().matches(".*\\.(kt|java)")).toList()) {
          // Globs are matched against the path as walked from the root argument, so they line up
          // with repository paths when the roots are given relative to it; a file outside the
          // include list is not counted as left out.
          if (in != null && in.stream().noneMatch(m -> m.matches(f))) continue;
          if (out.stream().anyMatch(m -> m.matches(f))) { left++; continue; }
          // The link keeps the file's path below its root, so two roots holding the same relative
          // path make createSymbolicLink fail with FileAlreadyExistsException.
          Path target = dest.resolve(root.relativize(f));
          Files.createDirectories(target.getParent());
          Files.createSymbolicLink(target, f.toAbsolutePath());
          linked++;
        }
      }
    }
    System.out.println("[link-sources] " + linked + " sources linked into " + dest + ", " + left + " left out");
  }

  static List<PathMatcher> globs(String list) throws IOException {
    List<PathMatcher> l = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(list))) {
      line = line.replaceAll("#.*", "").trim();
      if (!line.isEmpty()) l.add(FileSystems.getDefault().getPathMatcher("glob:" + line));
    }
    return l;
  }
}
