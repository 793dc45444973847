package example;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import stubs.link.LoopbackCommunicationModule;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/**
 * The Miura jobs, against the Miura reader stand-in (its port in the setting miura.port, default 9200):
 * the accessory is created on the loopback link, connected, runs the job, and each callback is printed.
 * <pre>
 * connect                          connects and sets the reader up
 * </pre>
 */
final class MiuraExample {

    private MiuraExample() {
    }

    static void run(String[] args) throws Exception {
        String[] input = Arrays.copyOfRange(args, 1, args.length);
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(
                new LoopbackCommunicationModule(Integer.getInteger("miura.port", 9200)));
        CompletableFuture<String> connected = new CompletableFuture<>();
        accessory.connect(listener(connected));
        System.out.println("connect: " + connected.get());
        switch (args[0]) {
            case "connect":
                break;
            default:
                System.out.println("unknown miura job: " + args[0] + " " + String.join(" ", input));
        }
        CompletableFuture<String> disconnected = new CompletableFuture<>();
        accessory.disconnect(listener(disconnected));
        System.out.println("disconnect: " + disconnected.get());
    }

    static SuccessFailureListener listener(CompletableFuture<String> result) {
        return new SuccessFailureListener() {
            @Override
            public void onSuccess(Object value) {
                result.complete("success " + value);
            }

            @Override
            public void onFailure(MposError error) {
                result.complete("failure " + error);
            }
        };
    }
}
