/*
 * Copies every .aar file in the folder a[0] into the folder a[1]. Files whose names start with
 * "androidx." are copied unchanged, replacing any earlier copy. The rest are collected as
 * input-to-output pairs and run together through one Jetifier Processor that uses the default
 * config. The run then prints how many libraries it changed out of the number it was given.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.*;
import java.io.File;
import java.nio.file.*;
import java.util.*;

/** Jetifier for Maven: args[0]/*.aar -> args[1]/, androidx.* copied as is. */
public class Jetify {
  public static void main(String[] a) throws Exception {
    File out = new File(a[1]);
    out.mkdirs();
    // The LinkedHashSet keeps the folder's listing order for the processor, and it holds each
    // mapping once.
    Set<FileMapping> todo = new LinkedHashSet<>();
    for (File f : new File(a[0]).listFiles((d, n) -> n.endsWith(".aar"))) {
      File to = new File(out, f.getName());
      if (f.getName().startsWith("androidx.")) Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
      else todo.add(new FileMapping(f, to));
    }
    Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
    System.out.println("jetified " + p.transform2(todo, true, true).getNumberOfLibsModified() + " of " + todo.size());
  }
}
