// Stand-in for the SMTP server smtp.live.com:25 that FeedbackDialog sends to. Listens on 127.0.0.1:25 and keeps
// each accepted message (envelope in X-Envelope lines, then the DATA text) as a file in a folder (default target/mail).
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public final class MailServer {
    private static final AtomicInteger count = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "target/mail"), args.length > 1 ? Integer.parseInt(args[1]) : 25);
    }

    public static ServerSocket start(File dir, int port) throws IOException {
        dir.mkdirs();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> session(s, dir)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "smtp-stand-in");
        accept.setDaemon(true);
        accept.start();
        System.out.println("SMTP stand-in on 127.0.0.1:" + port + " storing mail in " + dir);
        return server;
    }

    private static void session(Socket s, File dir) {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            out.print("220 localhost SMTP stand-in\r\n");
            out.flush();
            StringBuilder envelope = new StringBuilder();
            for (String line; (line = in.readLine()) != null; out.flush()) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("QUIT")) { out.print("221 bye\r\n"); break; }
                if (cmd.startsWith("MAIL") || cmd.startsWith("RCPT")) envelope.append("X-Envelope: ").append(line).append("\r\n");
                if (cmd.startsWith("RSET")) envelope.setLength(0);
                // Every command but QUIT and DATA gets 250 here, whatever it is and in whatever
                // order, and DATA is accepted without MAIL or RCPT, while the SMTP standard has
                // unknown commands answered with 500 and out-of-order ones with 503.
                if (!cmd.startsWith("DATA")) { out.print("250 ok\r\n"); continue; }
                out.print("354 end with .\r\n");
                out.flush();
                StringBuilder msg = new StringBuilder(envelope);
                while ((line = in.readLine()) != null && !line.equals(".")) msg.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                File file = new File(dir, "mail-" + System.currentTimeMillis() + "-" + count.incrementAndGet() + ".eml");
                Files.write(file.toPath(), msg.toString().getBytes(StandardCharsets.ISO_8859_1));
                envelope.setLength(0);
                out.print("250 stored " + file.getName() + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
