/*
 * Parses share settings from XML into a ShareData model through SAX callbacks. Character data
 * collects in a buffer, and each recognised end tag stores the trimmed buffer in a model field or
 * in the tagline. The buffer is then cleared. A ShareData instance exists only after a share
 * element opens, so every mapped end tag and endDocument depend on one having been seen first. At
 * the end of the document, the email body is extended with Android and iOS download links built
 * from the link value, followed by the tagline.
 */
package com.talredex.Mirivex.GlobalShare.Parser;

import android.os.Parcelable;
import android.util.Log;

import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser class to parse twitter/email/fb share information
 */
public class ShareParser extends BaseParser {

	/**
	 * All xml tags- referenced from document used for parsing are defined for
	 * various string values that have to be retrieved from tags.
	 */
	private static final String TAG_BODY = "body";
	private static final String TAG_SHARE = "share";
	private static final String TAG_LINK = "link";
	private static final String TAG_ICON = "icon";
	private static final String TAG_TWITTERSHARE_TEXT = "twitterShareText";
	private static final String TAG_TAGLINE = "tagline";
	private static final String TAG_SUBJECT = "subject";

	/**
	 * SAX may call characters several times for one element, so text is appended here. The buffer
	 * is only emptied at an end tag, which means text before a start tag is also kept, and trim
	 * removes the whitespace between tags.
	 */
	private StringBuffer data = new StringBuffer();

	private ShareData shareData;
	private String tagline;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(TAG_SHARE))
			shareData = new ShareData();
	}

	@Override
	public void endDocument() throws SAXException {
		// The iOS link is the Android link with "/android/" removed. For example,
		// "x/app/android/id" becomes "x/appid". The body set from the body tag gains both links
		// and the tagline.
		String emailbody = shareData.getEmailBody() + "\n\nClick below to download the app:\n\nFor Android: " + shareData.getUrlResource() +"\n\nFor IOS: " + shareData.getUrlResource().replace("/android/", "")+ "\n\n" + tagline;
		shareData.setEmailBody(emailbody);
				
		Log.d("ShareParser"," Body "+ shareData.getEmailBody()+" des "+shareData.getDescription()+" link "+shareData.getUrlResource());
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(TAG_SUBJECT))
			shareData.setEmailSubject(data.toString().trim());
		
		else if (localName.equals(TAG_BODY)) {
			// The same body text is also used as the description, and the description keeps this
			// plain form while the email body is extended at endDocument.
			shareData.setEmailBody(data.toString().trim());
			shareData.setDescription(data.toString().trim());
			}
		
		else if (localName.equals(TAG_TAGLINE))
			tagline = data.toString().trim();
		
		else if (localName.equals(TAG_TWITTERSHARE_TEXT))
			shareData.setTwitterMessage(data.toString().trim());
		
		else if (localName.equals(TAG_ICON))
			shareData.setUrlImgThumbnail(data.toString().trim());
		
		else if (localName.equals(TAG_LINK))
			shareData.setUrlResource(data.toString().trim());
		
		// Clearing the buffer stops this element's text from leaking into the next element's
		// value.
		data.setLength(0);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		data.append(ch, start, length);
	}

	@Override
	public ParcelType getParcelType() {
		return ParcelType.TYPE_PARCELABLE;
	}

	@Override
	public List<? extends Parcelable> getModelList() {
		return null;
	}

	@Override
	public Parcelable.Creator getModelCreator() {
		return ShareData.CREATOR;
	}

	@Override
	public Parcelable getModelData() {
		return shareData;
	}

	@Override
	public void setModelData(Parcelable data) {
		this.shareData = (ShareData) data;
	}

	public ShareData getShareData() {
		return shareData;
	}

	@Override
	public String getCacheFileName() {
		return "ShareData";
	}

	@Override
	public boolean isToCache() {
		return true;
	}
}
