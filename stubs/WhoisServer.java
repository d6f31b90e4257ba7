// Stand-in for the registries' whois servers, which can't be reached from these machines.
// Run as `java stubs/WhoisServer.java` from the project's root: it listens on 127.0.0.1 port 43,
// answers each query line with its record in stubs/whois-data.txt (ignoring case) or a
// "No match" line, and closes the connection.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class WhoisServer {

    public static void main(String[] args) throws IOException {
        // Records are separated by a blank line; each starts with "Domain Name: NAME".
        String[] records = Files.readString(Path.of("stubs/whois-data.txt")).trim().split("\n\n");
        try (ServerSocket server = new ServerSocket(43, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Whois stand-in listening on 127.0.0.1 port 43");
            while (true) {
                try (Socket socket = server.accept()) {
                    String query = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                            StandardCharsets.UTF_8)).readLine().trim();
                    String reply = "No match for \"" + query.toUpperCase() + "\".\n";
                    for (String record : records) {
                        if (record.toLowerCase().startsWith("domain name: " + query.toLowerCase() + "\n")) {
                            reply = record + "\n";
                        }
                    }
                    socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }
}
