/*
 * SAX handler that tracks whether parsing is inside a channel and an item, and buffers character
 * data inside items. On each closing title within an item, it renders the buffer from HTML and
 * appends it to the forum task's forumLines.
 */
package pl.mirotro.live;

import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Collects the item titles of the forum RSS channel.
class ForumRssHandler extends DefaultHandler
        {
        boolean inTitle = false;
        String titleText = "";
        boolean inChannel = false;
        boolean inItem = false;
        final ForumFeedTask forumTask;

        ForumRssHandler(ForumFeedTask forumTask)
            {
            super();
            this.forumTask = forumTask;
            }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException
            {
            super.characters(ch, start, length);
            // characters may arrive in several chunks for one text node, so chunks are appended,
            // not assigned.
            if (inTitle) titleText += new String(ch, start, length);
            }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
            {
            super.endElement(uri, localName, qName);
            if (inItem) {
                // Any closing tag inside an item stops buffering; only a closing title adds the
                // buffered text.
                inTitle = false;
                if (localName.equalsIgnoreCase("title")) {
                    forumTask.fetcher.fragment.forumLines.add(Html.fromHtml(titleText));
                }
            }
            if (inChannel && localName.equalsIgnoreCase("item")) {
                inItem = false;
            }
            if (localName.equalsIgnoreCase("channel")) {
                inChannel = false;
            }
            }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
            {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equalsIgnoreCase("channel")) {
                inChannel = true;
            }
            if (inChannel && localName.equalsIgnoreCase("item")) {
                inItem = true;
            }
            // Every opening tag inside an item, the item tag included, resets the buffer. Only
            // text after the most recent opening tag is kept, so for <title>A</title> the buffer
            // holds just A when title closes.
            if (inItem) {
                inTitle = true;
                titleText = "";
            }
            }
        }
