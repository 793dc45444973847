/*
 * Stand-in for an ESC/POS receipt printer (such as the Sewoo LK-P21), reached over a loopback TCP port.
 * It prints the text it receives to its output, line by line, decoded in the encoding that the commands
 * it got select (the code table ESC t 27: VISCII, else ESC X 1: UTF-8, else ISO-8859-1), shows each NUL byte as [00], and
 * answers the real-time status request (DLE EOT n) and the automatic status back (GS a n) from its
 * settings: status=ready, cover-open or paper-out.
 */
package stubs.escpos;

import stubs.link.LoopbackStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class EscPosPrinterStandIn implements Runnable {

    static final String VISCII_HIGH = "\u1EA0\u1EAE\u1EB0\u1EB6\u1EA4\u1EA6\u1EA8\u1EAC\u1EBC\u1EB8\u1EBE\u1EC0\u1EC2\u1EC4\u1EC6\u1ED0\u1ED2\u1ED4\u1ED6\u1ED8\u1EE2\u1EDA\u1EDC\u1EDE\u1ECA\u1ECE\u1ECC\u1EC8\u1EE6\u0168\u1EE4\u1EF2\u00D5\u1EAF\u1EB1\u1EB7\u1EA5\u1EA7\u1EA9\u1EAD\u1EBD\u1EB9\u1EBF\u1EC1\u1EC3\u1EC5\u1EC7\u1ED1\u1ED3\u1ED5\u1ED7\u1EE0\u01A0\u1ED9\u1EDD\u1EDF\u1ECB\u1EF0\u1EE8\u1EEA\u1EEC\u01A1\u1EDB\u01AF\u00C0\u00C1\u00C2\u00C3\u1EA2\u0102\u1EB3\u1EB5\u00C8\u00C9\u00CA\u1EBA\u00CC\u00CD\u0128\u1EF3\u0110\u1EE9\u00D2\u00D3\u00D4\u1EA1\u1EF7\u1EEB\u1EED\u00D9\u00DA\u1EF9\u1EF5\u00DD\u1EE1\u01B0\u00E0\u00E1\u00E2\u00E3\u1EA3\u0103\u1EEF\u1EAB\u00E8\u00E9\u00EA\u1EBB\u00EC\u00ED\u0129\u1EC9\u0111\u1EF1\u00F2\u00F3\u00F4\u00F5\u1ECF\u1ECD\u1EE5\u00F9\u00FA\u0169\u1EE7\u00FD\u1EE3\u1EEE";
    static final String VISCII_LOW = "\u0002\u1EB2\u0005\u1EB4\u0006\u1EAA\u0014\u1EF6\u0019\u1EF8\u001E\u1EF4";

    private final ServerSocket server;
    private final String status;
    private final PrintStream out;

    public EscPosPrinterStandIn(Properties settings, PrintStream out) throws IOException {
        this.server = new ServerSocket(Integer.parseInt(settings.getProperty("port", "9100")), 50,
                InetAddress.getLoopbackAddress());
        this.status = settings.getProperty("status", "ready");
        this.out = out;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream answer = socket.getOutputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            StringBuilder line = new StringBuilder();
            boolean utf8 = false;
            int codeTable = 0;
            int b;
            while ((b = in.read()) >= 0) {
                if (b == 0x10 || b == 0x1b || b == 0x1d) {
                    int code = in.read();
                    int n = in.read();
                    line.append(decode(text, utf8, codeTable));
                    if (b == 0x10 && code == 0x04) {
                        answer.write("ready".equals(status) ? 0x12 : 0x00);
                    } else if (b == 0x1d && code == 0x61 && n != 0) {
                        answer.write(new byte[]{(byte) ("cover-open".equals(status) ? 0x20 : 0),
                                0, (byte) ("paper-out".equals(status) ? 0x0c : 0), 0});
                    } else if (b == 0x1b && code == 0x58) {
                        utf8 = n == 1;
                    } else if (b == 0x1b && code == 0x74) {
                        codeTable = n;
                    }
                    answer.flush();
                } else if (b == 0x0a) {
                    out.println(line.append(decode(text, utf8, codeTable)));
                    line.setLength(0);
                } else if (b == 0x00) {
                    line.append("[00]");
                } else {
                    text.write(b);
                }
            }
            if (line.length() > 0 || text.size() > 0) {
                out.println(line.append(decode(text, utf8, codeTable)));
            }
        } catch (IOException e) {
            // the host closed the connection
        }
    }

    private static String decode(ByteArrayOutputStream text, boolean utf8, int codeTable) {
        byte[] bytes = text.toByteArray();
        text.reset();
        if (codeTable != 27) {
            return new String(bytes, utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        }
        StringBuilder decoded = new StringBuilder();
        for (byte value : bytes) {
            int low = VISCII_LOW.indexOf(value);
            decoded.append(value < 0 ? VISCII_HIGH.charAt(value + 128)
                    : low >= 0 && low % 2 == 0 ? VISCII_LOW.charAt(low + 1) : (char) value);
        }
        return decoded.toString();
    }

    /**
     * Starts the stand-in with the settings file given (status, port), then KEY=VALUE settings that replace the file's,
     * and prints what it receives.
     */
    public static void main(String[] args) throws IOException {
        EscPosPrinterStandIn standIn = new EscPosPrinterStandIn(LoopbackStandIn.settings(args), System.out);
        System.out.println("ESC/POS printer stand-in on port " + standIn.getPort() + ", status " + standIn.status);
        standIn.run();
    }
}
