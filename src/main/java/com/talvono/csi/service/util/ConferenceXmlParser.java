/*
 * Turns a conference-info XML notification into a NotifyData using SAX. parse builds a fresh
 * handler. As each element opens, startElement appends a dot and the lowercased local name to
 * mItemName, so the path of open elements can be compared whole against the path constants.
 * characters collects text and reads it by that path, filling the subject and the per-user fields.
 * A user start resets the per-user fields, nested elements fill them, and the user end copies them
 * into one UserUpdate. Parse errors are printed, and whatever was gathered so far is returned.
 */
package com.talvono.csi.service.util;

import com.talvono.csi.shared.model.CsiParticipant;
import com.talvono.csi.shared.model.NotifyData;
import com.talvono.csi.shared.model.UserUpdate;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for conference-info XML.
 */
public final class ConferenceXmlParser extends DefaultHandler {

    private static final String TAG = "ConferenceXmlParser";

    private static final String ROOT = "";

    // .conference-info
    private static final String CONFERENCE_INFO = ROOT + ".conference-info";
    private static final String ATR_CONFERENCE_STATE = "state";
    private static final String VAL_CONFERENCE_STATE_FULL = "full";
    private static final String CONFERENCE_DESCRIPTION = CONFERENCE_INFO + ".conference-description";
    private static final String SUBJECT = CONFERENCE_DESCRIPTION + ".subject";
    /**
     * A path matches only at exactly this nesting: a user element inside users, inside the element
     * that CONFERENCE_INFO matches.
     */
    private static final String USER = CONFERENCE_INFO + ".users.user";
    private static final String ATR_USER_STATE = "state";
    private static final String VAL_USER_STATUS_CONNECTED = "connected";
    private static final String VAL_USER_STATUS_PENDING = "pending";
    private static final String ATR_USER_ENTITY = "entity";
    private static final String USER_ETYPE = USER + ".etype";   // to get user type
    private static final String VAL_HOST_CAPABLE = "gpmanage";   // user type that can act as host
    private static final String USER_STATUS = USER + ".endpoint.status";  // to get user's status(contacting, online, etc)
    private static final String DISCONNECTION_METHOD = USER +
            ".endpoint.disconnection-method"; // to get user disconnection method
    private static final String ROLES_ENTRY = USER + ".roles.entry";  // to get user's roles (chairman, etc)
    private static final String VAL_ROLE_CHAIRMAN = "chairman";

    /**
     * Dotted path of the open elements, e.g. ".conference-info.users.user" inside a user;
     * startElement appends a segment and endElement removes it.
     */
    private StringBuilder mItemName = new StringBuilder();
    // text collected so far for the currently open element
    private final StringBuilder mText = new StringBuilder();
    /**
     * The result that parse returns; each parser instance fills exactly one.
     */
    private NotifyData mNotification = new NotifyData();
    // variables used when parsing <user>
    private int mCurrentAvailablility = 0;
    private String mCurrentState = "";
    private String mCurrentDisconnectionMethod = "";
    /**
     * Becomes true once any etype text arrives, whatever its value, so a user without etype can be
     * told apart from one that is not host capable.
     */
    private boolean mCurrentHasHostCapableInfo = false;
    private boolean mCurrentHostCapable = false;
    private CsiParticipant mCurrentParticipant = null;
    private boolean mCurrentParticipantIsHost = false;

    /**
     * Private, so only parse creates instances and each parse gets its own state.
     */
    private ConferenceXmlParser() {
    }

    public static NotifyData parse(final String notifyXml) {
        ConferenceXmlParser handler = new ConferenceXmlParser();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX supply localName, which the path is built from;
            // prefixes never appear in paths.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Never resolve external entities.
            xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            xmlReader.setContentHandler(handler);
            InputSource inputSource = new InputSource(new StringReader(notifyXml));
            xmlReader.parse(inputSource);
        } catch (Exception e) {
            // Failures are only printed. The NotifyData still holds what was parsed before the
            // error, e.g. updates for users that had already closed.
            e.printStackTrace();
        }
        return handler.mNotification;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Locale.US keeps the lowercasing independent of the default locale, so Conference-Info
        // matches as well.
        mItemName.append('.').append(localName.toLowerCase(Locale.US));
        // Restarts the text buffer so the new element's text is not prefixed by its parent's text.
        mText.setLength(0);
        final String currentName = mItemName.toString();
        if (currentName.equals(CONFERENCE_INFO)) {
            // Only the exact, case-sensitive value full sets the flag; any other value leaves it
            // as NotifyData has it.
            if (VAL_CONFERENCE_STATE_FULL.equals(attributes.getValue(ATR_CONFERENCE_STATE))) {
                mNotification.mIsFullNotify = true;
            }
        } else if (currentName.equals(USER)) {
            mCurrentParticipant = ParticipantUtils.makeParticipant(attributes.getValue(ATR_USER_ENTITY));
            mCurrentState = attributes.getValue(ATR_USER_STATE);
            // Resetting every per-user field keeps a user that lacks, say, an etype element from
            // inheriting the previous user's values.
            mCurrentDisconnectionMethod = "";
            mCurrentHasHostCapableInfo = false;
            mCurrentHostCapable = false;
            mCurrentParticipantIsHost = false;
            mCurrentAvailablility = 0;
        }
    }

    /**
     * SAX may deliver one text node in several chunks. Chunks are collected and each value is
     * evaluated against the whole text received so far for the element.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Worked example: status text delivered as "conn" then "ected" sets availability to 0
        // after the first chunk and to 1 after the second, because the second check sees
        // "connected".
        mText.append(ch, start, length);
        final String text = mText.toString();
        final String currentName = mItemName.toString();
        if (currentName.equals(USER_STATUS)) {
            final String available = text.toLowerCase(Locale.US);

            if (available.equals(VAL_USER_STATUS_PENDING)) {
                mCurrentAvailablility = 2;
            } else  if (available.equals(VAL_USER_STATUS_CONNECTED)) {
                mCurrentAvailablility = 1;
            } else {
                mCurrentAvailablility = 0;
            }
        } else if (currentName.equals(USER_ETYPE)) {
            final String hostCapable = text.toLowerCase(Locale.US);
            mCurrentHostCapable = hostCapable.equals(VAL_HOST_CAPABLE);
            // Set notification status to indicate we should update host capable status.
            mCurrentHasHostCapableInfo = true;
        } else if (currentName.equals(DISCONNECTION_METHOD)) {
            mCurrentDisconnectionMethod = text;
        } else if (currentName.equals(ROLES_ENTRY)) {
            final String role = text.toLowerCase(Locale.US);
            // Once any roles entry equals chairman, the user stays host; later entries never clear
            // the flag.
            if (role.equals(VAL_ROLE_CHAIRMAN)) {
                mCurrentParticipantIsHost = true;
            }
        } else if (currentName.equals(SUBJECT)) {
            // Overwritten on each chunk with the whole text so far, so the last write holds the
            // full subject.
            mNotification.mSubject = text;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        mText.setLength(0);
        final String currentName = mItemName.toString();
        // A closing user appends one UserUpdate, so the updates keep document order.
        if (currentName.equals(USER)) {
            final UserUpdate update = new UserUpdate(mCurrentParticipant, mCurrentDisconnectionMethod);
            update.mParticipantAvailability = mCurrentAvailablility;
            update.mParticipantState = mCurrentState;
            update.mIsHostCapable = mCurrentHostCapable;
            update.mShouldUpdateHostCapble = mCurrentHasHostCapableInfo;
            update.mIsHost = mCurrentParticipantIsHost;
            mNotification.mUpdates.add(update);
        }
        // Example: closing users with path .conference-info.users finds the last dot, takes
        // "users" and deletes from that dot, leaving .conference-info.
        final int npos = currentName.lastIndexOf('.');
        final String lastName = currentName.substring(npos + 1);
        if (lastName.equals(localName)) {
            mItemName.delete(npos, mItemName.length());
        }
    }
}
