// Rewrites android.support.* references in AARs to androidx.* with the Jetifier (jetifier-processor, on -cp).
// usage: java -cp 'target/jetifier/*' tools/Jetify.java <out-dir> <in.aar>...   (skips AARs already done)
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
  public static void main(String[] args) {
    File outDir = new File(args[0]);
    outDir.mkdirs();
    // Pairs of an input AAR and the output file of the same name under outDir.
    Set<FileMapping> todo = new HashSet<>();
    for (int i = 1; i < args.length; i++) {
      File in = new File(args[i]), out = new File(outDir, in.getName());
      // An AAR is redone when its output is missing or older than the input.
      if (!out.exists() || out.lastModified() < in.lastModified()) todo.add(new FileMapping(in, out));
    }
    // When nothing is stale the Jetifier is never loaded or configured.
    if (todo.isEmpty()) return;
    Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, true, false, true, null);
    processor.transform2(todo, true, false);
    System.out.println("[jetify] " + todo.size() + " AAR(s) rewritten to androidx in " + outDir);
  }
}
