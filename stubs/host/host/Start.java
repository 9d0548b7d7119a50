// The start command's entry (see README.md): runs the steps file named by -Dsteps through the Host stand-in.
// It is run by name (-Dtest=Start), never by a plain `mvn test`.
package host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        new Host(System.out::println).run(Files.readAllLines(Path.of(System.getProperty("steps"))).toArray(new String[0]));
    }
}
