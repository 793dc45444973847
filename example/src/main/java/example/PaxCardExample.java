package example;

import io.mpos.accessories.pax.PaxPaymentAccessory;

import java.util.concurrent.CompletableFuture;

/**
 * The PAX card jobs.
 */
final class PaxCardExample {

    private PaxCardExample() {
    }

    static void run(PaxPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) {
        throw new IllegalArgumentException("unknown pax job: " + args[0]);
    }
}
