/*
 * Serves as a shortcut picker. It builds an expandable list of grouped page targets, and a tap on
 * a child row returns a shortcut intent to the caller and closes the picker. The groups are fixed
 * general pages and fixed blog sections, plus one entry per live streamer, esport streamer and
 * YouTube channel, the last three loaded at creation. The adapter reads the shared groups list by
 * position, and the click listener asks the adapter for the tapped item. That item then calls back
 * into createShortcut.
 */
package pl.mirotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.Streamer;
import pl.mirotro.tools.YouTubeChannel;

import java.util.ArrayList;

public class ShortcutActivity extends ThemeActivity {

    /**
     * Package-private so ShortcutChildClickListener can look up tapped items through it.
     */
    ShortcutExpandableAdapter adapter;
    /**
     * Filled once in onCreate before the adapter is set. The adapter indexes it directly, so group
     * positions map one to one onto this list and child positions onto each group's item list.
     */
    private ArrayList<ShortcutGroup> groups = new ArrayList<>();

    /**
     * The shortcut opens MiroTroActivity with the page name, and adds the page extra only when it
     * is non-null. The activity finishes here, so only the first pick counts.
     */
    private void createShortcut(BaseActivity.PageType page, String name, String extra) {

        // The icon is the app's launcher icon, resolved as a resource of this package.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
        Intent intent = new Intent(getApplicationContext(), MiroTroActivity.class);
        // The page travels as its enum name under the same key that ThemeActivity reads and
        // writes.
        intent.putExtra("pl.mirotro.android.intent.extra.PAGE", page.name());
        if (extra != null)
            intent.putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", extra);

        // The outer intent carries the target intent, label and icon under the platform shortcut
        // extras. It is handed back as the activity result to whichever caller started this
        // picker.
        Intent intentShortcut = new Intent();
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        setResult(RESULT_OK, intentShortcut);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shortcut);

        // General group: each main page appears with no extra, so only the page name is sent.
        ArrayList<ShortcutItem> items1 = new ArrayList<>();
        items1.add(new ShortcutItem(getString(R.string.title_jarockpl), PageType.BLOG));
        items1.add(new ShortcutItem(getString(R.string.title_live), PageType.LIVE));
        items1.add(new ShortcutItem(getString(R.string.title_youtube), PageType.YOUTUBE));
        items1.add(new ShortcutItem(getString(R.string.title_forum), PageType.FORUM));
        items1.add(new ShortcutItem(getString(R.string.title_calendar), PageType.CALENDAR));
        items1.add(new ShortcutItem(getString(R.string.title_facebook), PageType.FACEBOOK));
        items1.add(new ShortcutItem(getString(R.string.title_instagram), PageType.INSTAGRAM));

        groups.add(new ShortcutGroup(getString(R.string.shortucts_general), items1));

        ArrayList<ShortcutItem> items2 = new ArrayList<>();
        // Blog group: the first entry has no extra, and the rest carry a blog address as the page
        // extra.
        items2.add(new ShortcutItem(getString(R.string.title_jarockpl), PageType.BLOG));
        items2.add(new ShortcutItem("Gry", PageType.BLOG, "http://musicblog.example/gry/"));
        items2.add(new ShortcutItem("Gry Darmowe", PageType.BLOG, "http://musicblog.example/kategoria/gry-darmowe/"));
        items2.add(new ShortcutItem("Od Widz\u00f3w", PageType.BLOG, "http://musicblog.example/kategoria/od-widzow/"));
        items2.add(new ShortcutItem("Sprz\u0119t", PageType.BLOG, "http://musicblog.example/rock/rockowy-sprzet/"));
        items2.add(new ShortcutItem("Wsp\u00f3\u0142praca", PageType.BLOG, "http://musicblog.example/wspolpraca/"));
        groups.add(new ShortcutGroup(getString(R.string.title_jarockpl), items2));

        ArrayList<ShortcutItem> items3 = new ArrayList<>();
        // Each label is the streamer's live name plus the localized live title, and the streamer's
        // slug becomes the page extra. An empty streamer list still adds the group, with no
        // children.
        ArrayList<Streamer> streamers = Streamer.fetchStreamers(getApplication(), Streamer.StreamType.LIVE);
        for (Streamer streamer : streamers)
            items3.add(new ShortcutItem(streamer.getLiveName() + " " + getString(R.string.title_live), PageType.LIVE, streamer.getLiveSlug()));

        groups.add(new ShortcutGroup(getString(R.string.title_live), items3));

        ArrayList<ShortcutItem> items4 = new ArrayList<>();
        // Esport entries use the same label and slug scheme but open the ESPORT page.
        ArrayList<Streamer> esports = Streamer.fetchStreamers(getApplication(), Streamer.StreamType.ESPORT);
        for (Streamer esport : esports)
            items4.add(new ShortcutItem(esport.getLiveName() + " " + getString(R.string.title_live), PageType.ESPORT, esport.getLiveSlug()));

        groups.add(new ShortcutGroup(getString(R.string.title_esport), items4));

        ArrayList<ShortcutItem> items5 = new ArrayList<>();
        // Each label is the channel title, a dash and the localized YouTube title, and the channel
        // id becomes the extra.
        ArrayList<YouTubeChannel> youtubes = YouTubeChannel.loadChannels(getApplication());
        for (YouTubeChannel youTube : youtubes)
            items5.add(new ShortcutItem(youTube.getTitle() + " - " + getString(R.string.title_youtube), PageType.YOUTUBE, youTube.getChannelId()));

        groups.add(new ShortcutGroup(getString(R.string.title_youtube), items5));

        ExpandableListView list = (ExpandableListView) findViewById(android.R.id.list);
        adapter = new ShortcutExpandableAdapter();
        list.setAdapter(adapter);
        // The adapter field is assigned before the listener is set, so any later click finds it.
        list.setOnChildClickListener(new ShortcutChildClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStop(this);
    }

    /**
     * One pickable target: a label, a page and an extra that may be null.
     */
    class ShortcutItem {
        private String title;
        private BaseActivity.PageType page;
        private String extra;

        public ShortcutItem(String title, BaseActivity.PageType page) {
            // The two-argument form leaves the extra null, which createShortcut treats as no
            // extra.
            this(title, page, null);
        }

        public ShortcutItem(String title, BaseActivity.PageType page, String extra) {
            setTitle(title);
            setPage(page);
            setExtra(extra);
        }

        /**
         * As an inner class it reaches the enclosing activity's createShortcut, which sets the
         * result and finishes the activity.
         */
        public void install() {
            createShortcut(getPage(), getTitle(), getExtra());
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPage(BaseActivity.PageType page) {
            this.page = page;
        }

        public String getTitle() {
            return title;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public BaseActivity.PageType getPage() {
            return page;
        }

        public String getExtra() {
            return extra;
        }
    }

    /**
     * A titled group of items; the given list is stored as the same object.
     */
    private class ShortcutGroup {
        private ArrayList<ShortcutItem> items;
        private String title;

        public ShortcutGroup(String title, ArrayList<ShortcutItem> items) {
            setItems(items);
            setTitle(title);
        }

        public ArrayList<ShortcutItem> getItems() {
            return items;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setItems(ArrayList<ShortcutItem> items) {
            this.items = items;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Adapter over the activity's groups field. Group and child ids are their positions, and each
     * row is inflated from its layout on every call, so the passed view is not reused.
     */
    class ShortcutExpandableAdapter extends BaseExpandableListAdapter {

        private ShortcutExpandableAdapter() {
        }

        public ShortcutItem getChildItem(int groupPosition, int childPosition) {
            // Positions come from the list view, which asks only within the counts reported below.
            return groups.get(groupPosition).getItems().get(childPosition);
        }

        public ShortcutGroup getGroupItem(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child position is the id, so ids repeat across groups; BaseExpandableListAdapter
            // combines group and child ids where unique ones are needed.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            view = getLayoutInflater()
                    .inflate(R.layout.expandable_list_row_child, null);

            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(getChildItem(groupPosition, childPosition).getTitle());

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            ShortcutGroup item = getGroupItem(groupPosition);
            view = getLayoutInflater()
                    .inflate(R.layout.expandable_list_row_group, null);
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(item.getTitle());
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions and the groups never change after onCreate, so each id keeps
            // pointing at the same entry.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is selectable, which the list view requires before it delivers child
            // clicks.
            return true;
        }
    }
}
