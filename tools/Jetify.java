// Rewrites the given AARs in place from the old Android support library to AndroidX (their
// classes, layouts and manifests), with the Jetifier that Android's build tools use. Run by
// exec-maven-plugin in the initialize phase, after the AARs are copied to target/aars.
// Usage: java -classpath <jetifier-processor and its dependencies> tools/Jetify.java AAR...

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public class Jetify {

    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        for (String path : args) {
            File aar = new File(path);
            File jetified = new File(path + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(aar, jetified)), true, false);
            Files.move(jetified.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
