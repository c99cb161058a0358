/*
 * Models one streamer's channel setup across several streaming platforms, along with live status
 * filled in later, and manages the cached list of streamers. saveStreamers merges the server's
 * regular and esport arrays, tags the esport entries, and stores the combined JSON array in shared
 * preferences. loadStreamers reads that array back, falling back to a bundled resource string,
 * filters it by StreamType, and parses the matching object entries through the private
 * constructor. Status setters then fill in per-platform live flags, viewers, titles and games,
 * which the preferred-title, status and sorting helpers read for display. equals and hashCode
 * cover only configuration fields, so reloading an unchanged configuration leaves the existing
 * objects and their live state in place.
 */
package pl.mirotro.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.mirotro.R;

public class Streamer {
    /**
     * Platform identifiers set in the constructor. Each empty JSON string becomes null, so the
     * has* methods are plain null checks. gamecredsChat and gamecredsId are read only when a
     * dailymotion id exists and stay null otherwise. streamType holds a StreamType name as text,
     * which sortStreamers compares by name.
     */
    private String liveName, twitchName, dailymotionId, hitboxName, ustreamId, gamingliveName,
        siteChatUrl, gamecredsChat, gamecredsId, streamType;
    /**
     * liveUri is always set, because live_url is required and the constructor throws without it.
     * The other three stay null when their JSON key is empty or missing.
     */
    private Uri liveUri, ts3Uri, facebookUri, gplusUri;
    /**
     * Per-platform title and game from live status updates. The setters store null when no usable
     * value is given, and the readers below turn null into "" or move on to another platform.
     */
    private String twitchTitle, gamecredsTitle, hitboxTitle, ustreamTitle, gamingliveTitle,
        twitchGame, gamecredsGame, hitboxGame, ustreamGame, gamingliveGame;
    /**
     * Live state exists only at runtime. It starts false and 0, changes only through the setters,
     * and is left out of the constructor, equals and hashCode, so two objects with the same
     * configuration compare equal whatever their status.
     */
    private boolean twitchOn = false, gamecredsOn = false, hitboxOn = false, ustreamOn = false,
        gamingliveOn = false;
    private int twitchViewers = 0, gamecredsViewers = 0, hitboxViewers = 0, ustreamViewers = 0,
        gamingliveViewers = 0;
    /**
     * Which platform supplies info, player and chat. The constructor replaces these initial values
     * with explicit JSON values or with the platform inferred from which ids are present.
     */
    private Platform defaultInfo = Platform.TWITCH, defaultPlayer = Platform.TWITCH,
        defaultChat = Platform.TWITCH;
    /**
     * Stays null when the JSON has no yt_ids array, so hasYtIds tells a missing array apart from
     * an empty one.
     */
    private ArrayList<String> ytIds = null;
    /**
     * Pinned streamers go to the front in sortStreamers whatever their live state.
     */
    private boolean pinned = false;

    /**
     * MIROTRO has no fields of its own, and the per-platform readers below treat it like TWITCH.
     * It can still become a default through parsePlatform, for example from the text "mirotro".
     */
    public static enum Platform {
        TWITCH, GAMECREDS, HITBOX, USTREAM, GAMINGLIVE, MIROTRO
    }

    public String getLiveName() {
        return liveName;
    }

    public String getNonBreakingName() {
        // Non-breaking spaces keep a multi-word name on one line when a layout wraps text.
        return liveName.replace(' ', '\u00A0');
    }

    @Override
    public String toString() { return this.toJson().toString(); }

    public String getLiveSlug() {
        // Reads the first path segment of liveUri. For a single-segment live_url this is that same
        // value, which toJson writes back under live_url.
        return liveUri.getPathSegments().get(0);
    }

    public String getSiteUrl() { return liveUri.toString(); }

    public String getFacebookUrl() {
        if (facebookUri != null)
            return facebookUri.toString();
        return null;
    }

    public String getGplusUrl() {
        if (gplusUri != null)
            return gplusUri.toString();
        return null;
    }

    public Uri getGplusUri() { return gplusUri; }

    public String getTs3Url() {
        if (ts3Uri != null)
            return ts3Uri.toString();
        return null;
    }

    public boolean hasYtIds() { return ytIds != null; }

    public ArrayList<String> getYtIdsList() {
        return ytIds;
    }

    public boolean hasTs3Url() {
        return ts3Uri != null;
    }

    public boolean hasFacebookUrl() {
        return facebookUri != null;
    }

    public boolean hasGplusUrl() {
        return gplusUri != null;
    }

    public boolean hasSiteChatUrl() {
        return siteChatUrl != null;
    }

    public String getSiteChatUrl() {
        return siteChatUrl;
    }

    public boolean hasTwitchName() {
        return twitchName != null;
    }

    public String getTwitchName() {
        return twitchName;
    }

    public boolean hasGamingliveName() {
        return gamingliveName != null;
    }

    public String getGamingliveName() {
        return gamingliveName;
    }

    public boolean hasDailymotionId() {
        return dailymotionId != null;
    }

    public String getDailymotionId() {
        return dailymotionId;
    }

    public boolean hasHitboxName() {
        return hitboxName != null;
    }

    public String getHitboxName() {
        return hitboxName;
    }

    public boolean hasUstreamId() {
        return ustreamId != null;
    }

    public String getUstreamId() {
        return ustreamId;
    }

    public String getGamecredsId() {
        return gamecredsId;
    }

    public String getGamecredsChat() {
        return gamecredsChat;
    }

    public Platform getDefaultInfo() {
        return defaultInfo;
    }

    public Platform getDefaultPlayer() {
        return defaultPlayer;
    }

    public Platform getDefaultChat() {
        return defaultChat;
    }

    public String getStreamType() {
        return streamType;
    }

    public boolean isPinned() {
        return pinned;
    }

    private Streamer(JSONObject json) throws JSONException {
        // live_name and live_url are read with getString, so a missing key throws and
        // parseStreamer returns null for this entry. Every other key is optional.
        liveName = json.getString("live_name");
        // The trailing slash makes live_url the first path segment, which getLiveSlug reads back.
        liveUri = Uri.parse("http://streams.example/" + json.getString("live_url") + "/");
        String ts3Url = json.optString("ts3_url");
        // An empty or missing optional link leaves its Uri null, so the matching has* method
        // returns false.
        if (!ts3Url.equals(""))
            ts3Uri = Uri.parse(ts3Url);
        String facebookName = json.optString("fb_name");
        if (!facebookName.equals(""))
            facebookUri = Uri.parse("https://facebook.com/" + facebookName);
        String gplusName = json.optString("gplus_name");
        if (!gplusName.equals(""))
            gplusUri = Uri.parse("https://plus.google.com/" + gplusName);
        twitchName = json.optString("twitch_name");
        String inferredDefaultPlatform;
        // A twitch name always wins the inferred default. Without one, GAMECREDS is the starting
        // guess, and the checks below may replace it.
        if (twitchName.equals("")) {
            inferredDefaultPlatform = Platform.GAMECREDS.name();
            twitchName = null;
        } else inferredDefaultPlatform = Platform.TWITCH.name();
        dailymotionId = json.optString("dailymotion_id");
        if (dailymotionId.equals(""))
            dailymotionId = null;
        else {
            // Gamecreds chat and id are read only for streamers with a dailymotion id, which
            // matches the Dailymotion label that GAMECREDS gets in getPlatformLabel.
            gamecredsChat = json.optString("gamecreds_chat");
            gamecredsId = json.optString("gamecreds_id");
        }
        hitboxName = json.optString("hitbox_name");
        // A later platform becomes the inferred default only when every earlier one is absent, so
        // precedence runs twitch, dailymotion (as GAMECREDS), hitbox, ustream, gaminglive. For
        // example, with only ustream_id and gaminglive_name present the result is USTREAM. With
        // none present the guess stays GAMECREDS.
        if (hitboxName.equals(""))
            hitboxName = null;
        else if (twitchName == null && dailymotionId == null)
            inferredDefaultPlatform = Platform.HITBOX.name();
        ustreamId = json.optString("ustream_id");
        if (ustreamId.equals(""))
            ustreamId = null;
        else if (twitchName == null && dailymotionId == null && hitboxName == null)
            inferredDefaultPlatform = Platform.USTREAM.name();
        gamingliveName = json.optString("gaminglive_name");
        if (gamingliveName.equals(""))
            gamingliveName = null;
        else if (twitchName == null && dailymotionId == null && hitboxName == null &&
                ustreamId == null) inferredDefaultPlatform = Platform.GAMINGLIVE.name();
        // An empty value becomes null, which makes hasSiteChatUrl return false.
        siteChatUrl = json.optString("mirotro_chat_url");
        if (siteChatUrl.equals(""))
            siteChatUrl = null;
        // An explicit live_default_* key overrides the inferred platform. Each value goes through
        // parsePlatform, so an unrecognized name becomes TWITCH instead of failing.
        setDefaultInfo(json.optString("live_default_info", inferredDefaultPlatform));
        setDefaultPlayer(json.optString("live_default_player", inferredDefaultPlatform));
        setDefaultChat(json.optString("live_default_chat", inferredDefaultPlatform));
        JSONArray ytIdsJson = json.optJSONArray("yt_ids");
        if (ytIdsJson != null) {
            ytIds = new ArrayList<String>();
            for (int i = 0; i < ytIdsJson.length(); i++) {
                try {
                    // Non-string entries are skipped. The catch only logs, so one bad index does
                    // not drop the remaining ids.
                    if (ytIdsJson.get(i) instanceof String)
                        ytIds.add(ytIdsJson.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // is_pinned and stream_type are optional. stream_type defaults to LIVE, and saveStreamers
        // writes ESPORT into entries that come from list_esport.
        pinned = json.optBoolean("is_pinned");
        streamType = json.optString("stream_type", StreamType.LIVE.name());
    }

    private static Streamer parseStreamer(JSONObject json) {
        // Returns null instead of throwing when a required key is missing, which is why
        // addStreamersFrom and saveStreamers test the result for null.
        Streamer streamer = null;
        try {
            streamer = new Streamer(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return streamer;
    }

    private void setDefaultInfo(String candidate) {
        defaultInfo = parsePlatform(candidate);
    }

    private void setDefaultPlayer(String candidate) {
        defaultPlayer = parsePlatform(candidate);
    }

    private void setDefaultChat(String candidate) {
        defaultChat = parsePlatform(candidate);
    }

    private Platform parsePlatform(String candidate) {
        Platform platform;
        try {
            // The English locale keeps uppercasing independent of the device locale; under Turkish
            // rules, for instance, the i in "twitch" would not map to a plain I. valueOf throws
            // for unknown names, and the catch maps those to TWITCH.
            platform = Platform.valueOf(candidate.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException ignored) {
            platform = Platform.TWITCH;
        }
        return platform;
    }

    public Uri dailymotionUri() {
        return Uri.parse("http://www.dailymotion.com/video/" + getDailymotionId());
    }

    public Uri hitboxUri() {
        return Uri.parse("http://www.hitbox.tv/" + getHitboxName());
    }

    public Uri hitboxAppUri() {
        // Custom-scheme link that targets the hitbox app instead of the web page.
        return Uri.parse("hitbox://" + getHitboxName());
    }

    public Uri twitchUri() {
        return Uri.parse("http://www.twitch.tv/" + getTwitchName());
    }

    public Uri twitchAppUri() {
        // Custom-scheme link that targets the twitch app's stream view.
        return Uri.parse("twitch://stream/" + getTwitchName());
    }

    public Uri ustreamUri() {
        return Uri.parse("http://www.ustream.tv/channel/" + getUstreamId());
    }

    public Uri ustreamMobileUri() {
        return Uri.parse("http://www.ustream.tv/mobile/view/channel/" + getUstreamId());
    }

    public Uri gamingliveUri() {
        return Uri.parse("http://gaminglive.tv/channels/" + getGamingliveName());
    }

    private boolean hasValue(String candidate) {
        // Rejects null, the empty string and the literal text "null". Any other text counts as a
        // value, including text that is only whitespace.
        return candidate != null && !candidate.equals("") && !candidate.equals("null");
    }

    public JSONObject toJson() {
        // Builds a snapshot that mixes identifiers, player and chat defaults, and the current
        // per-platform status.
        JSONObject result = new JSONObject();
        try {
            result.put("live_name", getLiveName());
            result.put("live_url", getLiveSlug());
            result.put("mirotro_chat_url", getSiteChatUrl());
            result.put("twitch_name", getTwitchName());
            result.put("hitbox_name", getHitboxName());
            result.put("ustream_id", getUstreamId());
            result.put("gaminglive_name", getGamingliveName());
            result.put("gamecreds_id", getGamecredsId());
            result.put("gamecreds_chat", getGamecredsChat());
            result.put("dailymotion_id", getDailymotionId());
            // TWITCH is left out and other defaults are written in lowercase. parsePlatform
            // uppercases on read, so HITBOX round-trips as "hitbox". On reparse, a missing key
            // falls back to the inferred platform.
            switch (getDefaultPlayer()) {
                case TWITCH: break;
                default:
                    result.put("live_default_player",
                            getDefaultPlayer().toString().toLowerCase(Locale.ENGLISH));
            }
            switch (getDefaultChat()) {
                case TWITCH: break;
                default:
                    result.put("live_default_chat",
                            getDefaultChat().toString().toLowerCase(Locale.ENGLISH));
            }
            // Status values come from the setters, not the constructor, so parsing this JSON again
            // does not restore them.
            result.put("is_twitch_on", isTwitchOn());
            result.put("twitch_title", getTwitchTitle());
            result.put("twitch_game", getTwitchGame());
            result.put("twitch_viewers", getTwitchViewers());
            result.put("is_hitbox_on", isHitboxOn());
            result.put("hitbox_title", getHitboxTitle());
            result.put("hitbox_game", getHitboxGame());
            result.put("hitbox_viewers", getHitboxViewers());
            result.put("is_gamecreds_on", isGamecredsOn());
            result.put("gamecreds_title", getGamecredsTitle());
            result.put("gamecreds_game", getGamecredsGame());
            result.put("gamecreds_viewers", getGamecredsViewers());
            result.put("is_ustream_on", isUstreamOn());
            result.put("ustream_title", getUstreamTitle());
            result.put("ustream_game", getUstreamGame());
            result.put("ustream_viewers", getUstreamViewers());
            result.put("is_gaminglive_on", isGamingliveOn());
            result.put("gaminglive_title", getGamingliveTitle());
            result.put("gaminglive_game", getGamingliveGame());
            result.put("gaminglive_viewers", getGamingliveViewers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getTotalViewersText() {
        int total = getTotalViewers();
        // A zero total gives empty text instead of "0". For example, 3 twitch and 4 hitbox viewers
        // give "7".
        return total > 0 ? String.valueOf(total) : "";
    }

    public int getTotalViewers() {
        // Adds all five counters without checking the on flags.
        return twitchViewers + gamecredsViewers + hitboxViewers + ustreamViewers + gamingliveViewers;
    }

    public int getTwitchViewers() {
        return twitchViewers;
    }

    public int getGamecredsViewers() {
        return gamecredsViewers;
    }

    public int getHitboxViewers() {
        return hitboxViewers;
    }

    public int getUstreamViewers() {
        return ustreamViewers;
    }

    public int getGamingliveViewers() {
        return gamingliveViewers;
    }

    /**
     * Null titles come back as "", and MIROTRO maps to the twitch title.
     */
    public String getTitleFor(Platform platform) {
        String result;
        switch (platform) {
            case TWITCH: result = getTwitchTitle(); break;
            case GAMECREDS: result = getGamecredsTitle(); break;
            case HITBOX: result = getHitboxTitle(); break;
            case USTREAM: result = getUstreamTitle(); break;
            case GAMINGLIVE: result = getGamingliveTitle(); break;
            default: result = getTwitchTitle();
        }
        return result != null ? result : "";
    }

    public String getPreferredTitle() {
        // This branch runs when ToolUtils.exactlyOne holds for the five on flags. It returns the
        // title of the first platform, in the order twitch, gamecreds, hitbox, ustream,
        // gaminglive, that is on and has a title. If that platform has no title, control reaches
        // the empty result at the end.
        if (ToolUtils.exactlyOne(isTwitchOn(), isGamecredsOn(), isHitboxOn(), isUstreamOn(),
                isGamingliveOn())) {
            if (twitchTitle != null && isTwitchOn())
                return twitchTitle;
            else if (gamecredsTitle != null && isGamecredsOn())
                return gamecredsTitle;
            else if (hitboxTitle != null && isHitboxOn())
                return hitboxTitle;
            else if (ustreamTitle != null && isUstreamOn())
                return ustreamTitle;
            else if (gamingliveTitle != null && isGamingliveOn())
                return gamingliveTitle;
        } else {
            // falls through from the default platform to the following ones, twitch is the last resort
            switch (getDefaultInfo()) {
                // For example, defaultInfo HITBOX tries hitbox, ustream and gaminglive, then
                // twitch below. Gamecreds is tried only when GAMECREDS is the default. TWITCH and
                // MIROTRO go straight to the twitch check.
                case GAMECREDS: if (gamecredsTitle != null) return gamecredsTitle;
                case HITBOX: if (hitboxTitle != null) return hitboxTitle;
                case USTREAM: if (ustreamTitle != null) return ustreamTitle;
                case GAMINGLIVE: if (gamingliveTitle != null) return gamingliveTitle;
                    break;
                default: break;
            }
            // Reached after the switch breaks or finds nothing. For example, with defaultInfo
            // USTREAM and both the ustream and gaminglive titles null, the twitch title is
            // returned.
            if (twitchTitle != null) return twitchTitle;
        }
        return "";
    }

    public String getPreferredGame() {
        // Same selection as getPreferredTitle, applied to game names. For example, when not
        // exactly one flag is set, defaultInfo is GAMECREDS, gamecredsGame is null and hitboxGame
        // is set, the hitbox game is returned.
        if (ToolUtils.exactlyOne(isTwitchOn(), isGamecredsOn(), isHitboxOn(), isUstreamOn(),
                isGamingliveOn())) {
            if (twitchGame != null && isTwitchOn())
                return twitchGame;
            else if (gamecredsGame != null && isGamecredsOn())
                return gamecredsGame;
            else if (hitboxGame != null && isHitboxOn())
                return hitboxGame;
            else if (ustreamGame != null && isUstreamOn())
                return ustreamGame;
            else if (gamingliveGame != null && isGamingliveOn())
                return gamingliveGame;
        } else {
            // falls through from the default platform to the following ones, twitch is the last resort
            switch (getDefaultInfo()) {
                // The cases have no break, so each falls into the next platform's check. The order
                // of these labels therefore fixes the fallback chain.
                case GAMECREDS: if (gamecredsGame != null) return gamecredsGame;
                case HITBOX: if (hitboxGame != null) return hitboxGame;
                case USTREAM: if (ustreamGame != null) return ustreamGame;
                case GAMINGLIVE: if (gamingliveGame != null) return gamingliveGame;
                    break;
                default: break;
            }
            if (twitchGame != null) return twitchGame;
        }
        return "";
    }

    public boolean isTwitchOn() {
        return twitchOn;
    }

    public boolean isGamecredsOn() {
        return gamecredsOn;
    }

    public boolean isHitboxOn() {
        return hitboxOn;
    }

    public boolean isUstreamOn() {
        return ustreamOn;
    }

    public boolean isGamingliveOn() {
        return gamingliveOn;
    }

    public String getTwitchTitle() {
        return twitchTitle;
    }

    public String getGamecredsTitle() {
        return gamecredsTitle;
    }

    public String getHitboxTitle() {
        return hitboxTitle;
    }

    public String getUstreamTitle() {
        return ustreamTitle;
    }

    public String getGamingliveTitle() {
        return gamingliveTitle;
    }

    public String getTwitchGame() {
        return twitchGame;
    }

    public String getGamecredsGame() {
        return gamecredsGame;
    }

    public String getHitboxGame() {
        return hitboxGame;
    }

    public String getUstreamGame() {
        return ustreamGame;
    }

    public String getGamingliveGame() {
        return gamingliveGame;
    }

    /**
     * Null games come back as "", and MIROTRO maps to the twitch game.
     */
    public String getGameFor(Platform platform) {
        String result;
        switch (platform) {
            case TWITCH: result = getTwitchGame(); break;
            case GAMECREDS: result = getGamecredsGame(); break;
            case HITBOX: result = getHitboxGame(); break;
            case USTREAM: result = getUstreamGame(); break;
            case GAMINGLIVE: result = getGamingliveGame(); break;
            default: result = getTwitchGame();
        }
        return result != null ? result : "";
    }

    public boolean isLive() {
        // Live when any platform flag is set, independent of the viewer counts.
        return twitchOn || gamecredsOn || hitboxOn || ustreamOn || gamingliveOn;
    }

    public String getOnOffStatus() {
        return isLive() ? "ON" : "OFF";
    }

    public String getStatusWithViewers() {
        String onOffStatus;
        if (isLive()) {
            int totalViewers = getTotalViewers();
            // A live streamer with zero counted viewers shows ON instead of 0. For example, 12
            // total viewers give "12".
            onOffStatus = totalViewers > 0 ? "" + totalViewers : "ON";
        }
        else {
            onOffStatus = "OFF";
        }
        return onOffStatus;
    }

    public String getSearchUrl(Platform platform) {
        // The base address stays the result if encoding fails.
        String url = "http://musicblog.example/";
        try {
            // The game is wrapped in quotes for an exact-phrase search and URL-encoded as UTF-8,
            // so Foo Bar becomes %22Foo+Bar%22. A missing game gives %22%22, because getGameFor
            // returns "" instead of null.
            url = "http://musicblog.example/?s=" + URLEncoder.encode("\"" + getGameFor(platform) + "\"",
                    "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}
        return url;
    }

    // green viewer count (or ON) when live on the platform, red OFF otherwise
    public CharSequence getStatusHtml(Platform platform) {
        boolean on;
        int viewers;
        // TWITCH and MIROTRO both fall to the default and show twitch status.
        switch (platform) {
            case GAMECREDS: on = isGamecredsOn(); viewers = getGamecredsViewers(); break;
            case HITBOX: on = isHitboxOn(); viewers = getHitboxViewers(); break;
            case USTREAM: on = isUstreamOn(); viewers = getUstreamViewers(); break;
            case GAMINGLIVE: on = isGamingliveOn(); viewers = getGamingliveViewers(); break;
            default: on = isTwitchOn(); viewers = getTwitchViewers(); break;
        }
        // A platform that is on but has zero viewers shows ON. fromHtml returns styled text, so
        // callers get spans rather than markup.
        return on
                ? Html.fromHtml("<small><font color=\"#07b735\">"
                        + (viewers > 0 ? "" + viewers : "ON") + "</font></small>")
                : Html.fromHtml("<small><font color=\"#9a1d0d\">OFF</font></small>");
    }

    // platform name followed by its status, for the drawer's player radios
    public CharSequence getPlatformLabel(Platform platform) {
        String name;
        switch (platform) {
            // GAMECREDS is labelled Dailymotion because its presence comes from dailymotion_id.
            // MIROTRO falls through to the Twitch label, matching getStatusHtml.
            case GAMECREDS: name = "Dailymotion"; break;
            case HITBOX: name = "Hitbox"; break;
            case USTREAM: name = "Ustream"; break;
            case GAMINGLIVE: name = "GamingLive"; break;
            default: name = "Twitch"; break;
        }
        // TextUtils.concat keeps the color spans from getStatusHtml, which plain string
        // concatenation would turn into unstyled text.
        return TextUtils.concat(name + " ", getStatusHtml(platform));
    }

    public void setTwitchTitle(String candidate) {
        // Trimming happens only after hasValue accepts the text, so input that is only whitespace
        // is stored as an empty string rather than null. The other title and game setters follow
        // the same rule.
        twitchTitle = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setGamecredsTitle(String candidate) {
        gamecredsTitle = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setHitboxTitle(String candidate) {
        hitboxTitle = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setUstreamTitle(String candidate) {
        ustreamTitle = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setTwitchGame(String candidate) {
        twitchGame = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setGamecredsGame(String candidate) {
        gamecredsGame = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setHitboxGame(String candidate) {
        hitboxGame = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setUstreamGame(String candidate) {
        ustreamGame = hasValue(candidate) ? candidate.trim() : null;
    }

    public void setTwitchOn(boolean twitchOn) {
        this.twitchOn = twitchOn;
    }

    public void setTwitchViewers(int viewers) {
        this.twitchViewers = viewers;
    }

    public void setGamecredsOn(boolean gamecredsOn) {
        this.gamecredsOn = gamecredsOn;
    }

    public void setGamecredsViewers(int gamecredsViewers) {
        this.gamecredsViewers = gamecredsViewers;
    }

    public void setHitboxOn(boolean hitboxOn) {
        this.hitboxOn = hitboxOn;
    }

    public void setHitboxViewers(int hitboxViewers) {
        this.hitboxViewers = hitboxViewers;
    }

    public void setUstreamOn(boolean ustreamOn) {
        this.ustreamOn = ustreamOn;
    }

    public void setUstreamViewers(int ustreamViewers) {
        this.ustreamViewers = ustreamViewers;
    }

    /**
     * Comparing rhs against lhs sorts by total viewers in descending order; for example, totals 5
     * and 12 put the streamer with 12 first. Integer.compareTo avoids the overflow that
     * subtracting the counts could cause.
     */
    private static class ViewersComparator implements Comparator<Streamer> {
        public int compareByViewers(Streamer lhs, Streamer rhs) {
            return Integer.valueOf(rhs.getTotalViewers()).compareTo(lhs.getTotalViewers());
        }

        @Override
        public int compare(Streamer lhs, Streamer rhs) {
            return compareByViewers(lhs, rhs);
        }
    }

    public static void sortStreamers(ArrayList<Streamer> source, ArrayList<Streamer> target,
                                        StreamType streamType) {
        // An empty source leaves target untouched instead of clearing it.
        if (!source.isEmpty()) {
            target.clear();
            ArrayList<Streamer> live = new ArrayList<Streamer>();
            ArrayList<Streamer> offline = new ArrayList<Streamer>();
            // A null streamType keeps every streamer. Otherwise the stored type text must equal
            // the enum's name.
            boolean shouldFilter = streamType != null;
            boolean shouldAdd;
            for (Streamer streamer : source) {
                if (shouldFilter)
                    shouldAdd = streamer.getStreamType().equals(streamType.name());
                else
                    shouldAdd = true;
                if (shouldAdd) {
                    // Pinned streamers go into target immediately, in source order, ahead of the
                    // live and offline groups, and are not ranked by viewers.
                    if (streamer.isPinned())
                        target.add(streamer);
                    else if (streamer.isLive())
                        live.add(streamer);
                    else
                        offline.add(streamer);
                }
            }
            // Collections.sort is stable, so live streamers with equal totals keep their source
            // order. Offline streamers are appended in source order without sorting.
            Collections.sort(live, new ViewersComparator());
            target.addAll(live);
            target.addAll(offline);
        }
    }

    private static void addStreamersFrom(ArrayList<Streamer> target, JSONArray streamers,
                                            StreamType streamType) {
        boolean shouldFilter = streamType != null;
        boolean shouldAdd;
        for (int i = 0; i < streamers.length(); i++) {
            try {
                // Non-object entries are skipped. The type filter reads the raw JSON with the same
                // LIVE default as the constructor, so entries that are filtered out are never
                // parsed.
                if (streamers.get(i) instanceof JSONObject) {
                    JSONObject streamerJson = streamers.getJSONObject(i);
                    if (shouldFilter)
                        shouldAdd = streamerJson.optString("stream_type", StreamType.LIVE.name())
                                .equals(streamType.name());
                    else
                        shouldAdd = true;
                    if (shouldAdd) {
                        Streamer streamer = parseStreamer(streamerJson);
                        // Entries missing live_name or live_url parse to null and are dropped.
                        if (streamer != null)
                            target.add(streamer);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean saveStreamers(Context context, JSONObject json) {
        boolean saved = false;
        try {
            // Both list and list_esport are required. If either is missing, the JSONException is
            // caught and false is returned without saving.
            JSONArray streamers = json.getJSONArray("list");
            JSONArray streamersEsport = json.getJSONArray("list_esport");
            for (int i = 0; i < streamersEsport.length(); i++) {
                try {
                    if (streamersEsport.get(i) instanceof JSONObject) {
                        JSONObject streamerJson = streamersEsport.getJSONObject(i);
                        // Each esport entry is tagged ESPORT and appended to the regular array.
                        // The single stored array then holds both types, and loadStreamers
                        // separates them by stream_type.
                        streamerJson.put("stream_type", StreamType.ESPORT.name());
                        streamers.put(streamerJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Saving happens only when the first entry parses as a Streamer. An empty array, or
            // one whose first entry lacks live_name or live_url, leaves the previous cache as it
            // was. Later entries are checked only when they are loaded.
            JSONObject firstStreamerJson = streamers.optJSONObject(0);
            if (firstStreamerJson != null &&
                    parseStreamer(firstStreamerJson) != null) {
                SharedPreferences.Editor prefsEditor =
                        context.getSharedPreferences("streamers", Context.MODE_PRIVATE).edit();
                prefsEditor.putString("streamers_json", streamers.toString());
                // commit writes synchronously, and its success flag becomes the return value.
                saved = prefsEditor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return saved;
    }

    public static boolean loadStreamers(ArrayList<Streamer> resultList, Context context,
                                            StreamType streamType) {
        ArrayList<Streamer> tempList = new ArrayList<Streamer>();
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("streamers", Context.MODE_PRIVATE);
            JSONArray streamers;
            // A cached string that is missing, empty or unparsable falls back to the bundled
            // streamers_json resource.
            String streamersStr = prefs.getString("streamers_json", null);
            if (streamersStr != null && !streamersStr.equals(""))
                try {
                    streamers = new JSONArray(streamersStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    streamers = null;
                }
            else
                streamers = null;
            if (streamers == null)
                streamers = new JSONArray(context.getString(R.string.streamers_json));
            addStreamersFrom(tempList, streamers, streamType);
            // This retry also covers a cache that parses but holds no streamers of the requested
            // type.
            if (tempList.isEmpty()) {
                // try default streamers to avoid empty streamers list
                streamers = new JSONArray(context.getString(R.string.streamers_json));
                addStreamersFrom(tempList, streamers, streamType);
            }
        } catch (Resources.NotFoundException | JSONException e) {
            e.printStackTrace();
        }
        // only update streamers when current list is different from loaded streamers
        boolean changed = false;
        // List equality uses Streamer.equals, which ignores live status. An unchanged
        // configuration therefore keeps the existing objects with their status, and the return
        // value tells callers whether the list was replaced.
        if (!resultList.equals(tempList)) {
            resultList.clear();
            resultList.addAll(tempList);
            changed = true;
        }
        return changed;
    }

    public static String joinTwitchNames(ArrayList<Streamer> streamers) {
        String result = "";
        for (Streamer streamer : streamers)
            result += streamer.getTwitchName() != null ? streamer.getTwitchName() + "," : "";
        // The loop leaves a comma after the last name, which the regex strips. For example,
        // streamers with names a and b and one without a name give "a,b," and then "a,b". With no
        // names the result is an empty string.
        result = result.replaceAll(",+$", "");
        return result;
    }

    public static String joinDailymotionIds(ArrayList<Streamer> streamers) {
        String result = "";
        for (Streamer streamer : streamers)
            result += streamer.getDailymotionId() != null ? streamer.getDailymotionId() + "," : "";
        // Same joining as joinTwitchNames, applied to dailymotion ids.
        result = result.replaceAll(",+$", "");
        return result;
    }

    public static String joinHitboxNames(ArrayList<Streamer> streamers) {
        String result = "";
        for (Streamer streamer : streamers)
            result += streamer.getHitboxName() != null ? streamer.getHitboxName() + "," : "";
        // Same joining as joinTwitchNames, applied to hitbox names.
        result = result.replaceAll(",+$", "");
        return result;
    }

    public static String joinUstreamIds(ArrayList<Streamer> streamers) {
        String result = "";
        for (Streamer streamer : streamers)
            result += streamer.getUstreamId() != null ? streamer.getUstreamId() + "," : "";
        // Same joining as joinTwitchNames, applied to ustream ids.
        result = result.replaceAll(",+$", "");
        return result;
    }

    public static ArrayList<String> getYtIds(ArrayList<Streamer> streamers) {
        ArrayList<String> result = new ArrayList<String>();
        // Streamers without a yt_ids array add nothing. Ids keep list order, and duplicates across
        // streamers are kept.
        for (Streamer streamer : streamers)
            if (streamer.getYtIdsList() != null)
                result.addAll(streamer.getYtIdsList());
        return result;
    }

    public static ArrayList<Streamer> fetchStreamers(Context context, StreamType streamType) {
        ArrayList<Streamer> streamerList = new ArrayList<Streamer>();
        // The change flag is ignored. Because the list starts empty, it ends up holding whatever
        // was loaded.
        loadStreamers(streamerList, context, streamType);
        return streamerList;
    }

    /**
     * Values are stored by name in stream_type, and LIVE is the default for entries without one.
     */
    public static enum StreamType {
        LIVE, ESPORT
    }

    @Override
    public int hashCode() {
        // Uses the same nineteen configuration fields as equals and leaves out the status fields,
        // so equal objects hash alike across status updates.
        int result = liveName != null ? liveName.hashCode() : 0;
        result = 31 * result + (twitchName != null ? twitchName.hashCode() : 0);
        result = 31 * result + (hitboxName != null ? hitboxName.hashCode() : 0);
        result = 31 * result + (ustreamId != null ? ustreamId.hashCode() : 0);
        result = 31 * result + (gamingliveName != null ? gamingliveName.hashCode() : 0);
        result = 31 * result + (gamecredsId != null ? gamecredsId.hashCode() : 0);
        result = 31 * result + (gamecredsChat != null ? gamecredsChat.hashCode() : 0);
        result = 31 * result + (siteChatUrl != null ? siteChatUrl.hashCode() : 0);
        result = 31 * result + (dailymotionId != null ? dailymotionId.hashCode() : 0);
        result = 31 * result + (liveUri != null ? liveUri.hashCode() : 0);
        result = 31 * result + (ts3Uri != null ? ts3Uri.hashCode() : 0);
        result = 31 * result + (facebookUri != null ? facebookUri.hashCode() : 0);
        result = 31 * result + (gplusUri != null ? gplusUri.hashCode() : 0);
        result = 31 * result + (defaultInfo != null ? defaultInfo.hashCode() : 0);
        result = 31 * result + (defaultPlayer != null ? defaultPlayer.hashCode() : 0);
        result = 31 * result + (defaultChat != null ? defaultChat.hashCode() : 0);
        result = 31 * result + (ytIds != null ? ytIds.hashCode() : 0);
        result = 31 * result + (streamType != null ? streamType.hashCode() : 0);
        result = 31 * result + (pinned ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check also returns false for null.
        if (!(o instanceof Streamer)) return false;

        Streamer streamer = (Streamer) o;

        // Only configuration fields are compared; live flags, viewers, titles and games play no
        // part, as loadStreamers relies on.
        if (pinned != streamer.pinned) return false;
        if (dailymotionId != null ? !dailymotionId.equals(streamer.dailymotionId)
                : streamer.dailymotionId != null)
            return false;
        if (defaultChat != streamer.defaultChat) return false;
        if (defaultInfo != streamer.defaultInfo) return false;
        if (defaultPlayer != streamer.defaultPlayer) return false;
        if (facebookUri != null ? !facebookUri.equals(streamer.facebookUri)
                : streamer.facebookUri != null)
            return false;
        if (gamecredsChat != null ? !gamecredsChat.equals(streamer.gamecredsChat)
                : streamer.gamecredsChat != null)
            return false;
        if (gamecredsId != null ? !gamecredsId.equals(streamer.gamecredsId)
                : streamer.gamecredsId != null)
            return false;
        if (gamingliveName != null ? !gamingliveName.equals(streamer.gamingliveName)
                : streamer.gamingliveName != null)
            return false;
        if (gplusUri != null ? !gplusUri.equals(streamer.gplusUri) : streamer.gplusUri != null)
            return false;
        if (hitboxName != null ? !hitboxName.equals(streamer.hitboxName)
                : streamer.hitboxName != null)
            return false;
        if (siteChatUrl != null ? !siteChatUrl.equals(streamer.siteChatUrl)
                : streamer.siteChatUrl != null)
            return false;
        if (liveName != null ? !liveName.equals(streamer.liveName) : streamer.liveName != null)
            return false;
        if (streamType != null ? !streamType.equals(streamer.streamType)
                : streamer.streamType != null)
            return false;
        if (ts3Uri != null ? !ts3Uri.equals(streamer.ts3Uri) : streamer.ts3Uri != null)
            return false;
        if (twitchName != null ? !twitchName.equals(streamer.twitchName)
                : streamer.twitchName != null)
            return false;
        if (liveUri != null ? !liveUri.equals(streamer.liveUri) : streamer.liveUri != null)
            return false;
        if (ustreamId != null ? !ustreamId.equals(streamer.ustreamId)
                : streamer.ustreamId != null)
            return false;
        if (ytIds != null ? !ytIds.equals(streamer.ytIds) : streamer.ytIds != null) return false;

        return true;
    }
}
