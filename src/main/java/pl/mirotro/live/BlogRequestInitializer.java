/*
 * HTTP request initializer that leaves every request exactly as built; it only keeps the social
 * fetcher it was created for.
 */
package pl.mirotro.live;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

class BlogRequestInitializer implements HttpRequestInitializer
        {
        final CardsFragment.SocialFetcher fetcher;

        BlogRequestInitializer(CardsFragment.SocialFetcher fetcher)
            {
            this.fetcher = fetcher;
            }

        @Override
        public void initialize(HttpRequest request)
            {
            // Ignore.
            }
        }
