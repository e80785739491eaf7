/*
 * Starts a HostServer on port 0, so the operating system picks the port, and drives two routes end
 * to end with the JDK HttpClient. The first is a GET of the reaction library filtered by name. The
 * second is a POST of a preview request whose JSON reply carries image links, and the first link
 * is then fetched back as SVG. Every request URI is resolved against getBaseUri, because only the
 * running server knows the real port. The server is stopped in a finally block, so a failed
 * assertion still releases the port.
 */
package com.beldetia.reactor.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.webservice2.host.HostServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The module's wiring started by the host stand-in on a free loopback port, called over HTTP.
 */
public class StartTest {

    @Test
    public void servesBothResourcesOverHttp() throws Exception {
        HostServer host = new HostServer(0);
        try {
            HttpClient client = HttpClient.newHttpClient();
            URI base = host.getBaseUri();
            HttpResponse<String> library = client.send(HttpRequest.newBuilder(base.resolve("util/reaction/library?name=amide")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, library.statusCode());
            assertTrue(library.body(), library.body().contains("\"name\":\"Amide formation\""));

            HttpResponse<String> preview = client.send(HttpRequest.newBuilder(base.resolve("util/reaction/preview"))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"reaction\":{\"source\":\"cxn\",\"id\":1},\"inputConfigs\":["
                            + "{\"structures\":[\"CC(=O)O\"],\"format\":\"smiles\"},{\"structures\":[\"CN\",\"CCN\"],\"format\":\"smiles\"}]}"))
                    .build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, preview.statusCode());
            // Splitting on double quotes puts the text between the first pair of quotes at index
            // 1, so this picks the first string value in the reply.
            String link = preview.body().split("\"")[1];
            assertTrue(link, link.startsWith(base + "util/image/"));
            // Two pieces mean the reply holds exactly one comma; if the links contain none, that
            // is two links.
            assertEquals(2, preview.body().split(",").length);
            HttpResponse<String> image = client.send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(image.body().contains("<svg"));
        } finally {
            host.stop();
        }
    }
}
