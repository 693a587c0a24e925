// Stand-in for a Sametime community server: plain text over TCP. Each "LOGIN <type> <name>" line is
// answered with the version major << 16 | minor; a connection stays until the client closes it.
import java.io.*;
import java.net.*;

public class SametimeServer {

    public static void main(String[] args) throws IOException {
	ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
	int version = Integer.parseInt(args[1]) << 16 | Integer.parseInt(args[2]);
	System.out.println("Listening on port " + server.getLocalPort());
	while (true) {
	    Socket socket = server.accept();
	    new Thread(() -> {
		try (Socket client = socket) {
		    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
		    PrintStream out = new PrintStream(client.getOutputStream(), true);
		    for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("LOGIN ")) {
			    out.println(version);
			}
		    }
		} catch (IOException e) {
		}
	    }).start();
	}
    }
}
