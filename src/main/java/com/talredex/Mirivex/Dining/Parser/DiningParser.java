/*
 * Turns a dining XML feed into a Dining tree with SAX: places hold up to three nested folder
 * levels, and folders hold recipe items. startElement creates each model object from tag
 * attributes and records the innermost open folder in currentFolder. endElement fills item fields
 * from buffered text and, on closing tags, attaches each object to its parent, so a child is
 * linked only when its own end tag arrives. The flags isInPlace and isInItem decide which end-tag
 * names are checked. The finished Dining comes from getModelData, with caching on under the name
 * "dining".
 */
package com.talredex.Mirivex.Dining.Parser;

import android.os.Parcelable;
import android.util.Log;

import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.Dining.Model.Dining;
import com.talredex.Mirivex.Dining.Model.Dining.DiningPlace;
import com.talredex.Mirivex.Dining.Model.Dining.Folder;
import com.talredex.Mirivex.Dining.Model.Dining.RecipeItem;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiningParser extends BaseParser
{
    private static final String TAG                             = "ConfigFeedParser";
    private StringBuffer nodeData                               = new StringBuffer();;
    private Dining dining;
    private DiningPlace diningPlace;
    private RecipeItem item;
    /**
     * Innermost folder whose start tag has been seen and whose end tag has not; items attach here,
     * and it is null after folder1 closes.
     */
    private Folder currentFolder;
    /**
     * One slot per folder depth; a folder is attached to its parent at its end tag, before the
     * next folder of that depth replaces it here.
     */
    private Folder folder1;
    private Folder folder2;
    private Folder folder3;
    private static final String FIELD                           = "field";
    private static final String COST                            = "cost";
    private static final String CATEGORIES                      = "categories";
    private static final String CATEGORY                        = "category";
    private static final String NAME                            = "name";
    private static final String DESCRIPTION                     = "description";
    private static final String FOLDER1                         = "folder1";
    private static final String FOLDER2                         = "folder2";
    private static final String FOLDER3                         = "folder3";
    private static final String PAYMENTS                        = "payments";
    private static final String PAYMENT                         = "payment";
    private static final String ITEM                            = "item";
    private static final String SECTION                         = "section";
    private static final String MENU                            = "menu";
    private static final String DINING                          = "dining";
    private static final String PLACES                          = "places";
    private static final String PLACE                           = "place";
    private static final String ISERVGUID                       = "iservguid";
    private static final String SORT                            = "sort";
    private static final String LINK                            = "link";
    private boolean isInPlace;
    private boolean isInItem;

    public DiningParser()
    {

    }

    @Override
    public void startDocument() throws SAXException
    {

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        try
        {
            nodeData.append(ch, start, length);
        }
        catch (Exception e)
        {
                Log.e(getClass().getSimpleName(), " :raised in characters()..."+e.toString());
        }
    }

    @Override
    public void endDocument() throws SAXException
    {

    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        // Inside an item only item field names are matched, ignoring case; place and folder end
        // tags are not checked until the item's end tag clears isInItem.
        if(isInItem)
        {
            if (localName.equalsIgnoreCase(ISERVGUID)) {
                item.setiServGuid(nodeData.toString());
            } else if (localName.equalsIgnoreCase(COST)) {
                item.setCost(nodeData.toString());
            } else if (localName.equalsIgnoreCase(NAME)) {
                item.setName(nodeData.toString());
            } else if (localName.equalsIgnoreCase(DESCRIPTION)) {
                item.setDescription(nodeData.toString());
            } else if (localName.equalsIgnoreCase(CATEGORY)) {
                item.setCategory(nodeData.toString());
            } else if (localName.equalsIgnoreCase(ITEM)) {
                if (currentFolder != null) {
                    // The item joins the innermost open folder, e.g. an item inside a folder2
                    // within a folder1 is added to that folder2.
                    currentFolder.addItem(item);
                }
                isInItem = false;
            }
        } else if(isInPlace) {
            // Place and folder tags are compared case-sensitively, unlike the item fields above.
            if (localName.equals(PLACE)) {
                    dining.addPlace(diningPlace);
                    isInPlace = false;
            } else if (localName.equals(FOLDER3)) {
                // Closing a folder attaches it to its parent and moves currentFolder one level
                // out, so items after a nested folder go to the parent; closing folder1 sets it to
                // null.
                folder2.addFolder(folder3);
                currentFolder = folder2;
            } else if (localName.equals(FOLDER2)) {
                folder1.addFolder(folder2);
                currentFolder = folder1;
            } else if (localName.equals(FOLDER1)) {
                diningPlace.addFolder(folder1);
                currentFolder = null;
            }
        }

        // Reset utility
        nodeData.setLength(0);
    }

    @SuppressWarnings("unused")
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
    {
        if (localName.equals(DINING)) {
            dining = new Dining();
        } else if (localName.equals(PLACE)) {
            diningPlace = new DiningPlace();
            isInPlace = true;
            // The place's guid and name come from its attributes, not from child elements.
            diningPlace.setiServGuid(attributes.getValue(ISERVGUID));
            diningPlace.setName(attributes.getValue(NAME));
        } else if (localName.equals(FOLDER1)) {
            folder1 = new Folder();

            setFolderProperties(folder1, attributes); // Set Folder Properties

            currentFolder = folder1;
        } else if (localName.equals(FOLDER2)) {
            // Opening a sub-folder marks the enclosing folder as having sub-folders, so a folder1
            // (or folder2 below) must already be open.
            folder1.setHasSubFolder(true);

            folder2 = new Folder(); // Start case folder2

            setFolderProperties(folder2, attributes); // Set Folder Properties

            currentFolder = folder2;
        } else if (localName.equals(FOLDER3)) {
            folder2.setHasSubFolder(true);

            folder3 = new Folder(); // Start case folder3

            setFolderProperties(folder3, attributes); // Set Folder Properties

            currentFolder = folder3;
        } else if (localName.equals(ITEM)) {
            isInItem = true;
            // Items are flagged on the innermost open folder, which an enclosing folder tag must
            // have set.
            currentFolder.setHasItems(true);
            item = new RecipeItem();
        }
    }

    /**
     * Copies link, name, sort and guid attributes onto a folder; sort must be integer text, e.g.
     * sort="3" gives 3, since Integer.parseInt throws NumberFormatException on a missing or
     * non-numeric value.
     */
    private void setFolderProperties(Folder folder, Attributes attr) {
        folder.setFolderLink(attr.getValue(LINK));
        folder.setFolderName(attr.getValue(NAME));
        folder.setFolderSort(Integer.parseInt(attr.getValue(SORT)));
        folder.setiServGuid(attr.getValue(ISERVGUID));
    }

    @Override
    public ParcelType getParcelType()
    {
        return ParcelType.TYPE_PARCELABLE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Parcelable.Creator getModelCreator()
    {
        return Dining.CREATOR;
    }

    @Override
    public List<? extends Parcelable> getModelList()
    {
        return null;
    }

    @Override
    public Parcelable getModelData()
    {
        return dining;
    }

    @Override
    public void setModelData(Parcelable data)
    {
        dining = (Dining) data;
    }

    /**
     * Returns the same object as getModelData, typed as Dining.
     */
    public Dining getDiningData()
    {
        return dining;
    }

    @Override
    public String getCacheFileName()
    {
        return "dining";
    }

	@Override
	public boolean isToCache() {
		return true;
	}
}
