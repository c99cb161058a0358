/*
 * Leaves every HTTP request unchanged; ToolUtils passes it when it builds the shared YouTube
 * service client.
 */
package pl.mirotro.tools;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

final class NoOpRequestInitializer implements HttpRequestInitializer {

    @Override
    public void initialize(HttpRequest httpRequest) {
        // Pass
    }
}
