/*
 * Initializer that leaves each HTTP request as the factory built it, adding no headers, timeouts
 * or parsers.
 */
package pl.mirotro.live;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

class RequestInitializer implements HttpRequestInitializer {
	final LiveFragment.LiveRefresher owner;
	
	RequestInitializer(LiveFragment.LiveRefresher r) {
		owner = r;
	}

	@Override
	public void initialize(HttpRequest r) {};
}
