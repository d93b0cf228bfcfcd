/*
 * Builds a single Poll holding a question's text, GUID, options and vote counts from SAX events
 * for poll-result XML. startElement creates the poll at the first POLLRESULTS element and a fresh
 * Option or Result for each OPTION or RESULT element. endElement fills these from the text
 * gathered by characters and appends them to lists owned by the parser; those lists are attached
 * to the poll when OPTIONS and RESULTS close. Every exception is logged and parsing carries on.
 * Call getResultPoll afterwards; it returns null if no POLLRESULTS element appeared.
 */
package com.talredex.Mirivex.Polls.Parser;

import android.util.Log;

import com.talredex.Mirivex.Polls.Model.Option;
import com.talredex.Mirivex.Polls.Model.Poll;
import com.talredex.Mirivex.Polls.Model.Result;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultParser extends DefaultHandler {

    private StringBuffer nodeData = new StringBuffer();
    private Poll resultPoll = null;
    private Option option = null;
    private Result result = null;
    /**
     * There is one list each for the whole parse, and setOptions and setResults hand over these
     * same lists, so items closed after their wrapper tag still reach the poll.
     */
    private ArrayList<Option> options = new ArrayList<Option>();
    private ArrayList<Result> results = new ArrayList<Result>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try{

            // The null check makes a later POLLRESULTS element reuse the same poll, so its values
            // overwrite or add to the first one's.
            if(localName.equalsIgnoreCase("POLLRESULTS") && resultPoll == null){
                resultPoll = new Poll();
            }
            if(localName.equalsIgnoreCase("OPTION")){
                option = new Option();
                option.setId(attributes.getValue("id"));
            }
            if(localName.equalsIgnoreCase("RESULT")){
                result = new Result();
                result.setId(attributes.getValue("id"));
            }
            

        }catch (Exception ex){
            Log.e(this.getClass().getSimpleName()," :rasied in startElement()..."+ex.toString());
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try{
            if(localName.equalsIgnoreCase("TEXT")){
                resultPoll.setText(nodeData.toString().trim());
            }
            if(localName.equalsIgnoreCase("ISERVGUID")){
                resultPoll.setiServGUID(nodeData.toString().trim());
            }
            if(localName.equalsIgnoreCase("OPTION")){
                option.setValue(nodeData.toString().trim());
                options.add(option);
            }
            // Without an OPTIONS end tag the poll keeps its own empty list and the gathered
            // options are never attached.
            if(localName.equalsIgnoreCase("OPTIONS")){
                resultPoll.setOptions(options);
            }
            if(localName.equalsIgnoreCase("RESULT")){
                Log.d("ResultParser", "result count " + nodeData.toString().trim());
                // The element text must be an integer, for example " 42 " trims to 42. Text that
                // is not a number makes parseInt throw, so that result is logged and left out of
                // the list.
                result.setVoteCount(Integer.parseInt(nodeData.toString().trim()));
                results.add(result);
            }
            if(localName.equalsIgnoreCase("RESULTS")){
                resultPoll.setResults(results);
            }
            
            // Text is cleared at every end tag so the next element starts from empty; the catch
            // skips this, so text from a failed element carries into the next one.
            nodeData.setLength(0);
        }catch (Exception ex){
            Log.e(this.getClass().getSimpleName()," :rasied in endElement()..."+ex.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        try{
            nodeData.append(ch, start, length);
        }catch (Exception ex){
            Log.e(this.getClass().getSimpleName()," :raised in characters()..."+ex.toString());
        }
    }

    public Poll getResultPoll(){
        return resultPoll;
    }

}
