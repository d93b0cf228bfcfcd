/*
 * Builds a list of Group objects, each with its Member list, from SAX parse events. startElement
 * creates groups and members from tag attributes and links each into the current group. characters
 * buffers text, and endElement writes the trimmed buffer into the field picked by tag name and by
 * whether a MEMBER is open, then empties the buffer. getData returns the accumulated list.
 */
package com.talredex.Mirivex.Groups.Parser;

import android.util.Log;

import com.talredex.Mirivex.Groups.Model.Group;
import com.talredex.Mirivex.Groups.Model.Member;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * Class for parsing the GroupFeed
 *
 */

public class GroupFeedParser extends DefaultHandler {

	/**
	 * Text gathered since the last end tag; characters may deliver one element's text in several
	 * chunks, so it is appended and only read and reset in endElement.
	 */
	private StringBuffer nodeData;
	/**
	 * While true, IMAGE and ISERVGUID values go to the current member instead of the group.
	 */
	private boolean isInMember;
	private Member member;
	private Group group;
	private boolean isInGroup;
	/**
	 * Every GROUP seen, in document order; this same list is what getData returns.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();
	private ArrayList<Member> members;

	public GroupFeedParser() {
		nodeData = new StringBuffer();
		isInMember = false;
		isInGroup = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		try {
			if (localName.equals("GROUP")) {
				isInGroup = true;
				group = new Group();
				group.setGroupID(attributes.getValue("groupId"));
				group.setDiscussionID(attributes.getValue("discussionId"));
				// Added before its children are parsed; later setters fill in this same object.
				groups.add(group);
			} else if (localName.equalsIgnoreCase("MEMBERS")) {
				members = new ArrayList<Member>();
				// Later MEMBER tags add to this list, so a MEMBER with no MEMBERS before it finds
				// members null, and the add throws and is only logged.
				group.setMembers(members);
			}

			else if (localName.equals("MEMBER")) {
				isInMember = true;
				member = new Member();
				member.setId(attributes.getValue("id"));
				members.add(member);
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so bad input leaves partly filled objects
			// instead of stopping the parse.
			Log.e(getClass().getSimpleName(), " :rasied in startElement().."
					+ e.toString());
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			String tempVal = nodeData.toString().trim();
			if (isInGroup) {
				if (isInMember) {

					if (localName.equalsIgnoreCase("MEMBERNAME")) {
						member.setName(tempVal);
					}

					else if (localName.equalsIgnoreCase("IMAGE")) {
						member.setUrlToImage(tempVal);

					} else if (localName.equalsIgnoreCase("ISERVGUID")) {
						member.setIservID(tempVal);

					}
				} else {
					if (localName.equalsIgnoreCase("GROUPNAME")) {
						group.setName(tempVal);
					} else if (localName.equalsIgnoreCase("DESCRIPTION")) {
						group.setDescription(tempVal);
					} else if (localName.equalsIgnoreCase("IMAGE")) {
						group.setUrlToImage(tempVal);
					} else if (localName.equalsIgnoreCase("ISERVGUID")) {
						group.setIservGUID(tempVal);
					}

				}
			}
			// Flags are cleared only after the setters above, so a closing tag is still handled as
			// inside its element.
			if (localName.equals("MEMBER")) {
				isInMember = false;
			}

			else if (localName.equals("GROUP")) {
				isInGroup = false;
			}
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					" :raised in endElement()" + e.toString());

		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(),
					" :raised in characters()..." + e.toString());

		}
	}

	public ArrayList<Group> getData() {
		return groups;
	}
}
