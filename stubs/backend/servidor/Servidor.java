// Stand-in for the app's backend, www.imgserver.example (it can't be had here): an HTTPS server
// (certificate in stubs/servidor.p12) that serves the files of the folder it is given (feed,
// article pages, images) and takes the image reports that ActualizarFoto posts to
// /rssputimg_naas.php, keeping url -> img.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {
    public static final int PUERTO = 8443;
    // Reported images: article URL -> image URL
    public final Map<String, String> imagenes = new ConcurrentHashMap<String, String>();
    private final HttpsServer server;

    public Servidor(final File carpeta) throws Exception {
        char[] clave = "servidor".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/servidor.p12")) {
            ks.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PUERTO), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String ruta = ex.getRequestURI().getPath();
                int codigo = 200;
                byte[] respuesta;
                if (ruta.equals("/rssputimg_naas.php")) {
                    Map<String, String> campos = new HashMap<String, String>();
                    for (String par : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                        String[] kv = par.split("=", 2);
                        campos.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                    imagenes.put(campos.get("url"), campos.get("img"));
                    System.out.println("rssputimg_naas.php: " + campos.get("url") + " -> " + campos.get("img"));
                    respuesta = "OK\n".getBytes(StandardCharsets.UTF_8);
                } else {
                    File archivo = new File(carpeta, ruta);
                    if (archivo.isFile()) {
                        respuesta = Files.readAllBytes(archivo.toPath());
                    } else {
                        codigo = 404;
                        respuesta = "No existe\n".getBytes(StandardCharsets.UTF_8);
                    }
                }
                ex.sendResponseHeaders(codigo, respuesta.length);
                ex.getResponseBody().write(respuesta);
                ex.close();
            }
        });
        server.start();
    }

    public void parar() {
        server.stop(0);
    }
}
