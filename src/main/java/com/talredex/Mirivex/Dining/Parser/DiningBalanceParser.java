/*
 * Builds one Balance from an XML feed through SAX callbacks. A "balances" start tag creates the
 * model and characters collects element text. Each matching end tag copies that text into one of
 * three balance fields before the buffer is cleared. The result is handed out through
 * getModelData, and isToCache returns false, unlike the cache name it reports.
 */
package com.talredex.Mirivex.Dining.Parser;

import android.os.Parcelable;

import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.Dining.Model.Balance;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiningBalanceParser extends BaseParser {
    private Balance balance;
    private StringBuffer nodeData = new StringBuffer();
    /**
     * Set on the first "balances" start tag and never cleared, so fields are filled only from end
     * tags that come after that tag.
     */
    private boolean isInsideBalance;
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
        if (localName.equalsIgnoreCase("balances")) {
            balance = new Balance();
            isInsideBalance = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (isInsideBalance) {
            if (localName.equalsIgnoreCase("eagle_bucks")) {
                balance.setEagleBucks(nodeData.toString());
            } else if (localName.equalsIgnoreCase("sodexo_bucks")) {
                balance.setSodexoBucks(nodeData.toString());
            } else if (localName.equalsIgnoreCase("meals")) {
                balance.setMeals(nodeData.toString());
            }
        }
        // Cleared after every end tag, matched or not, so each element's value holds only text
        // seen since the previous end tag.
        nodeData.setLength(0);
    }
    
    /**
    *
    * get the text value for node
    * */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }

    @Override
    public Parcelable.Creator getModelCreator() {
        return Balance.CREATOR;
    }

    @Override
    public List<? extends Parcelable> getModelList() {
        return null;
    }

    @Override
    public Parcelable getModelData() {
        return balance;
    }

    @Override
    public void setModelData(Parcelable data) {
        // Throws ClassCastException if the data is not a Balance.
        balance = (Balance) data;
    }

    @Override
    public ParcelType getParcelType() {
        return null;
    }

    @Override
    public String getCacheFileName() {
        return "balance";
    }

	@Override
	public boolean isToCache() {
		return false;
	}
}
