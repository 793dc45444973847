/*
 * Runs one terminal job per JUnit invocation under Robolectric. The test reads the job from the
 * pax.job property, whose fields are separated by U+001F and which defaults to info. It sets the
 * device model, connects a PaxPaymentAccessory over the integrated communications module and waits
 * for the connection before dispatching the job. Each job completes one shared CompletableFuture
 * from its listener with a result or an MposError, and await drives the main looper until that
 * happens. Jobs not handled here go to PaxCardExample.run with the same accessory and future.
 */
package example;

import android.content.Context;
import android.os.Looper;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.accessories.pax.PaxCommand;
import io.mpos.accessories.pax.PaxInfo;
import io.mpos.accessories.pax.PaxPaymentAccessory;
import io.mpos.accessories.pax.link.IntegratedCommunicationsModule;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The PAX jobs, run by Robolectric as the PAX terminal (a model of the setting pax.model, default A920) against the
 * PAX payment-app stand-in at the port of the setting pax.port (default 9400). Each job connects first (the config
 * zip in the app's files folder is applied, versions and checksums are read); each callback is printed.
 * <pre>
 * connect [CONFIG_ZIP]                  connects (applying the zip put in the files folder), then ends the connection
 * info                                  serial number, BroadPOS and PayDroid versions, model and features
 * configuration                         whether the files given as whitelist need an update, and the checksums held
 * update-configuration FILE...          sets pax-config.zip and supplemental.cfg files, then shows the checksums
 * kiosk on|off                          switches kiosk mode and reads it back
 * accessibility on|off                  switches the accessibility mode, if the terminal supports it
 * print LINE...                         prints a receipt of the lines (the first centered, in large)
 * print-image FILE [LINE...]            prints an image, then the lines
 * </pre>
 * The card jobs are in PaxCardExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PaxTerminalExample {

    /**
     * Single output point for the callback lines of this class and of the card and interaction
     * flows.
     */
    static void say(String line) {
        System.out.println(line);
    }

    /** Waits for the job's answer, running the tasks that the driver posts to the main thread meanwhile. */
    static <T> T await(CompletableFuture<T> done) throws Exception {
        // The deadline is pax.wait seconds, 30 by default. Each pass idles the main looper so that
        // tasks queued on it run, then sleeps 5 ms.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Long.getLong("pax.wait", 30));
        while (!done.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A one-millisecond get returns the value when the future is done. If the deadline passed
        // first it throws TimeoutException, and a future completed exceptionally throws
        // ExecutionException; either way the test fails.
        return done.get(1, TimeUnit.MILLISECONDS);
    }

    /**
     * Completes with the label on success and with the MposError on failure, so a caller detects
     * success by comparing the value with the label, as run does for connect.
     */
    static SuccessFailureListener<Object> successFailure(CompletableFuture<Object> done, String what) {
        return new SuccessFailureListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                say(what + ": success");
                done.complete(what);
            }

            @Override
            public void onFailure(MposError error) {
                say(what + ": failure " + error);
                done.complete(error);
            }
        };
    }

    @Test
    public void run() throws Exception {
        // args[0] selects the job, and the remaining fields are its arguments.
        String[] args = System.getProperty("pax.job", "info").split("\u001f");
        // The emulated model comes from pax.model, A920 by default, and is set before the context
        // and accessory are created.
        ShadowBuild.setModel(System.getProperty("pax.model", "A920"));
        Context context = RuntimeEnvironment.getApplication();
        // Only connect takes a zip argument. The copy keeps the file's name and throws if a file
        // of that name is already in the folder.
        if (args[0].equals("connect") && args.length > 1) {
            File zip = new File(args[1]);
            Files.copy(zip.toPath(), new File(context.getFilesDir(), zip.getName()).toPath());
            say("put " + zip.getName() + " in the app's files folder");
        }
        PaxPaymentAccessory accessory = new PaxPaymentAccessory(new IntegratedCommunicationsModule(context, new AccessoryParameters(AccessoryFamily.PAX)));
        // The connect label is the only success value. A failure completes with an MposError,
        // which fails the equality check and stops the run before any command.
        CompletableFuture<Object> connected = new CompletableFuture<>();
        accessory.startConnection(successFailure(connected, "connect"));
        if (!"connect".equals(await(connected))) {
            throw new IllegalStateException("not connected");
        }
        say("BroadPOS " + accessory.getAccessoryDetails().getSoftwareVersion() + ", " + accessory.getAccessoryDetails().getOsVersion());
        // One future per job, completed by whichever listener finishes it.
        CompletableFuture<Object> done = new CompletableFuture<>();
        switch (args[0]) {
            case "connect":
                accessory.endConnection(successFailure(done, "end connection"));
                break;
            case "info":
                accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
                    @Override
                    public void success(Accessory sender, AccessoryDetails details, AccessoryType type) {
                        say("serial number " + details.getSerialNumber() + ", BroadPOS " + details.getSoftwareVersion()
                                + ", PayDroid " + details.getOsVersion() + ", type " + type);
                        say("serial number (PaxInfo) " + PaxInfo.getSerialNumber(context) + ", features " + PaxInfo.getAccessoryFeatures());
                        done.complete(details);
                    }

                    @Override
                    public void failure(Accessory sender, MposError error) {
                        say("information: failure " + error);
                        done.complete(error);
                    }
                });
                break;
            case "configuration": {
                // The job's file arguments become whitelist requirements, and the configuration
                // version comes from pax.configuration-version, 1 by default.
                List<WhitelistAccessoryRequirement> required = MiuraExample.files(Arrays.copyOfRange(args, 1, args.length), null);
                WhitelistAccessory whitelist = new WhitelistAccessory(AccessoryFamily.PAX, Collections.emptyMap(), required, null, null);
                whitelist.setConfigurationVersion(System.getProperty("pax.configuration-version", "1"));
                // The result of the update check is printed directly; after that the held
                // checksums are fetched, and they complete the future.
                say("configuration update required: " + accessory.configurationUpdateRequired(whitelist) + " (" + accessory.getComponentsToUpdate() + ")");
                accessory.getSystemModule().getConfiguration(configurationListener(done));
                break;
            }
            case "update-configuration": {
                List<WhitelistAccessoryRequirement> files = MiuraExample.files(Arrays.copyOfRange(args, 1, args.length), null);
                // The checksums are read back only after a successful set, so the read follows the
                // write.
                accessory.getSystemModule().setConfiguration(files, new SystemSetConfigurationListener() {
                    @Override
                    public void success(Accessory sender, List<WhitelistAccessoryRequirement> set, boolean restartRequired) {
                        say("configuration set: " + set.size() + " files, restart required " + restartRequired);
                        accessory.getSystemModule().getConfiguration(configurationListener(done));
                    }

                    @Override
                    public void failure(Accessory sender, MposError error) {
                        say("configuration: failure " + error);
                        done.complete(error);
                    }
                });
                break;
            }
            case "kiosk":
                // Kiosk mode goes through PaxCommand with the Android context rather than the
                // accessory. Any argument other than on turns it off, and the mode is read back at
                // once.
                PaxCommand.setKioskMode(context, args[1].equals("on"));
                say("kiosk mode: " + PaxCommand.isKioskMode(context));
                done.complete(null);
                break;
            case "accessibility":
                // Any argument other than on disables the mode. The support check, the set result
                // and the read-back are each printed, and the future completes directly.
                say("accessibility mode supported: " + accessory.isAccessibilityModeSupported());
                say("accessibility mode set: " + accessory.setAccessibilityModeEnabled(args[1].equals("on")));
                say("accessibility mode enabled: " + accessory.isAccessibilityModeEnabled());
                done.complete(null);
                break;
            case "print":
            case "print-image":
                print(accessory, args, done);
                break;
            default:
                // Every other job name, including unknown ones, is passed to the card jobs.
                PaxCardExample.run(accessory, args, done);
        }
        // The test ends only when the job's future completes or the wait runs out.
        await(done);
    }

    private static SystemGetConfigurationListener configurationListener(CompletableFuture<Object> done) {
        return new SystemGetConfigurationListener() {
            @Override
            public void success(Accessory sender, Set<ConfigurationItem> configuration) {
                // A TreeMap sorts the entries by name so the output order is stable; for a
                // repeated name, the last version read wins.
                TreeMap<String, String> sorted = new TreeMap<>();
                for (ConfigurationItem item : configuration) {
                    // The item's version is printed as its md5 checksum.
                    sorted.put(item.getName(), item.getVersion());
                }
                sorted.forEach((name, checksum) -> say("configuration " + name + " md5 " + checksum));
                done.complete(sorted);
            }

            @Override
            public void failure(Accessory sender, MposError error) {
                say("configuration: failure " + error);
                done.complete(error);
            }
        };
    }

    /**
     * Builds the layout: for print-image, an image from args[1] comes first. Then comes one
     * paragraph per remaining argument, the first large and centred and the rest medium and
     * left-aligned, and an eject section closes the layout.
     */
    private static void print(PaxPaymentAccessory accessory, String[] args, CompletableFuture<Object> done) {
        PrinterAccessoryComponent printer = (PrinterAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.PRINTER);
        // With no printer component, the job ends without printing.
        if (printer == null) {
            say("this model has no printer");
            done.complete(null);
            return;
        }
        List<PrintLayout.Section> sections = new ArrayList<>();
        // first is the index of the large, centred line: 1 for print and 2 for print-image. For
        // example, print-image logo.png Hi There gives the image, then Hi large and centred, then
        // There medium and left, then eject.
        int first = 1;
        if (args[0].equals("print-image")) {
            sections.add(new PrintLayout.Section.Image(new File(args[1])));
            first = 2;
        }
        for (int i = first; i < args.length; i++) {
            PrintLayout.Section.Text.TextStyle style = i == first ? new PrintLayout.Section.Text.TextStyle(
                    io.mpos.transactions.receipts.AccessoryPrinter.Size.LARGE, io.mpos.transactions.receipts.AccessoryPrinter.Style.NORMAL)
                    : new PrintLayout.Section.Text.TextStyle(io.mpos.transactions.receipts.AccessoryPrinter.Size.MEDIUM,
                    io.mpos.transactions.receipts.AccessoryPrinter.Style.NORMAL);
            sections.add(new PrintLayout.Section.Text.Paragraph(Collections.singletonList(args[i]), style,
                    i == first ? io.mpos.transactions.receipts.AccessoryPrinter.Align.CENTER : io.mpos.transactions.receipts.AccessoryPrinter.Align.LEFT));
        }
        sections.add(PrintLayout.Section.Eject.INSTANCE);
        // Only the PrintLayout callbacks complete the future; the Receipt overloads do nothing.
        printer.printReceipt(new PrintLayout(sections), new ReceiptPrintingListener() {
            @Override
            public void success(Receipt receipt) {
            }

            @Override
            public void failure(Receipt receipt, MposError error) {
            }

            @Override
            public void success(PrintLayout layout) {
                say("printed: " + layout.getFields().size() + " sections");
                done.complete(layout);
            }

            @Override
            public void failure(PrintLayout layout, MposError error) {
                say("print: failure " + error);
                done.complete(error);
            }
        });
    }
}
