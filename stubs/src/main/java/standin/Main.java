// Stand-in for the Paper server (the host): the console start. Reads one action a line from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in server in the working folder and runs the actions typed on standard input. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        // With one worker the common pool is not used by CompletableFuture, whose work the server then cannot wait for.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
        StandInServer server = new StandInServer(new File(".").getAbsoluteFile(), System.out);
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
                continue;
            }
            if (line.strip().equalsIgnoreCase("stop")) break;
            server.print("> " + line);
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }
}
