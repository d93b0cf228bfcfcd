/*
 * Builds a Polls object from SAX events for poll-question XML. startElement creates a Poll for
 * each POLL element and an Option for each OPTION element and attaches them at once, so the fields
 * poll and option refer to the newest ones. endElement copies the trimmed text gathered by
 * characters into that poll or option. Read the result with getPolls once parsing ends.
 */
package com.talredex.Mirivex.Polls.Parser;

import com.talredex.Mirivex.Polls.Model.Option;
import com.talredex.Mirivex.Polls.Model.Poll;
import com.talredex.Mirivex.Polls.Model.Polls;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PollQuestionParser extends DefaultHandler {
    private StringBuffer nodeData;
    public Polls polls = new Polls();
    private Poll poll;
    private Option option;


    public PollQuestionParser(){
        nodeData = new StringBuffer();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try{
            // Matching uses localName, which SAX fills only when the parser is namespace-aware. An
            // OPTION seen before any POLL leaves poll null, so insertOption throws and the
            // exception is only printed.
            if(localName.equalsIgnoreCase("POLL")){
                poll = new Poll();
                polls.insertQuestions(poll);
            }else if(localName.equalsIgnoreCase("OPTION")){
                option = new Option();
                // If the id attribute is absent, getValue returns null and trim throws; the catch
                // prints the error and the new option is never added to the poll.
                option.setId(attributes.getValue("id").trim());
                poll.insertOption(option);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try{
             if(localName.equalsIgnoreCase("TEXT")){
                 poll.setText(nodeData.toString().trim());
             }else if(localName.equalsIgnoreCase("PubDate")){
                 poll.setPubDate(nodeData.toString().trim());
             }else if(localName.equalsIgnoreCase("ISERVGUID")){
                 poll.setiServGUID(nodeData.toString().trim());
             }else if(localName.equalsIgnoreCase("OPTION")){
                 option.setValue(nodeData.toString().trim());
             }

            // Clearing at every end tag means only text since the previous end tag is used, so
            // whitespace between child elements does not leak into the next value.
            nodeData.setLength(0);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try{
            nodeData.append(ch, start, length);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public Polls getPolls(){
        return polls;
    }
}
