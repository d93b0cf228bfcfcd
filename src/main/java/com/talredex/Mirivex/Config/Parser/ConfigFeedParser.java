/*
 * Builds a Config from an XML config feed through SAX callbacks. startElement creates the current
 * Module, Buttons, Segment or Security object and sets the section flags. characters collects text
 * into one shared buffer. endElement uses those flags to choose which object receives the
 * collected text, then empties the buffer. endDocument drops the whole result if any closing tag
 * failed to parse. The parcel and cache overrides expose that same Config object.
 */
package com.talredex.Mirivex.Config.Parser;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Parser.BaseParser;
import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.Config.Model.Config;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Config.Model.Security;
import com.talredex.Mirivex.Config.Model.Segment;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigFeedParser extends BaseParser {
  private static final String TAG = "ConfigFeedParser";
  /**
   * Holds the text collected since the last closing tag. endElement resets it on every path,
   * including both catch blocks, so text never carries over into the next element.
   */
  private StringBuffer nodeData = new StringBuffer();
  /**
   * Section flags: each is set by the matching start tag and cleared by its closing tag in
   * endElement, and they decide which branch handles a child tag.
   */
  private boolean isInModules = false;
  private boolean isInButtons = false;
  private boolean isInSegment = false;
  private boolean isInPush;
  private boolean isInD2L;
  private boolean isInReminder;
  private boolean isInSecurity;
  private Config config;
  private Module module;
  private Buttons button;
  private Segment segment;
  private Security security;
  /**
   * Set only by a failure in endElement; exceptions in startElement are logged without setting it.
   */
  private boolean parseError;
  private boolean isChantAvailable;

  public ConfigFeedParser() {
  }

  public ConfigFeedParser(boolean isChantAvailable) {
    this.isChantAvailable = isChantAvailable;
  }


  public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes attr) throws SAXException {
    try {
      // Tags are compared case-insensitively here, so "module" and "MODULE" both open a module.
      if (localName.equalsIgnoreCase("CONFIG")) {
        config = new Config();
      } else if (localName.equalsIgnoreCase("MODULE")) {
        isInModules = true;
        module = new Module();
        // A missing or non-numeric "id" makes parseInt throw; the catch below only logs it, so the
        // module keeps its earlier fields.
        module.setId((Integer.parseInt(attr.getValue("id"))));
        module.setEnabled(attr.getValue("enabled").equals("1"));
        // A module counts as enabled only when its attribute is exactly "1" and ActivityPicker
        // also reports its id as accessible.
        if (module.isEnabled()) {
          module.setEnabled(ActivityPicker.isModuleAccessible(module.getId()));
        }
      } else if (!isInModules && !isInButtons && localName.equalsIgnoreCase("SECURITY")) {
        isInSecurity = true;
        security = new Security();
      } else if (isInSecurity) {
        if (localName.equalsIgnoreCase("GROUPSUBMIT")) {
          // A "parameters" value of "a,b" becomes the list [a, b]; a missing attribute throws and
          // is only logged.
          security.setGroupsubmitParams(Arrays.asList(attr.getValue("parameters").split(",")));
        } else if (localName.equalsIgnoreCase("PRIVATESUBMIT")) {
          security.setPrivateParams(Arrays.asList(attr.getValue("parameters").split(",")));
        } else if (localName.equalsIgnoreCase("PROTECTEDREQUEST")) {
          security.setProtectedReqParams(Arrays.asList(attr.getValue("parameters").split(",")));
        } else if (localName.equalsIgnoreCase("PROTECTEDSUBMIT")) {
          security.setProtectedSubParams(Arrays.asList(attr.getValue("parameters").split(",")));
        } else if (localName.equalsIgnoreCase("DIRECTORY")) {
          config.setDirectoryVisible(attr.getValue("visible").equals("true"));
          String filterFlag = attr.getValue("hasfilters");
          // A missing "hasfilters" attribute counts as empty, so the filter flag is false unless
          // the value is exactly "true".
          boolean filterPresent = !TextUtils.isEmpty(filterFlag) && filterFlag.equals("true");
          config.setDirectoryFilterOn(filterPresent);
        }
      } else if (localName.equalsIgnoreCase("BUTTON")) {
        isInButtons = true;
        button = new Buttons();
        button.setId(attr.getValue("id"));
      } else if (localName.equalsIgnoreCase("PUSH")) {
        isInPush = true;
      } else if (localName.equalsIgnoreCase("SEGMENT")) {
        // A segment object is created for any SEGMENT tag, but endElement adds it to the config
        // only while the push section is open.
        segment = new Segment();
        isInSegment = true;
      } else if (isInModules && localName.equalsIgnoreCase("FLOWSORT")) {
        // Without a "default" attribute, the module's default-in-flow value is left unchanged.
        if (attr.getValue("default") != null)
          module.setDefaultInFlow(attr.getValue("default").equals("1"));
      } else if (localName.equalsIgnoreCase("DESIRE2LEARN")) {
        config.setHasD2L(true);
        isInD2L = true;
      } else if (localName.equalsIgnoreCase("REMINDER")) {
        config.setHasReminder(true);
        isInReminder = true;
      }
    } catch (Exception e) {
      Log.e(TAG, "Exception at Start Element", e);
    }
  }

  public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
    try {
      // Trims the text and turns each "&amp;" into "&", so " a&amp;b " becomes "a&b".
      String data = nodeData.toString().trim().replaceAll("&amp;", "&");
      // Sections are tested in a fixed order: module, security, button, then top-level tags, then
      // push, D2L and reminder. A top-level name such as PRIMARY is therefore handled as config
      // data even inside a push block.
      if (isInModules) {
        //========================Parsing Module==============================
        if (localName.equalsIgnoreCase("MODNAME")) {
          module.setModuleName(data);
        } else if (localName.equalsIgnoreCase("ISINITIALCATEGORY")) {
          module.setInitialCategory(data.equals("1"));
        } else if (localName.equalsIgnoreCase("ISDISTRICT")) {
          module.setDistrict(data.equalsIgnoreCase("1"));
        } else if (localName.equalsIgnoreCase("LASTUPDATED")) {
          if (!TextUtils.isEmpty(data))
            module.setLastUpdated(Long.parseLong(data));
        } else if (localName.equalsIgnoreCase("DISPLAY")) {
          module.setDisplayName(data);
        } else if (localName.equalsIgnoreCase("SECURITY")) {
          module.setSecurity(data);
        } else if (localName.equalsIgnoreCase("FLOWSORT")) {
          // Non-digits are removed before parsing, so "12a" gives 12. Text with no digits gives
          // "", and parseInt then throws, which sets parseError.
          module.setFlowSort(Integer.parseInt(data.replaceAll("[^0-9]", "")));
        } else if (localName.equalsIgnoreCase("PRIMARYICON")) {
          module.setPrimaryicon(data);
        } else if (localName.equalsIgnoreCase("OPENEXTERNAL")) {
          module.setUseExternalBrowser(data.equalsIgnoreCase("1"));
        } else if (localName.equalsIgnoreCase("SECONDARYICON")) {
          module.setSecondaryicon(data);
        } else if (localName.equalsIgnoreCase("LISTSORT")) {
          module.setListSort(Integer.parseInt(data.replaceAll("[^0-9]", "")));
        } else if (localName.equalsIgnoreCase("FEEDURL")) {
          module.setFeedURL(data);
        } else if (localName.equals("MODULE")) {
          config.insertModules(module);
          isInModules = false;
        } else if (localName.equalsIgnoreCase("BASEMODULEID")) {
          module.setBasemoduleId(Integer.parseInt(data.replaceAll("[^0-9]", "")));
        } else if (localName.equalsIgnoreCase("SKIPDETAILS")) {
          module.setSkipDetails(data.equals("1"));
        }
      } else if (isInSecurity) {
        if (localName.equalsIgnoreCase("GROUPSUBMIT")) {
          security.setGroupSubmitLink(data);
        } else if (localName.equalsIgnoreCase("PRIVATESUBMIT")) {
          security.setPrivateLink(data);
        } else if (localName.equalsIgnoreCase("PRIVATEHELPURL")) {
          security.setPrivateHelpLink(data);
        } else if (localName.equalsIgnoreCase("PROTECTEDREQUEST")) {
          security.setProtectedReqLink(data);
        } else if (localName.equalsIgnoreCase("PROTECTEDSUBMIT")) {
          security.setProtectedSubmitLink(data);
        } else if (localName.equalsIgnoreCase("PROTECTEDREQUESTSTR")) {
          security.setProtectedReqStr(data);
        } else if (localName.equalsIgnoreCase("PROTECTEDRESPONSESTR")) {
          security.setProtectedResponseStr(data);
        } else if (localName.equalsIgnoreCase("SECURITY")) {
          isInSecurity = false;
          config.setSecurity(security);
        }
      } else if (isInButtons) {
        if (localName.equalsIgnoreCase("TEXT")) {
          button.setText(data);
        } else if (localName.equalsIgnoreCase("ICON")) {
          button.setIcon(data);
        } else if (localName.equalsIgnoreCase("SECURITY")) {
          button.setSecurity(data);
        } else if (localName.equalsIgnoreCase("TYPE")) {
          button.setType(Integer.parseInt(data.replaceAll("[^0-9]", "")));
        } else if (localName.equalsIgnoreCase("ORDER")) {
          button.setOrder(Integer.parseInt(data.replaceAll("[^0-9]", "")));
        } else if (localName.equalsIgnoreCase("MODULEID")) {
          // Unlike TYPE and ORDER, this value is parsed without removing non-digits, so any other
          // character fails the whole parse. AUTOSCROLL and STRICT behave the same way.
          button.setDupmoduleId(Integer.parseInt(data));
        } else if (localName.equalsIgnoreCase("SUBMODULEID")) {
          // A value that is not all digits is skipped without an error, leaving the submodule id
          // unchanged.
          if (!TextUtils.isEmpty(data) && TextUtils.isDigitsOnly(data)) {
            button.setSubmoduleId(Integer.parseInt(data.replaceAll("[^0-9]", "")));
          }
        } else if (localName.equalsIgnoreCase("LINK")) {
          button.setLink(data);
        } else if (localName.equalsIgnoreCase("AUTOSCROLL")) {
          button.setAutoscroll(Integer.parseInt(data));
        } else if (localName.equalsIgnoreCase("BUTTON")) {
          config.insertButtons(button);
          isInButtons = false;
        }
      } else if (localName.equalsIgnoreCase("GACODE")) {
        config.setGaAccountCode(data);
      } else if (localName.equalsIgnoreCase("APPNAME")) {
        config.setAppName(data);
      } else if (localName.equalsIgnoreCase("ISD")) {
        config.setIsd(data);
      } else if (localName.equalsIgnoreCase("APPTYPE")) {
        config.setAppType(data);
      } else if (localName.equalsIgnoreCase("ISCELSIUS")) {
        config.setCelsius(data.equalsIgnoreCase("1"));
      } else if (localName.equalsIgnoreCase("STRICT")) {
        config.setStrictLevel(Integer.parseInt(data));
      } else if (localName.equalsIgnoreCase("BADGEINDICATOR")) {
        config.setBadgeIndicatorOn(data.equalsIgnoreCase("1"));
      } else if (localName.equalsIgnoreCase("INSTANCEID")) {
        config.setInstanceID(data);
      } else if (localName.equalsIgnoreCase("INACTIVE")) {
        config.setInActive(data.equalsIgnoreCase("1"));
      } else if (localName.equalsIgnoreCase("GROUPFLAG")) {
        config.setGroupFlagOn(data.equalsIgnoreCase("1"));
      } else if (localName.equalsIgnoreCase("GROUPAPPTYPEFLAG")) {
        config.setGroupAppType(data);
      } else if (localName.equalsIgnoreCase("HASCATEGORY")) {
        config.setCategory(data.equalsIgnoreCase("1"));
      } else if (localName.equalsIgnoreCase("INACTIVETEXT")) {
        config.setInactiveText(data);
      } else if (localName.equalsIgnoreCase("INACTIVELINK")) {
        config.setInactiveLink(data);
      } else if (localName.equalsIgnoreCase("INACTIVEBUNDLEID")) {
        config.setInactiveBundleId(data);
      } else if (localName.equalsIgnoreCase("PRIMARY")) {
        if (data != null && !data.isEmpty()) {
          // An empty value leaves the UI unset; a number parseUI does not map stores null.
          config.setPrimaryUI(parseUI(Integer.parseInt(data)));
        }
      } else if (localName.equalsIgnoreCase("SECONDARY")) {
        if (data != null && !data.isEmpty()) {
          config.setSecondaryUI(parseUI(Integer.parseInt(data)));
        }
      } else if (localName.equalsIgnoreCase("CHANTMEDIA")) {
        config.setChantMedia(data);
      }//Parsing Push Segment Info
      else if (isInPush) {
        if (localName.equals("GCMPROJECTID")) {
          config.setPushId(data);
        } else if (localName.equals("ENABLED")) {
          config.setPushEnabled(data.equalsIgnoreCase("true"));
          // Also writes the flag to the shared preferences under "PushEnabled" right away, even if
          // a later error makes endDocument discard the config.
          ApplicationController.getPrefs().edit().putBoolean("PushEnabled",config.isPushEnabled()).apply();
        } else if (isInSegment) {
          if (localName.equals("ID")) {
            segment.setId(data);
          } else if (localName.equals("TITLE")) {
            segment.setTitle(data);
          } else if (localName.equals("SEGMENT")) {
            isInSegment = false;
            config.addPushSegment(segment);
          }
        } else if (localName.equals("PUSH")) {
          isInPush = false;
        }
      } else if (isInD2L) {
        if (localName.equals("HOSTURL")) {
          config.setD2lHostUrl(data);
        } else if (localName.equals("APPID")) {
          config.setD2lAppId(data);
        } else if (localName.equals("APPKEY")) {
          config.setD2lAppKey(data);
        } else if (localName.equalsIgnoreCase("DESIRE2LEARN")) {
          isInD2L = false;
        }
      } else if (isInReminder) {
        if (localName.equals("REMINDERTITLE")) {
          config.setReminderTitle(data);
        } else if (localName.equals("REMINDERTEXT")) {
          config.setReminderText(data);
        } else if (localName.equals("REMINDERDATE")) {
          config.setReminderDate(data);
        } else if (localName.equals("REMINDERLINK")) {
          config.setReminderLink(data);
        } else if (localName.equalsIgnoreCase("REMINDER")) {
          isInReminder = false;
        }
      }
      nodeData.setLength(0);
    } catch (NumberFormatException e) {
      parseError = true;
      Log.e(TAG, "Exception at End Element", e);
      nodeData.setLength(0);
    } catch (Exception e) {
      parseError = true;
      Log.e(TAG, "Exception at End Element" + e.getMessage());
      nodeData.setLength(0);
    }
  }

  /**
   * After any endElement failure, the module list is cleared and config set to null, so
   * getParsedData and getModelData return null instead of a partial config.
   */
  public void endDocument() throws SAXException {
    super.endDocument();
    if (parseError) {
      config.getModules().clear();
      config = null;
    }
  }

  /**
   * SAX may split one text node across several calls, so each chunk is appended, not stored on its
   * own.
   */
  public void characters(final char[] ac, final int i, final int j) {
    try {
      nodeData.append(ac, i, j);
    } catch (Exception e) {
      Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
    }
  }

  /**
   * Null until a CONFIG tag is seen, and null again after a failed parse.
   */
  public Config getParsedData() {
    return config;
  }

  @Override
  public Parcelable.Creator getModelCreator() {
    return Config.CREATOR;
  }

  @Override
  public Parcelable getModelData() {
    return config;
  }

  @Override
  public ParcelType getParcelType() {
    return ParcelType.TYPE_PARCELABLE;
  }

  @Override
  public void setModelData(Parcelable modelData) {
    if (modelData != null) {
      this.config = (Config) modelData;
    }
  }

  @Override
  public String getCacheFileName() {
    return "Config";
  }

  @Override
  public List<? extends Parcelable> getModelList() {
    return null;
  }

  @Override
  public boolean isToCache() {
    return true;
  }

  /**
   * Maps the numeric layout code from PRIMARY or SECONDARY to a UI name. For example, 3 gives
   * "grid" and 10 gives "grid2", while 7, 0 and any other unlisted code give null.
   */
  public String parseUI(int controlType) {
    String uiType = null;
    if (controlType == 1) {
      uiType = "coverflow";
    } else if (controlType == 2) {
      uiType = "list1";
    } else if (controlType == 3) {
      uiType = "grid";
    } else if (controlType == 4) {
      uiType = "curve";
    } else if (controlType == 5) {
      uiType = "list2";
    } else if (controlType == 6) {
      uiType = "vertical_curve";
    } else if (controlType == 8) {
      uiType = "slide";
    } else if (controlType == 9) {
      uiType = "list_ui";
    } else if (controlType == 10) {
      uiType = "grid2";
    }
    return uiType;
  }


}
