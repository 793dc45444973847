package example;

import java.util.Arrays;

/**
 * The library's example: the caller's part. The first argument names the driver family, the rest the job and its input.
 */
public class Main {

    public static void main(String[] args) {
        try {
            run(args);
        } catch (Exception e) {
            // the job's error ends the run, with a status that says so (a driver's timer thread would keep it alive)
            System.out.println("error: " + e);
            System.exit(1);
        }
        System.exit(0);
    }

    static void run(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: io|miura|pax|verifone|vipa <job> [input...]");
            return;
        }
        String[] job = Arrays.copyOfRange(args, 1, args.length);
        switch (args[0]) {
            case "io":
                IoExample.run(job);
                break;
            case "miura":
                MiuraExample.run(job);
                break;
            case "pax":
                PaxExample.run(job);
                break;
            case "verifone":
                VerifoneExample.run(job);
                break;
            case "vipa":
                VipaExample.run(job);
                break;
            default:
                throw new IllegalArgumentException("unknown driver family: " + args[0]);
        }
    }
}
