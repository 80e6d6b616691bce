/*
 * Starts Jersey's lightweight HTTP server with RestApi as its only resource class. It listens on
 * localhost under /docstore/, on the port given by the "webservice.port" config key.
 */
package com.zenridor.docstore;

import com.zenridor.Config;
import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

public class RestServer {

	String listenUrl = "http://localhost:{PORT}/docstore/";        

	public void start() {
    
        @SuppressWarnings("deprecation")
        final ResourceConfig rc = new ClassNamesResourceConfig(new String[]{"com.zenridor.docstore.RestApi"});
        
        try {
            // This reads Config, so it relies on App.config having set the work directory before
            // start is called.
            listenUrl = listenUrl.replace("{PORT}", Config.get("webservice.port"));
            
            final HttpServer server = HttpServerFactory.create(listenUrl, rc);
            server.start();
		
            System.out.println("Listen on: " + listenUrl);
        }
        catch (IOException | IllegalArgumentException e) {
            // Startup failures are printed to standard output, and start returns without a running
            // server.
            System.out.println(e);
        }
        
	}
}
