/*
 * Callback that, on completion, saves the streamers JSON it was given and reloads the fragment's
 * liveStreams through the application context. It then re-sorts those streamers into the live and
 * esport item lists. The cache is cleared and the lists re-sorted only when loading reports
 * success, but lastStreamersUpdate is stamped in either case.
 */
package pl.mirotro.live;

import org.json.JSONObject;

import pl.mirotro.tools.Streamer;
import pl.mirotro.tools.UiThreadRunner;

class SettingsCallback implements UiThreadRunner.UiCallback
        {
        final CardsFragment.DataFetcher fetcher;
        final JSONObject json;

        SettingsCallback(CardsFragment.DataFetcher fetcher, JSONObject json)
            {
            this.fetcher = fetcher;
            this.json = json;
            }

        @Override
        public void onComplete()
            {
            Streamer.saveStreamers(fetcher.fragment.getActivity().getApplicationContext(), json);
            if (Streamer.loadStreamers(fetcher.fragment.liveStreams, fetcher.fragment.getActivity().getApplicationContext(), null)) {
                fetcher.fragment.clearCache();
                Streamer.sortStreamers(fetcher.fragment.liveStreams, fetcher.fragment.liveItems, Streamer.StreamType.LIVE);
                Streamer.sortStreamers(fetcher.fragment.liveStreams, fetcher.fragment.esportItems, Streamer.StreamType.ESPORT);
            }
            fetcher.fragment.lastStreamersUpdate = System.currentTimeMillis();
            }
        }
