package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The PAX jobs: the PAX driver runs on the PAX Android terminal, and Robolectric is that terminal here. Robolectric is
 * entered through its JUnit runner, so this hands the job (in the system property pax.job) to PaxTerminalExample,
 * which Robolectric runs; the jobs and their input are listed there.
 */
final class PaxExample {

    private PaxExample() {
    }

    static void run(String[] job) {
        System.setProperty("pax.job", String.join("\u001f", job));
        Result result = new JUnitCore().run(PaxTerminalExample.class);
        for (Failure failure : result.getFailures()) {
            throw new IllegalStateException(failure.getMessage(), failure.getException());
        }
    }
}
