/*
 * HTTP request initializer that leaves each request exactly as built; it only holds the data
 * fetcher it was created for.
 */
package pl.mirotro.live;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

class NoOpRequestInitializer implements HttpRequestInitializer
        {
        final CardsFragment.DataFetcher fetcher;

        NoOpRequestInitializer(CardsFragment.DataFetcher fetcher)
            {
            this.fetcher = fetcher;
            }

        @Override
        public void initialize(HttpRequest request)
            {
            // Ignore.
            }
        }
