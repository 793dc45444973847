package example;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.modules.PowerOffListener;
import io.mpos.accessories.verifone.modules.PowerOnListener;
import io.mpos.accessories.verifone.modules.VerifoneE105SystemModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.helper.ByteHelper;
import stubs.link.LoopbackCommunicationModule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static example.MiuraCardExample.print;

/**
 * The Verifone E105 jobs, against the E105 stand-in (its port in the setting verifone.port, default 9300): the
 * accessory is created on the loopback link, connected (initialised, its information, encryption status and status
 * feeds set up), runs the job, and each callback is printed with its values.
 * <pre>
 * connect                          connects and sets the reader up, then disconnects
 * info                             serial number, OS and software versions, model, battery
 * configuration                    the EMV configuration: terminal, applications, CA keys with their hashes
 * update-configuration FILE...     signed update of configuration records (hex files named after the record), with
 *                                  configurationUpdateRequired before and after
 * restart                          turns the reader off and on
 * power-off | power-on             switches the reader off or on, then asks for its information
 * encryption                       whether the PIN, SRED and E2E keys are loaded
 * authenticate RANDOM DATA         the authentication challenge with the server: started with the server's random
 *                                  (hex), completed with its data (hex)
 * confirm                          the confirmation (the E105 answers YES at once, without asking the cardholder)
 * display LINE...                  the lines to show (the E105 reports success without sending them)
 * </pre>
 * The card jobs go to VerifoneCardExample.
 */
final class VerifoneExample {

    private VerifoneExample() {
    }

    static void run(String[] args) throws Exception {
        String[] input = Arrays.copyOfRange(args, 1, args.length);
        VerifoneE105PaymentAccessory accessory = new VerifoneE105PaymentAccessory(
                new LoopbackCommunicationModule(Integer.getInteger("verifone.port", 9300)));
        MiuraExample.connect(accessory);
        CompletableFuture<Object> done = new CompletableFuture<>();
        VerifoneE105SystemModule system = (VerifoneE105SystemModule) accessory.getSystemModule();
        switch (args[0]) {
            case "connect":
                EncryptionDetails encryption = accessory.mEncryptionDetails;
                print(done, "connect: set up " + accessory.getType() + " " + accessory.getAccessoryDetails() + " battery="
                        + accessory.getBatteryLevel() + " " + accessory.getBatteryState() + " pin=" + encryption.getPinState()
                        + " sred=" + encryption.getSredState() + " e2e=" + encryption.getGenericState());
                break;
            case "info":
                info(accessory, done);
                break;
            case "configuration":
                configuration(accessory, done, null);
                break;
            case "update-configuration": {
                List<WhitelistAccessoryRequirement> records = records(input);
                WhitelistAccessory whitelist = new WhitelistAccessory(AccessoryFamily.VERIFONE_E105, Map.of(), records, null, null);
                configuration(accessory, new CompletableFuture<>(), () -> {
                    System.out.println("configurationUpdateRequired: " + accessory.configurationUpdateRequired(whitelist));
                    system.setConfiguration(records, new SystemSetConfigurationListener() {
                        @Override
                        public void success(Accessory a, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                            System.out.println("update-configuration: success " + MiuraExample.names(files) + " restartRequired=" + restartRequired);
                            configuration(accessory, done, () -> System.out.println("configurationUpdateRequired: "
                                    + accessory.configurationUpdateRequired(whitelist)));
                        }

                        @Override
                        public void failure(Accessory a, MposError error) {
                            print(done, "update-configuration: failure " + error);
                        }
                    });
                });
                break;
            }
            case "restart":
                system.restart(MiuraExample.restartListener(done));
                break;
            case "power-off":
                system.powerOff(new PowerOffListener() {
                    @Override
                    public void success(PaymentAccessory a) {
                        System.out.println("power-off: success");
                        info(accessory, done);
                    }

                    @Override
                    public void failure(PaymentAccessory a, MposError error) {
                        print(done, "power-off: failure " + error);
                    }
                });
                break;
            case "power-on":
                system.powerOn(new PowerOnListener() {
                    @Override
                    public void success(PaymentAccessory a) {
                        System.out.println("power-on: success");
                        info(accessory, done);
                    }

                    @Override
                    public void failure(PaymentAccessory a, MposError error) {
                        print(done, "power-on: failure " + error);
                    }
                });
                break;
            case "encryption":
                accessory.getSecurityModule().getEncryptionStatus(new EncryptionGetStatusListener() {
                    @Override
                    public void success(Accessory a, EncryptionDetails details) {
                        print(done, "encryption: success pin=" + details.getPinState() + " sred=" + details.getSredState()
                                + " e2e=" + details.getGenericState());
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "encryption: failure " + error);
                    }
                });
                break;
            case "authenticate": {
                byte[] data = ByteHelper.fromHexString(input[1]);
                accessory.getSecurityModule().startAuthenticationChallenge(ByteHelper.fromHexString(input[0]),
                        challengeListener(done, "startAuthenticationChallenge", () -> accessory.getSecurityModule()
                                .completeAuthenticationChallenge(data, challengeListener(done, "completeAuthenticationChallenge", null))));
                break;
            }
            case "confirm":
                accessory.getInteractionModule().requestConfirmation(MiuraCardExample.confirmListener(done));
                break;
            case "display":
                accessory.displayText(new GenericOperationSuccessFailureListener() {
                    @Override
                    public void onOperationSuccess(Object source, Object text) {
                        print(done, "display: success " + Arrays.toString((String[]) text));
                    }

                    @Override
                    public void onOperationFailure(Object source, MposError error) {
                        print(done, "display: failure " + error);
                    }
                }, input);
                break;
            default:
                VerifoneCardExample.run(accessory, args, done);
        }
        done.get(120, TimeUnit.SECONDS);
        MiuraExample.disconnect(accessory);
    }

    static void info(VerifoneE105PaymentAccessory accessory, CompletableFuture<Object> done) {
        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory a, AccessoryDetails details) {
                print(done, "info: success serial=" + details.getSerialNumber() + " os=" + details.getOsVersion()
                        + " software=" + details.getSoftwareVersion() + " model=" + details.getModel()
                        + " battery=" + accessory.getBatteryLevel() + " " + accessory.getBatteryState());
            }

            @Override
            public void failure(Accessory a, MposError error) {
                print(done, "info: failure " + error);
            }
        });
    }

    /**
     * Reads the configuration, prints it, and keeps it on the accessory (as the SDK does) for the update checks.
     */
    static void configuration(VerifoneE105PaymentAccessory accessory, CompletableFuture<Object> done, Runnable next) {
        accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
            @Override
            public void success(Accessory a, Set<ConfigurationItem> configuration) {
                accessory.setCurrentConfiguration(configuration);
                Map<String, String> items = new TreeMap<>();
                configuration.forEach(item -> items.put(item.getName(), item.getHash()));
                System.out.println("configuration: success " + items);
                if (next != null) {
                    next.run();
                }
                done.complete(null);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                print(done, "configuration: failure " + error);
            }
        });
    }

    /**
     * The configuration records of the files (hex, each named after its record: terminal, aid.AID, capkey.RID.INDEX,
     * clear), as the whitelist lists them: with the hash the reader reports (the first 20 bytes of the data's SHA-256)
     * and the provider's signature (here the data's SHA-256, which the stand-in checks).
     */
    static List<WhitelistAccessoryRequirement> records(String[] paths) throws Exception {
        List<WhitelistAccessoryRequirement> records = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            byte[] data = ByteHelper.fromHexString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
            byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(data);
            records.add(new WhitelistAccessoryRequirement(file.getName().replaceFirst("\\.hex$", ""), null, data,
                    ByteHelper.toHexShortString(Arrays.copyOf(sha256, 20)), sha256));
        }
        return records;
    }

    static GenericOperationSuccessFailureListener challengeListener(CompletableFuture<Object> done, String step, Runnable next) {
        return new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationSuccess(Object source, Object result) {
                AuthenticationChallenge challenge = (AuthenticationChallenge) result;
                System.out.println(step + ": success data=" + challenge.getEncodedData() + (challenge.getKsn() == null ? "" : " ksn=" + challenge.getKsn()));
                if (next == null) {
                    done.complete(null);
                } else {
                    next.run();
                }
            }

            @Override
            public void onOperationFailure(Object source, MposError error) {
                print(done, step + ": failure " + error);
            }
        };
    }
}
