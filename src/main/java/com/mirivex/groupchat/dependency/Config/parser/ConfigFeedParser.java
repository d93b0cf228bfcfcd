/*
 * Builds one Config object from a config XML feed as a SAX handler. characters collects element
 * text into a shared buffer, and startElement creates the Config, Module, Security and Segment
 * objects and reads attributes. endElement trims the buffered text, stores it on whichever object
 * the current flags point to, then empties the buffer. Boolean flags are set by an opening tag and
 * cleared by the matching closing tag. Any exception while closing an element marks the parse as
 * failed, and endDocument then empties the module list and drops the Config.
 */
package com.mirivex.groupchat.dependency.Config.parser;

import android.os.Parcelable;
import android.util.Log;

import com.mirivex.groupchat.dependency.Common.Parser.BaseParser;
import com.mirivex.groupchat.dependency.Config.model.Config;
import com.mirivex.groupchat.dependency.Config.model.Module;
import com.mirivex.groupchat.dependency.Config.model.Security;
import com.talredex.Mirivex.Config.Model.Segment;
import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigFeedParser extends BaseParser {
	private static final String TAG = "ConfigFeedParser";
	/**
	 * Collects text across characters calls, which may deliver one element's text in several
	 * pieces; endElement reads it and then resets it.
	 */
	private StringBuffer nodeData;
	/**
	 * True from a MODULE start to its end. While it is set, a SECURITY tag is read as the module's
	 * text value rather than as the start of the Security section.
	 */
	private boolean isInModules = false;
	private boolean isInSecurity;
    private boolean isInD2L;
    private boolean isInReminder;
    private boolean isInPush;
    private boolean isInSegment = false;
	private Module module;
	private Security security;
	private Config config;
    private Segment segment;

	/**
	 * Set by any exception in endElement. Exceptions in startElement are only logged and leave it
	 * unchanged.
	 */
	private boolean parseError;


	public ConfigFeedParser(){
		nodeData = new StringBuffer();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String rawName, Attributes atts)
	throws SAXException {
		try{
			// If we find the top level "CONFIG" tag, create a new Config. As we find the nest tags, add data to it
			if(localName.equalsIgnoreCase("CONFIG")){
				config= new Config();
			} 
			else if(localName.equalsIgnoreCase("MODULE")) {
				isInModules = true;
				module = new Module();
				// id must parse as an integer and enabled must be present, or the exception is
				// logged and the module is left partly set. enabled counts as on only when it
				// equals "1".
				module.setId(Integer.parseInt(atts.getValue("id")));
				module.setEnabled(atts.getValue("enabled").equals("1"));
				if(module.isEnabled()) {
					module.setEnabled(true);
				}
			}
			else if(!isInModules&&localName.equalsIgnoreCase("SECURITY")){ 
				isInSecurity=true;	
				security = new Security();
			}
			else if(isInSecurity){
				if(localName.equalsIgnoreCase("GROUPSUBMIT")){
					// parameters is split on commas, so "a,b,c" gives three entries. Arrays.asList
					// returns a fixed-size list backed by that array.
					security.setGroupsubmitParams(Arrays.asList((atts.getValue("parameters").split(","))));
				}
				else if (localName.equalsIgnoreCase("PRIVATESUBMIT")) {
					security.setPrivateParams(Arrays.asList((atts.getValue("parameters").split(","))));
				}
				else if (localName.equalsIgnoreCase("PROTECTEDREQUEST")) {
					security.setProtectedReqParams(Arrays.asList((atts.getValue("parameters").split(","))));
				}
				else if (localName.equalsIgnoreCase("PROTECTEDSUBMIT")) {
					security.setProtectedSubParams(Arrays.asList((atts.getValue("parameters").split(","))));
				}
				else if (localName.equalsIgnoreCase("DIRECTORY")) {
					// Handled only while the Security section is open; visible must be exactly
					// "true".
					config.setDirectoryVisible(atts.getValue("visible").equals("true"));
				}
			}
			else if(localName.equalsIgnoreCase("PUSH")){
				isInPush=true;
			}
            else if(localName.equalsIgnoreCase("SEGMENT")) {
                segment=new Segment();
                isInSegment=true;
            }
			else if (isInModules && localName.equalsIgnoreCase("FLOWSORT")) {
				// The default attribute is optional. When it is present, only "1" marks the module
				// as default in the flow.
				if (atts.getValue("default") != null)
					module.setDefaultInFlow(atts.getValue("default").equals("1"));
			}
            else if(localName.equalsIgnoreCase("DESIRE2LEARN")){
                config.setHasD2L(true);
                isInD2L=true;
            }
            else if(localName.equalsIgnoreCase("REMINDER")){
                config.setHasReminder(true);
                isInReminder=true;
            }
		}
		catch(Exception e){
			// Logged only, without setting parseError, so the document can still finish with a
			// Config.
			Log.e(TAG,"Exception at Start Element",e);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String rawName)
	throws SAXException {
		
		try {
			// Example: buffered text " Tom &amp; Jerry " becomes "Tom & Jerry".
			String content = nodeData.toString().trim().replaceAll("&amp;","&");
			if(isInModules){
				if(localName.equalsIgnoreCase("MODNAME")){
					module.setModuleName(content);
				} else if(localName.equalsIgnoreCase("DISPLAY")){
					module.setDisplayName(content);
		
				}else if(localName.equalsIgnoreCase("SECURITY")){
					module.setSecurity(content);
				} else if (localName.equalsIgnoreCase("FLOWSORT")) {
					// Non-digits are removed before parsing, so "12px" gives 12 and "-3" gives 3.
					// Text with no digits becomes "", which throws NumberFormatException and fails
					// the whole parse.
					module.setFlowSort(Integer.parseInt(content.replaceAll("[^0-9]", "")));
				} else if (localName.equalsIgnoreCase("PRIMARYICON")) {
					module.setPrimaryicon(content);
				} else if (localName.equalsIgnoreCase("SECONDARYICON")) {
					module.setSecondaryicon(content);
				} else if (localName.equalsIgnoreCase("LISTSORT")) {
					module.setListSort(Integer.parseInt(content.replaceAll("[^0-9]", "")));
				} else if(localName.equalsIgnoreCase("FEEDURL")) {
					module.setFeedURL(content);
				} else if(localName.equals("MODULE")){
					config.insertModules(module);
					isInModules=false;
				} else if(localName.equalsIgnoreCase("BASEMODULEID")) {
					module.setBasemoduleId(Integer.parseInt(content.replaceAll("[^0-9]", "")));
				}
			}
			else if(isInSecurity){
				if (localName.equalsIgnoreCase("GROUPSUBMIT")) {
					security.setGroupSubmitLink(content);
				} else if(localName.equalsIgnoreCase("PRIVATESUBMIT")){
					security.setPrivateLink(content);
				}  else if(localName.equalsIgnoreCase("PRIVATEHELPURL")){
					security.setPrivateHelpLink(content);
				} else if(localName.equalsIgnoreCase("PROTECTEDREQUEST")){
					security.setProtectedReqLink(content);
				}  else if(localName.equalsIgnoreCase("PROTECTEDSUBMIT")){
					security.setProtectedSubmitLink(content);
				}  else if(localName.equalsIgnoreCase("PROTECTEDREQUESTSTR")){
					security.setProtectedReqStr(content);
				}  else if(localName.equalsIgnoreCase("PROTECTEDRESPONSESTR")){
					security.setProtectedResponseStr(content);
				} else if (localName.equalsIgnoreCase("SECURITY")) {		
					isInSecurity=false;	
					config.setSecurity(security);
				}
			}
			else if(localName.equalsIgnoreCase("GACODE")) {
				config.setGaAccountCode(content);
			}	
			else if(localName.equalsIgnoreCase("APPNAME")){
				config.setAppName(content);
			} 
			else if (localName.equalsIgnoreCase("APPTYPE")) {
				config.setDistrictapp(content);
			} 
			else if(localName.equalsIgnoreCase("DISTRICTAPP")){
				config.setAppType(content.equalsIgnoreCase("1"));
			}
			else if(localName.equalsIgnoreCase("ISCELSIUS")){
				config.setCelsius(content.equalsIgnoreCase("1"));
			}
			else if(localName.equalsIgnoreCase("STRICT")){
				// No digit stripping here: non-numeric text throws, and the whole Config is
				// discarded at endDocument.
				config.setStrictLevel(Integer.parseInt(content));
			}
			else if(localName.equalsIgnoreCase("INSTANCEID")){
				config.setInstanceID(content);
			}	    
			else if(localName.equalsIgnoreCase("INACTIVE")){
				config.setInActive(content.equalsIgnoreCase("1"));
			}
			else if(localName.equalsIgnoreCase("HASCATEGORY")){
				config.setCategory(content.equalsIgnoreCase("1"));
			}
			else if(localName.equalsIgnoreCase("INACTIVETEXT")){
				config.setInactiveText(content);
			}else if(localName.equalsIgnoreCase("INACTIVELINK")){
				config.setInactiveLink(content);
			}else if(localName.equalsIgnoreCase("INACTIVEBUNDLEID")){
				config.setInactiveBundleId(content);
			}
			else if (localName.equalsIgnoreCase("PRIMARY")) {
				// Primary Module UI type
				if (content != null && !content.isEmpty()) {
					// parseUI maps the code to a layout name, so 3 gives "grid" and 7 stores null.
					// Empty text is skipped, which leaves the UI unset instead of failing.
					config.setPrimaryUI(parseUI(Integer.parseInt(content)));
				}
			}
		    else if(localName.equalsIgnoreCase("SECONDARY")){
					if (content != null && !content.isEmpty()) {
						config.setSecondaryUI(parseUI(Integer.parseInt(content)));
					}
			}else if(localName.equalsIgnoreCase("CHANTMEDIA")){
				config.setChantMedia(content);
			}
		    else if(isInPush) {
				if(localName.equals("GCMPROJECTID")){
					config.setPushId(content);
				}
				else if(localName.equals("ENABLED")){
					config.setPushEnabled(content.equalsIgnoreCase("true"));
					// The enabled flag is also written to preferences under "PushEnabled" as soon
					// as it is read.
					ApplicationController.getPrefs().edit().putBoolean("PushEnabled",config.isPushEnabled()).apply();
				}else if(isInSegment){
					if(localName.equals("ID")) {
						segment.setId(content);
					}
					else if(localName.equals("TITLE")){
						segment.setTitle(content);
					}else if(localName.equals("SEGMENT")){
						isInSegment=false;
						config.addPushSegment(segment);
					}
				}
				else if(localName.equals("PUSH")){
					isInPush=false;
				}
			}
            else if(isInD2L) {
                if(localName.equals("HOSTURL")){
                    config.setD2lHostUrl(content);
                }
                else if(localName.equals("APPID")){
                    config.setD2lAppId(content);
                }

                else if(localName.equals("APPKEY")){
                    config.setD2lAppKey(content);

                }else if(localName.equalsIgnoreCase("DESIRE2LEARN")){
                    isInD2L = false;
                }
            }
            else if(isInReminder) {
                if(localName.equals("REMINDERTITLE")){
                    config.setReminderTitle(content);
                }
                else if(localName.equals("REMINDERTEXT")){
                    config.setReminderText(content);
                }
                else if(localName.equals("REMINDERDATE")){
                    config.setReminderDate(content);

                }else if(localName.equals("REMINDERLINK")){
                    config.setReminderLink(content);
                }else if(localName.equalsIgnoreCase("REMINDER")){
                    isInReminder = false;
                }
            }
			// Clearing after every end tag stops each element's value from including text left
			// over from earlier elements.
			nodeData.setLength(0);
		} 
		catch (NumberFormatException nfe) {
			// Any failure fails the whole parse. The buffer is still cleared so that later
			// elements start empty.
			parseError = true;
			Log.e(TAG, "Exception at End Element", nfe);
			nodeData.setLength(0);
			
		}catch (Exception e) {
			parseError = true;
			Log.e(TAG, "Exception at End Element" + e.getMessage());
			nodeData.setLength(0);
		}
	}

	/**
	 * called after parsing the entire document
	 * 
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// On failure, getParsedData and getModelData then return null instead of a partial Config.
		if (parseError) {
			config.getModules().clear();
			config = null;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					" :raised in characters()..." + e.toString());
		}
	}

	public Config getParsedData() {
		return this.config;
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
	public void setModelData(Parcelable object){
		// A null object is ignored, so the current config stays.
		if(object!=null)config=(Config) object;
	}

	@Override
	public ParcelType getParcelType() {
		return ParcelType.TYPE_PARCELABLE;
	}

	@Override
	public String getCacheFileName() {
		return "config";
	}

	@Override
	public List<? extends Parcelable> getModelList() {
		// This parser yields a single object through getModelData, not a list.
		return null;
	}

	@Override
	public boolean isToCache() {
		return true;
	}

	/**
	 * Codes 1 to 6 and 8 map to layout names. Any other value, including 0 and 7, returns null.
	 */
	public String parseUI(int type) {

		switch (type) {
		case 8:
			return "slide";
		case 1:
			return "coverflow";

		case 2:
			return "list1";

		case 3:
			return "grid";

		case 4:
			return "curve";

		case 5:
			return "list2";

		case 6:
			return "vertical_curve";

		default:
			return null;
		}
	}
}
