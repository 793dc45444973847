/*
 * Runs one reader job, chosen by the first argument, against a payment accessory on a loopback
 * link. run builds and connects the accessory, then starts the job's asynchronous call with a
 * listener. It blocks on a shared CompletableFuture until a listener settles it, then disconnects.
 * Listeners hand done and their output line to print, or print and complete done themselves.
 * Static helpers turn file paths, NAME=VERSION pairs and a key folder into the upload lists,
 * whitelist and key set that the module calls take. Jobs without a case here go to
 * MiuraCardExample.run on the same connected accessory.
 */
package example;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import stubs.link.LoopbackCommunicationModule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static example.MiuraCardExample.print;

/**
 * The Miura jobs, against the Miura reader stand-in (its port in the setting miura.port, default 9200):
 * the accessory is created on the loopback link, connected, runs the job, and each callback is printed.
 * <pre>
 * connect                          connects and sets the reader up
 * info                             serial number, OS and MPI versions, hardware type, battery
 * configuration                    the configuration files and their versions, the EMV kernels' hashes
 * update-configuration FILE...     uploads configuration files, then restarts the reader
 * update-software FILE...          uploads software (MPI) images, then restarts the reader
 * update-firmware FILE...          uploads firmware (OS) images, then restarts the reader
 * update-check NAME=VERSION...     whether the whitelist requires a configuration (a .cfg name), software (...-MPI-V...)
 *                                  or firmware (...-OS-V...) update, against the configuration and versions read
 * restart                          restarts the reader
 * display LINE...                  shows up to four lines of text
 * idle                             shows the idle screen
 * idle-after-timeout LINE...       shows the lines, then the idle screen after the 5 s timeout
 * display-component LINE...        shows the lines through the interaction component; idle-component: the idle screen
 * p2pe-status                      the encryption status (SRED and PIN keys)
 * p2pe-init                        initialises P2PE: the key-loading files downloaded from the reader
 * p2pe-keys FOLDER                 injects the keys: uploads the key files found in the folder, then imports them
 * log                              the reader's log (archived to mpi.log on the reader, then downloaded)
 * delete-log                       deletes the reader's log
 * </pre>
 * Other jobs go to MiuraCardExample.
 */
final class MiuraExample {

    /** The key files of a key injection, in the order of AccessoryKeys' setters. */
    static final String[] KEY_FILES = {"HSM.crt", "dukpt-sred-0001.tr31", "dukpt-sred-iksn-0001.txt", "kbpk-0001.rsa",
            "kbpk-0001.rsa.sig", "dukpt-pin-0002.tr31", "dukpt-pin-iksn-0002.txt", "kbpk-0002.rsa", "kbpk-0002.rsa.sig"};

    /**
     * Holds only static members, so it is never instantiated.
     */
    private MiuraExample() {
    }

    /**
     * args[0] names the job and the remaining arguments form input. For example, {"display", "A",
     * "B"} gives input {"A", "B"}, and a single argument gives an empty input. connect runs before
     * the switch, so every job, including the handed-on ones, starts on a set-up accessory. A
     * failed connection throws IllegalStateException before any job runs.
     */
    static void run(String[] args) throws Exception {
        // An empty args makes copyOfRange throw, because the start index 1 is past the end, so
        // nothing connects.
        String[] input = Arrays.copyOfRange(args, 1, args.length);
        // Integer.getInteger reads the system property miura.port and falls back to 9200 when it
        // is unset or not a number.
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(
                new LoopbackCommunicationModule(Integer.getInteger("miura.port", 9200)));
        connect(accessory);
        // One future per run, settled by whichever listener reports the job's outcome; its value
        // is never read.
        CompletableFuture<Object> done = new CompletableFuture<>();
        switch (args[0]) {
            case "connect":
                // No module call is needed here, because connect already ran the whole set-up. The
                // job only reads the type, details, battery and encryption state that the set-up
                // left on the accessory.
                print(done, "connect: set up " + accessory.getType() + " " + accessory.getAccessoryDetails() + " battery="
                        + accessory.mBatteryLevel + "% " + accessory.mAccessoryBatteryState + " sred=" + accessory.mEncryptionDetails.getSredState()
                        + " pin=" + accessory.mEncryptionDetails.getPinState());
                break;
            case "info":
                // The model is read from the details, while the accessory type arrives as its own
                // argument. The battery is read from the accessory's fields.
                accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
                    @Override
                    public void success(Accessory a, AccessoryDetails details, AccessoryType type) {
                        print(done, "info: success serial=" + details.getSerialNumber() + " os=" + details.getOsVersion()
                                + " mpi=" + details.getSoftwareVersion() + " model=" + details.getModel() + " type=" + type
                                + " battery=" + accessory.mBatteryLevel + "% " + accessory.mAccessoryBatteryState);
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "info: failure " + error);
                    }
                });
                break;
            case "configuration":
            case "update-check":
                // Shared by two jobs: both read the configuration, and only update-check goes on
                // to the whitelist checks.
                accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
                    @Override
                    public void success(Accessory a, Set<ConfigurationItem> configuration) {
                        // The TreeMap sorts items by name so the printed order is stable. A
                        // repeated name keeps the version of the last item iterated.
                        Map<String, String> items = new TreeMap<>();
                        for (ConfigurationItem item : configuration) {
                            items.put(item.getName(), item.getVersion());
                        }
                        System.out.println("configuration: success " + items);
                        if (args[0].equals("update-check")) {
                            // The configuration read from the reader is stored on the accessory
                            // before the three update checks are asked of that accessory.
                            accessory.setCurrentConfiguration(configuration); // kept on the accessory, as the SDK does
                            // The predicates test case-insensitively, and software is tested
                            // first. "X-MPI-V1=2" goes to software, "Y-OS-V3=4" to firmware, and
                            // "emv.cfg=5" to configuration. A name containing both mpi-v and os-v
                            // counts as software.
                            WhitelistAccessory whitelist = whitelist(AccessoryFamily.MIURA_MPI, input,
                                    name -> name.toLowerCase().contains("mpi-v"), name -> name.toLowerCase().contains("os-v"));
                            System.out.println("update-check: configurationUpdateRequired=" + accessory.configurationUpdateRequired(whitelist)
                                    + " softwareUpdateRequired=" + accessory.softwareUpdateRequired(whitelist) + " firmwareUpdateRequired=" + accessory.firmwareUpdateRequired(whitelist));
                        }
                        // This path prints with println rather than print, so it must complete
                        // done itself or run would wait for the full timeout.
                        done.complete(null);
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        // Both jobs share this failure line, labelled by args[0].
                        print(done, args[0] + ": failure " + error);
                    }
                });
                break;
            case "update-configuration":
                // Each file is sent under its own name with no version. An unreadable path throws
                // IOException out of run before anything is uploaded and before disconnect.
                accessory.getSystemModule().setConfiguration(files(input, null), updateConfigurationListener(done));
                break;
            case "update-software":
            case "update-firmware":
                // One listener serves both upload jobs, and args[0] labels its lines. The list it
                // receives is printed by name only.
                SystemSetSoftwareListener softwareListener = new SystemSetSoftwareListener() {
                    @Override
                    public void success(Accessory a, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                        print(done, args[0] + ": success " + names(files) + " restartRequired=" + restartRequired);
                    }

                    @Override
                    public void failure(Accessory a, List<WhitelistAccessoryRequirement> files, MposError error) {
                        print(done, args[0] + ": failure " + names(files) + " " + error);
                    }
                };
                // Only the module call differs: software images go through setSoftware, firmware
                // images through setFirmware.
                if (args[0].equals("update-software")) {
                    accessory.getSystemModule().setSoftware(files(input, null), softwareListener);
                } else {
                    accessory.getSystemModule().setFirmware(files(input, null), softwareListener);
                }
                break;
            case "restart":
                accessory.getSystemModule().restart(restartListener(done));
                break;
            case "display":
            case "idle-after-timeout":
                // Sends input as the lines to show. On success the returned value is printed
                // through a cast to String[].
                accessory.displayText(new GenericOperationSuccessFailureListener() {
                    @Override
                    public void onOperationSuccess(Object source, Object text) {
                        System.out.println(args[0] + ": success " + Arrays.toString((String[]) text));
                        // display ends here. idle-after-timeout asks the display module to return
                        // to the idle screen after its timeout.
                        if (args[0].equals("display")) {
                            done.complete(null);
                        } else {
                            accessory.getDisplayModule().displayIdleScreenAfterTimeout();
                            System.out.println(args[0] + ": idle screen in 5 s");
                            // done completes with null six seconds later, one second after the 5 s
                            // idle timeout. This keeps disconnect from running before the idle
                            // screen comes back. If the job fails first, print takes the failure
                            // line instead.
                            done.completeOnTimeout(null, 6, TimeUnit.SECONDS);
                        }
                    }

                    @Override
                    public void onOperationFailure(Object source, MposError error) {
                        print(done, args[0] + ": failure " + error);
                    }
                }, input);
                break;
            case "idle":
                // Goes through the accessory's own display path; on success it prints the idle
                // text the accessory holds.
                accessory.displayIdleScreen(new PaymentAccessoryDisplayActionListener() {
                    @Override
                    public void success() {
                        print(done, "idle: success " + Arrays.toString(accessory.getIdleScreenText()));
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, "idle: failure " + error);
                    }
                });
                break;
            case "display-component":
            case "idle-component": { // the interaction component's own path to the display
                // Reaches the display through the interaction component, looked up by type and
                // cast, instead of through the accessory's display methods.
                InteractionComponent component = (InteractionComponent) accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION);
                GenericInteractionComponentListener listener = new GenericInteractionComponentListener() {
                    @Override
                    public void success() {
                        // Prints the idle text for idle-component and the requested lines for
                        // display-component.
                        print(done, args[0] + ": success " + Arrays.toString(args[0].equals("idle-component") ? accessory.getIdleScreenText() : input));
                    }

                    @Override
                    public void failure(MposError error) {
                        print(done, args[0] + ": failure " + error);
                    }
                };
                if (args[0].equals("idle-component")) {
                    component.displayIdleScreen(listener);
                } else {
                    component.displayText(input, listener);
                }
                break;
            }
            case "p2pe-status":
                // Asks the security module afresh, unlike the connect job, which reads the state
                // kept from set-up.
                accessory.getSecurityModule().getEncryptionStatus(new EncryptionGetStatusListener() {
                    @Override
                    public void success(Accessory a, EncryptionDetails details) {
                        print(done, "p2pe-status: success sred=" + details.getSredState() + " pin=" + details.getPinState());
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "p2pe-status: failure " + error);
                    }
                });
                break;
            case "p2pe-init":
                accessory.getSecurityModule().initializeEncryption(new EncryptionInitializeListener() {
                    @Override
                    public void success(Accessory a, Map<String, String> keys) {
                        System.out.println("p2pe-init: success");
                        // Files are printed sorted by name. Each content is trimmed, and its inner
                        // lines are indented four spaces so it reads as one block under its name.
                        new TreeMap<>(keys).forEach((name, content) -> System.out.println("  " + name + ": " + content.trim().replace("\n", "\n    ")));
                        done.complete(null);
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "p2pe-init: failure " + error);
                    }
                });
                break;
            case "p2pe-keys":
                // input[0] is the folder; with no folder argument, input[0] throws before the
                // call. Absent key files reach activateEncryption as null fields.
                accessory.getSecurityModule().activateEncryption(keys(new File(input[0])), new EncryptionActivateListener() {
                    @Override
                    public void success(Accessory a, AuthenticationChallenge challenge, boolean restartRequired) {
                        print(done, "p2pe-keys: success challenge=" + challenge + " restartRequired=" + restartRequired);
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "p2pe-keys: failure " + error);
                    }
                });
                break;
            case "log":
                accessory.getLogModule().getLog(new LogGetListener() {
                    @Override
                    public void success(Accessory a, String log) {
                        // The log is trimmed and each of its lines is indented two spaces under
                        // the result line.
                        print(done, "log: success\n  " + log.trim().replace("\n", "\n  "));
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "log: failure " + error);
                    }
                });
                break;
            case "delete-log":
                accessory.getLogModule().deleteLog(deleteLogListener(done));
                break;
            default:
                // The handed-on job gets the connected accessory and the full args. done completes
                // as soon as that call returns, so the job has to finish inside it.
                MiuraCardExample.run(accessory, args);
                done.complete(null);
        }
        // Waits at most 120 s. A TimeoutException propagates out of run, and disconnect is then
        // skipped.
        done.get(120, TimeUnit.SECONDS);
        disconnect(accessory);
    }

    /**
     * Connects the accessory (its whole set-up) and prints the result; a failed connection ends the job.
     */
    static void connect(AbstractAccessory accessory) throws Exception {
        // The listener always completes normally, with text starting "success" or "failure", so
        // the outcome is told apart by prefix. The connection gets 30 s.
        CompletableFuture<String> connected = new CompletableFuture<>();
        accessory.connect(listener(connected));
        System.out.println("connect: " + connected.get(30, TimeUnit.SECONDS));
        // The second get returns the value already received at once. Only a "success" text lets
        // run go on.
        if (!connected.get().startsWith("success")) {
            throw new IllegalStateException("not connected");
        }
    }

    /**
     * Waits with no time limit for either outcome line, then prints it.
     */
    static void disconnect(AbstractAccessory accessory) throws Exception {
        CompletableFuture<String> disconnected = new CompletableFuture<>();
        accessory.disconnect(listener(disconnected));
        System.out.println("disconnect: " + disconnected.get());
    }

    /**
     * Shared by the update-configuration job; both outcomes go through print with done.
     */
    static SystemSetConfigurationListener updateConfigurationListener(CompletableFuture<Object> done) {
        return new SystemSetConfigurationListener() {
            @Override
            public void success(Accessory a, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                print(done, "update-configuration: success " + names(files) + " restartRequired=" + restartRequired);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                print(done, "update-configuration: failure " + error);
            }
        };
    }

    /**
     * Reports the restart outcome. The restart job uses it directly, while the update jobs only
     * print whether a restart is required.
     */
    static SystemRestartListener restartListener(CompletableFuture<Object> done) {
        return new SystemRestartListener() {
            @Override
            public void success(Accessory a) {
                print(done, "restart: success");
            }

            @Override
            public void failure(Accessory a, MposError error) {
                print(done, "restart: failure " + error);
            }
        };
    }

    /**
     * Reports whether the reader deleted its log.
     */
    static LogDeleteListener deleteLogListener(CompletableFuture<Object> done) {
        return new LogDeleteListener() {
            @Override
            public void success(Accessory a) {
                print(done, "delete-log: success");
            }

            @Override
            public void failure(Accessory a, MposError error) {
                print(done, "delete-log: failure " + error);
            }
        };
    }

    /**
     * The files to upload, each under its own name, as whitelist entries of the version given (null: none).
     */
    static List<WhitelistAccessoryRequirement> files(String[] paths, String version) throws Exception {
        // Keeps the order of the paths. Each file is read whole into memory as the entry's
        // content.
        List<WhitelistAccessoryRequirement> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            files.add(new WhitelistAccessoryRequirement(file.getName(), version, Files.readAllBytes(file.toPath())));
        }
        return files;
    }

    /**
     * The family's whitelist of the requirements NAME=VERSION: software the names that the first test takes, firmware
     * those of the second, else configuration.
     */
    static WhitelistAccessory whitelist(AccessoryFamily family, String[] requirements, Predicate<String> software, Predicate<String> firmware) {
        // Splitting with limit 2 cuts at the first "=" only: "a=b=c" gives name "a" and version
        // "b=c", and "a" alone gives a null version. The entries carry no file content. The scheme
        // map is left empty.
        List<WhitelistAccessoryRequirement> configuration = new ArrayList<>();
        List<WhitelistAccessoryRequirement> softwareFiles = new ArrayList<>();
        List<WhitelistAccessoryRequirement> firmwareFiles = new ArrayList<>();
        for (String requirement : requirements) {
            String[] nameAndVersion = requirement.split("=", 2);
            (software.test(nameAndVersion[0]) ? softwareFiles : firmware.test(nameAndVersion[0]) ? firmwareFiles : configuration)
                    .add(new WhitelistAccessoryRequirement(nameAndVersion[0], nameAndVersion.length > 1 ? nameAndVersion[1] : null, null));
        }
        // The three lists are filled in argument order.
        return new WhitelistAccessory(family, Collections.emptyMap(), configuration, softwareFiles, firmwareFiles);
    }

    /**
     * Names are kept in list order, for the output lines.
     */
    static List<String> names(List<WhitelistAccessoryRequirement> files) {
        List<String> names = new ArrayList<>();
        for (WhitelistAccessoryRequirement file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * The keys to inject, from the key files in the folder (a missing file stays out).
     */
    static AccessoryKeys keys(File folder) throws Exception {
        // content[i] holds the file KEY_FILES[i]. The setter calls below take fixed indexes, so
        // reordering the array without reordering them would put files into the wrong fields.
        String[] content = new String[KEY_FILES.length];
        for (int i = 0; i < KEY_FILES.length; i++) {
            File file = new File(folder, KEY_FILES[i]);
            // A name that is not a regular file in the folder leaves null. The rest are read as
            // UTF-8 text.
            content[i] = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        }
        AccessoryKeys keys = new AccessoryKeys();
        keys.setHsmPublicKey(content[0]);
        keys.setSredKey(content[1]);
        keys.setSredIksn(content[2]);
        keys.setSredTerminalManagementKey(content[3]);
        keys.setSredTerminalManagementSignature(content[4]);
        keys.setPinKey(content[5]);
        keys.setPinIksn(content[6]);
        keys.setPinTerminalManagementKey(content[7]);
        keys.setPinTerminalManagementSignature(content[8]);
        return keys;
    }

    /**
     * Failure completes the future normally, not exceptionally. Callers therefore never see an
     * exception from get and must check the "success"/"failure" prefix instead.
     */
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
