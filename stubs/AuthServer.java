/*
 * Stand-in for the payment server, which cannot be had here: it answers the code check that
 * AuthScreen.requestAuth posts to /spi/auth/auth1.jsp (writeUTF of uid=..&pwd=..&aid=..&iss=..)
 * with writeInt and writeUTF, and always refuses: a code other than 0 and a message made from
 * the code it was sent.
 *
 * Run: java stubs/AuthServer.java [port]   (port 8080 by default)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;

public class AuthServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/spi/auth/auth1.jsp", exchange -> {
			String sent = new DataInputStream(exchange.getRequestBody()).readUTF();
			String code = "";
			for (String pair : sent.split("&")) {
				if (pair.startsWith("pwd=")) {
					code = pair.substring(4);
				}
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(reply);
			out.writeInt(1);
			out.writeUTF("验证码" + code + "无效,请重新购买");
			exchange.sendResponseHeaders(200, reply.size());
			exchange.getResponseBody().write(reply.toByteArray());
			exchange.close();
		});
		server.start();
		System.out.println("payment server stand-in on 127.0.0.1:" + port);
	}
}
