/*
 * Builds a Schedule from an XML feed through SAX callbacks. The root element's attributes set the
 * home team and image, and each game element opens a fresh Game that its child elements fill in.
 * Text arrives through characters into one shared buffer, is read and cleared at every end tag,
 * and goes to whichever child element just closed. When a game closes it is added to the schedule,
 * so getSchedule is meant to be called once parsing has finished. An exception in any callback is
 * logged and swallowed, so only the rest of that one callback is lost.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import android.util.Log;

import com.talredex.Mirivex.XAthletics.Model.Category;
import com.talredex.Mirivex.XAthletics.Model.Game;
import com.talredex.Mirivex.XAthletics.Model.Schedule;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScheduleParser extends DefaultHandler
{
	private static final String TAG = "AthleticsScheduleParser";
	/**
	 * SAX may deliver one element's text over several characters calls, so the text is gathered
	 * here until the end tag.
	 */
	private StringBuffer nodeData = new StringBuffer();

	private Schedule schedule;
	private Game game;
	private Category category;
	/**
	 * Child elements are only applied to the Game while this is set, so a same-named element
	 * outside a game is ignored at its end tag.
	 */
	private boolean inGame;
	/**
	 * A US locale keeps English month abbreviations such as "Oct" parseable whatever the device
	 * locale is.
	 */
	SimpleDateFormat sdf;

	public ScheduleParser()
	{
		this.schedule = new Schedule();
		this.game = null;
		this.category = null;
		this.sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		try
		{
			if(localName.equalsIgnoreCase("SCHEDULE"))
			{
				this.schedule.setHomeTeam(attributes.getValue("HOMETEAM"));
				this.schedule.setHomeImage(attributes.getValue("HOMEIMAGE"));
			}
			else if(localName.equalsIgnoreCase("game"))
			{
				this.inGame = true;
				this.game = new Game();
			}
			else if(localName.equalsIgnoreCase("category"))
			{
				this.category = new Category();
				// The category is created here even outside a game, but it is only attached to a
				// Game when it closes while inGame is set.
				this.category.setSportID(attributes.getValue("sportid"));
			}
			else if(localName.equalsIgnoreCase("campus"))
			{
				// This assumes a game is open; otherwise game is null and the exception is caught
				// and logged below.
				this.game.setCampusID(attributes.getValue("campusid"));
			}
			else if(localName.equalsIgnoreCase("eventtime"))
			{
				this.game.setTimeOverride(attributes.getValue("timeoverride"));
			}
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		try
		{
			String value = nodeData.toString().trim();
			// The buffer is cleared before dispatch so text from this element does not leak into
			// the value of the enclosing element.
			nodeData.setLength(0);
			
			if(localName.equalsIgnoreCase("schedule"))
			{
				Log.d(TAG, "Full Schedule: " + this.schedule.toString());
			}
			else if(localName.equalsIgnoreCase("game"))
			{
				Log.d(TAG, this.game.toString());
				this.schedule.addGame(this.game);
				// Clearing game makes a stray campus or eventtime tag after the game fail rather
				// than overwrite a game that was already added.
				this.game = null;
				this.inGame = false;
			}
			else if(inGame)
			{
				if(localName.equalsIgnoreCase("category"))
				{
					this.category.setName(value);
					this.game.setCategory(this.category);
				}
				else if(localName.equalsIgnoreCase("campus"))
				{
					this.game.setCampus(value);
				}
				else if(localName.equalsIgnoreCase("opponent"))
				{
					this.game.setOpponent(value);
				}
				else if(localName.equalsIgnoreCase("opponentimage"))
				{
					this.game.setOpponentImage(value);
				}
				else if(localName.equalsIgnoreCase("title"))
				{
					this.game.setTitle(value);
				}
				else if(localName.equalsIgnoreCase("location"))
				{
					this.game.setLocation(value);
				}
				else if(localName.equalsIgnoreCase("eventtime"))
				{
					// The raw string is stored first, so it survives even if the splitting below
					// throws, for example when there is no ':' and substring gets a negative
					// index.
					game.setEventTime(value);
					
					// date part ends three characters before the first ':', time part starts two before it
					String datePart = value.substring(0, value.indexOf(':') - 3);
					String timePart = value.substring(value.indexOf(':') - 2).replaceAll(" ", "");
					
					// Parsing starts at index 5, past the five-character prefix, and reads "12 Oct
					// 2013"; on a mismatch this parse overload returns null rather than throwing,
					// so the date becomes null.
					this.game.setDate(this.sdf.parse(datePart, new ParsePosition(5)));
					this.game.setTime(timePart);
				}
				else if(localName.equalsIgnoreCase("homescore"))
				{
					this.game.setHomeScore(value);
				}
				else if(localName.equalsIgnoreCase("opponentscore"))
				{
					this.game.setOpponentScore(value);
				}
				else if(localName.equalsIgnoreCase("result"))
				{
					this.game.setResult(value);
				}
				else if(localName.equalsIgnoreCase("iservguid"))
				{
					this.game.setIservGuid(value);
				}
			}
			nodeData.setLength(0);
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		try
		{
			nodeData.append(ch, start, length);
		}
		catch(Exception e)
		{
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}

	public Schedule getSchedule()
	{
		return schedule;
	}
}
